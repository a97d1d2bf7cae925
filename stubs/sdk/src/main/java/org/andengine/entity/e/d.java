// Stand-in for the game engine's nine-slice sprite: a texture region stretched with fixed insets.
package org.andengine.entity.e;

import org.andengine.opengl.texture.b.b;

public class d extends org.andengine.entity.Entity {
	public d(float x, float y, b region, float insetLeft, float insetTop, float insetRight, float insetBottom, org.andengine.opengl.vbo.d vbo) {
		super(x, y, region.d(), region.e());
	}
}
