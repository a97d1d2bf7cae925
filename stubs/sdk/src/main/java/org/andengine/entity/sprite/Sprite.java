// Stand-in for the game engine's sprite (readable name).
package org.andengine.entity.sprite;

public class Sprite extends org.andengine.entity.e.e {
	public Sprite(float x, float y, float w, float h, org.andengine.opengl.texture.b.b region, org.andengine.opengl.vbo.d vbo) {
		super(x, y, w, h, region, vbo);
	}
}
