// Stand-in for the game engine's engine options: orientation and camera.
package org.andengine.engine.options;

public class c {
	final int orientation;
	final org.andengine.engine.a.a_2 camera;

	public c(boolean fullscreen, int orientation, org.andengine.engine.options.a.c resolutionPolicy, org.andengine.engine.a.a_2 camera) {
		this.orientation = orientation;
		this.camera = camera;
	}

	public int getOrientation() {
		return orientation;
	}

	public org.andengine.engine.a.a_2 getCamera() {
		return camera;
	}
}
