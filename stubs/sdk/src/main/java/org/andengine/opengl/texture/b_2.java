// Stand-in for the game engine's texture: its pixel size (no GL upload).
package org.andengine.opengl.texture;

public abstract class b_2 {
	private final int width;
	private final int height;

	protected b_2(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// Uploading to and releasing from the GPU only matter to drawing.
	public void f() {
	}

	public void g() {
	}
}
