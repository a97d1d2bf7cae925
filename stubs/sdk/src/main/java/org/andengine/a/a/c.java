// Stand-in for the game engine's base game activity: runs the start-up hooks and drives the engine's update thread.
package org.andengine.a.a;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.engine.Engine;

public abstract class c extends Activity {
	protected Engine bs;
	protected org.andengine.opengl.a.e bt;

	public abstract org.andengine.engine.options.c c();

	protected abstract void O();

	protected abstract void d();

	protected abstract org.andengine.entity.c.e e();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		org.andengine.engine.options.c options = c();
		setRequestedOrientation(options.getOrientation());
		bs = new Engine(options);
		O();
		d();
		bs.setScene(e());
		bs.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bs.setRunning(true);
	}

	@Override
	protected void onPause() {
		bs.setRunning(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		bs.stop();
		super.onDestroy();
	}

	public org.andengine.opengl.vbo.d W() {
		return bs.getVertexBufferObjectManager();
	}

	public org.andengine.opengl.texture.e X() {
		return bs.getTextureManager();
	}

	public org.andengine.opengl.font.c Y() {
		return bs.getFontManager();
	}
}
