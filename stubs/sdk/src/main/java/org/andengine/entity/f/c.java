// Stand-in for the game engine's frame-rate logger: an update handler that logs the frames per second.
package org.andengine.entity.f;

public class c implements org.andengine.engine.handler.b_2 {
	private int frames;
	private float seconds;

	public void a(float secondsElapsed) {
		frames++;
		seconds += secondsElapsed;
		if (seconds >= 1) {
			android.util.Log.d("AndEngine", "FPS: " + frames / seconds);
			a();
		}
	}

	public void a() {
		frames = 0;
		seconds = 0;
	}
}
