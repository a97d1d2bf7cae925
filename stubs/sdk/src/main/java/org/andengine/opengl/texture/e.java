// Stand-in for the game engine's texture manager (no GL textures to unload).
package org.andengine.opengl.texture;

public class e {
	public void b(b_2 texture) {
	}
}
