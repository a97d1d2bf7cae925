// Stand-in for the game engine's plain texture region.
package org.andengine.opengl.texture.b;

public class d extends b {
	public d(org.andengine.opengl.texture.b_2 texture, float width, float height) {
		super(texture, width, height);
	}
}
