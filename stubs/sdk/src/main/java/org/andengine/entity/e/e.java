// Stand-in for the game engine's sprite: an entity showing a texture region, sized to it by default.
package org.andengine.entity.e;

import org.andengine.opengl.texture.b.b;

public class e extends org.andengine.entity.Entity {
	private final b region;

	public e(float x, float y, b region, org.andengine.opengl.vbo.d vbo) {
		this(x, y, region.d(), region.e(), region, vbo);
	}

	public e(float x, float y, float width, float height, b region, org.andengine.opengl.vbo.d vbo) {
		super(x, y, width, height);
		this.region = region;
	}

	public b V() {
		return region;
	}
}
