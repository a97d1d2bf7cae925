// Stand-in for the game engine's rectangle (readable name).
package org.andengine.entity.primitive;

public class Rectangle extends org.andengine.entity.b.a_2 {
	public Rectangle(float x, float y, float w, float h, org.andengine.opengl.vbo.d vbo) {
		super(x, y, w, h, vbo);
	}
}
