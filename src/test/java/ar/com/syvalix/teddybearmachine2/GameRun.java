package ar.com.syvalix.teddybearmachine2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts GameActivity as Android would and drives it with touches and keys, letting its own
 * threads and the main looper run in between.
 */
public class GameRun {
	final ActivityController<GameActivity> controller;
	final GameActivity activity;

	GameRun() {
		//every sound resource plays as a one-second clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	static GameRun toMainMenu() {
		GameRun run = new GameRun();
		run.waitFor("main menu shown", () -> "main_menu".equals(run.activity.currentScene)
				&& FrameworkMenu.mainMenuScene.state == TweenSprite.DOWN);
		return run;
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle(20);
		}
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		SystemClock.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the centre of the last sprite of the path, each sprite a child of the one before it,
	 * the first one a touch target placed in scene coordinates.
	 */
	void tap(TweenSprite... path) {
		float x = path[0].posX, y = path[0].posY, scale = path[0].scale;
		for (int i = 1; i < path.length; i++) {
			x += (path[i].posX - path[i - 1].width / 2f) * scale;
			y += (path[i].posY - path[i - 1].height / 2f) * scale;
			scale *= path[i].scale;
		}
		tap(x, y);
	}

	/** A tap on the render view at scene coordinates (y grows upward). */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(40);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(40);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, FrameworkMenu.screenHeight - y, 0);
		activity.rootFrame.getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
	}

	void finish() {
		controller.pause().stop().destroy();
		idle(100);
	}
}
