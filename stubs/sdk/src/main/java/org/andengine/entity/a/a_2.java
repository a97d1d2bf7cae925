// Stand-in for the game engine's clipping entity.
package org.andengine.entity.a;

public class a_2 extends org.andengine.entity.Entity {
	public a_2(float x, float y, float w, float h) {
		super(x, y, w, h);
	}
}
