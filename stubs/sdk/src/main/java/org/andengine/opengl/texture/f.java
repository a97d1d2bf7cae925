// Stand-in for the game engine's texture options (filtering only matters to drawing).
package org.andengine.opengl.texture;

public class f {
	public static final f b = new f();
	public static final f d = new f();
}
