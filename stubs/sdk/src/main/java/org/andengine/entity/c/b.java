// Stand-in for the game engine's scene background: keeps its colour.
package org.andengine.entity.c;

public class b {
	private float red, green, blue;

	public void a(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
