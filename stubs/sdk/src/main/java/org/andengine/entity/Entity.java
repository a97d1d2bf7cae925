// Stand-in for the game engine's entity (readable name).
package org.andengine.entity;

public class Entity extends a_2 {
	public Entity() {
	}

	public Entity(float x, float y, float w, float h) {
		super(x, y, w, h);
	}
}
