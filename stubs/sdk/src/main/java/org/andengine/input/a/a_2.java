// Stand-in for the game engine's touch event under its short name (the render view makes these).
package org.andengine.input.a;

public class a_2 extends org.andengine.input.touch.TouchEvent {
	public a_2(float x, float y, int action) {
		super(x, y, action);
	}
}
