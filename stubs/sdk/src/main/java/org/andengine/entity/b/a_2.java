// Stand-in for the game engine's rectangle shape.
package org.andengine.entity.b;

public class a_2 extends org.andengine.entity.Entity {
	public a_2(float x, float y, float w, float h, org.andengine.opengl.vbo.d vbo) {
		super(x, y, w, h);
	}
}
