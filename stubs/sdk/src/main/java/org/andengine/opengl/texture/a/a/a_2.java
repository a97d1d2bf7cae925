// Stand-in for the game engine's bitmap texture atlas: an empty texture of a given size.
package org.andengine.opengl.texture.a.a;

public class a_2 extends org.andengine.opengl.texture.b_2 {
	public a_2(org.andengine.opengl.texture.e textureManager, int width, int height, org.andengine.opengl.texture.f options) {
		super(width, height);
	}
}
