// Stand-in for the game engine's entity interface (readable name), as returned by a child lookup by index.
package org.andengine.entity;

public interface IEntity extends b_2 {
	int r();

	IEntity d(int index);

	void r(float alpha);
}
