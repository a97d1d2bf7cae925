// Stand-in for the game engine's touch area.
package org.andengine.entity.c;

public interface d {
	boolean a(org.andengine.input.a.a_2 event, float localX, float localY);
}
