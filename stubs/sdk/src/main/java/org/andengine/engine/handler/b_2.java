// Stand-in for the game engine's update handler, called on every engine tick.
package org.andengine.engine.handler;

public interface b_2 {
	void a(float pSecondsElapsed);

	void a();
}
