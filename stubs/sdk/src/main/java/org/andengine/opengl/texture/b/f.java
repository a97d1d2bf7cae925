// Stand-in for the game engine's tiled texture region: a grid of equal tiles; its size is one tile's.
package org.andengine.opengl.texture.b;

public class f extends b {
	private final int tileCount;

	public f(org.andengine.opengl.texture.b_2 texture, float width, float height, int columns, int rows) {
		super(texture, columns > 0 ? width / columns : 0, rows > 0 ? height / rows : 0);
		this.tileCount = columns * rows;
	}

	public int getTileCount() {
		return tileCount;
	}
}
