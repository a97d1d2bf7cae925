// Stand-in for the game engine's camera: the visible scene rectangle (no drawing).
package org.andengine.engine.a;

public class a_2 {
	private final float width;
	private final float height;

	public a_2(float x, float y, float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
