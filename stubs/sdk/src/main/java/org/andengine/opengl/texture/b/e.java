// Stand-in for the game engine's texture region factory.
package org.andengine.opengl.texture.b;

public class e {
	public static d a(org.andengine.opengl.texture.b_2 texture) {
		return new d(texture, texture.getWidth(), texture.getHeight());
	}
}
