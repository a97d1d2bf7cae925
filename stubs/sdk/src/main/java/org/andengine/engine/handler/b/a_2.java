// Stand-in for the game engine's timer callback.
package org.andengine.engine.handler.b;

public interface a_2 {
	void a(b pTimerHandler);
}
