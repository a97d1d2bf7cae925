// Stand-in for the game engine's scene: root entity with a background, touch areas and one scene touch listener.
package org.andengine.entity.c;

import java.util.concurrent.CopyOnWriteArrayList;

public class e extends org.andengine.entity.Entity {
	private final b background = new b();
	private final CopyOnWriteArrayList<d> touchAreas = new CopyOnWriteArrayList<d>();
	private volatile c listener;

	public b V() {
		return background;
	}

	public void a(d touchArea) {
		touchAreas.add(touchArea);
	}

	public void a(c listener) {
		this.listener = listener;
	}

	// Offers the event (scene coordinates) to the visible touch areas under it, last registered
	// first, then to the scene touch listener if none handled it.
	public boolean onSceneTouchEvent(org.andengine.input.a.a_2 event) {
		for (int i = touchAreas.size() - 1; i >= 0; i--) {
			d area = touchAreas.get(i);
			float[] local = area instanceof org.andengine.entity.a_2 ? localPoint((org.andengine.entity.a_2) area, event.b(), event.c()) : null;
			if (local != null && area.a(event, local[0], local[1])) {
				return true;
			}
		}
		c current = listener;
		return current != null && current.a(this, event);
	}
}
