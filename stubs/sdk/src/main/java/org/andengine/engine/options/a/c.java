// Stand-in for the game engine's ratio resolution policy (the render view simply fills its parent).
package org.andengine.engine.options.a;

public class c {
	public c(int width, int height) {
	}
}
