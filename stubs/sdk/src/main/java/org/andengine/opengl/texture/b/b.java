// Stand-in for the game engine's texture region: a part of a texture with its size in pixels.
package org.andengine.opengl.texture.b;

import org.andengine.opengl.texture.b_2;

public class b {
	private final b_2 texture;
	private float width;
	private float height;

	public b(b_2 texture, float width, float height) {
		this.texture = texture;
		this.width = width;
		this.height = height;
	}

	public b_2 a() {
		return texture;
	}

	public void a(float width) {
		this.width = width;
	}

	public void b(float height) {
		this.height = height;
	}

	public float d() {
		return width;
	}

	public float e() {
		return height;
	}
}
