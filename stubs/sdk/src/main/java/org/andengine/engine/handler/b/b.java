// Stand-in for the game engine's timer handler: calls its callback once its interval has passed.
package org.andengine.engine.handler.b;

import org.andengine.engine.handler.b_2;

public class b implements b_2 {
	private final float interval;
	private final a_2 callback;
	private float elapsed;
	private boolean fired;

	public b(float seconds, a_2 callback) {
		this.interval = seconds;
		this.callback = callback;
	}

	@Override
	public void a(float pSecondsElapsed) {
		if (!fired && (elapsed += pSecondsElapsed) >= interval) {
			fired = true;
			callback.a(this);
		}
	}

	@Override
	public void a() {
		elapsed = 0;
		fired = false;
	}
}
