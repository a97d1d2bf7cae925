// Stand-in for the game engine's entity interface (short name), as returned by a child lookup by tag.
package org.andengine.entity;

public interface b_2 {
	void b(b_2 child);
}
