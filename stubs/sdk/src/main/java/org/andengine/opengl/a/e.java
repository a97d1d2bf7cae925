// Stand-in for the game engine's render surface view: no drawing; turns touches into scene touch events.
package org.andengine.opengl.a;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;

public class e extends View {
	private Engine engine;

	public e(Context context) {
		super(context);
	}

	public void a(Engine engine, org.andengine.a.a.c activity) {
		this.engine = engine;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (engine == null) {
			return false;
		}
		org.andengine.engine.a.a_2 camera = engine.getEngineOptions().getCamera();
		float x = event.getX();
		float y = event.getY();
		if (getWidth() > 0 && getHeight() > 0) {
			x = x * camera.getWidth() / getWidth();
			y = y * camera.getHeight() / getHeight();
		}
		final org.andengine.input.a.a_2 touch = new org.andengine.input.a.a_2(x, camera.getHeight() - y, event.getActionMasked());
		engine.runOnUpdateThread(() -> {
			org.andengine.entity.c.e scene = engine.getScene();
			if (scene != null) {
				scene.onSceneTouchEvent(touch);
			}
		});
		return true;
	}
}
