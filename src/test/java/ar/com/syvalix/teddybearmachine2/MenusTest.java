package ar.com.syvalix.teddybearmachine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.appcoins.sdk.billing.helpers.WalletUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenusTest {
	GameRun run;

	@After
	public void finish() throws Exception {
		if (run != null) run.finish();
		//the wallet stand-in keeps its owned products for the process
		java.lang.reflect.Field owned = WalletUtils.class.getDeclaredField("owned");
		owned.setAccessible(true);
		((java.util.List<?>) owned.get(null)).clear();
	}

	SharedPreferences prefs() {
		return run.activity.getSharedPreferences(GameActivity.packageName, 0);
	}

	boolean shows(TweenSprite sprite, String asset) {
		return ((org.andengine.entity.e.e) sprite.spriteEntity).V() == ResourceCache.textures.get(asset);
	}

	/** Taps the centre of an engine entity, placed through its parents (scale 1). */
	void tap(org.andengine.entity.a_2 entity) {
		float x = entity.i(), y = entity.j();
		for (org.andengine.entity.a_2 p = entity.f(); p != null; p = p.f()) {
			x += p.i() - p.k() / 2;
			y += p.j() - p.m() / 2;
		}
		run.tap(x, y);
	}

	void back() {
		run.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run.idle(40);
	}

	/** Opens the bottom menu bar with its arrow once the bar has slid in. */
	MainMenu openBar() {
		MainMenu bar = FrameworkMenu.mainMenuScene.levelScene;
		run.waitFor("bar shown", () -> bar.state == TweenSprite.DOWN);
		tapBar(bar.bottomMenu.children.get(0));
		run.waitFor("bar open", () -> bar.bottomMenu.state == TweenSprite.DOWN && bar.menuArrow.state == TweenSprite.DOWN);
		return bar;
	}

	/** Taps a button of the bottom menu bar. */
	void tapBar(TweenSprite button) {
		MainMenu bar = FrameworkMenu.mainMenuScene.levelScene;
		run.tap(FrameworkMenu.mainMenuScene, bar, bar.bottomMenu, button);
	}

	@Test
	public void bottomMenuBar() {
		run = GameRun.toMainMenu();
		run.waitFor("music playing", () -> FrameworkApplication.sharedObjects.get("mediaPlayer") != null
				&& ((MediaPlayer) FrameworkApplication.sharedObjects.get("mediaPlayer")).isPlaying());
		MediaPlayer music = (MediaPlayer) FrameworkApplication.sharedObjects.get("mediaPlayer");
		//the arrow opens the bar
		MainMenu bar = openBar();

		tapBar(bar.soundSprite);
		run.waitFor("sound off", () -> !FrameworkMenu.soundEnabled);
		assertFalse(prefs().getBoolean("soundEnabled", true));
		assertTrue(shows(bar.soundSprite, "framework_sound_off.png"));
		tapBar(bar.musicSprite);
		run.waitFor("music paused", () -> !FrameworkMenu.musicEnabled && !music.isPlaying());
		assertFalse(prefs().getBoolean("musicEnabled", true));
		assertTrue(shows(bar.musicSprite, "framework_music_off.png"));
		tapBar(bar.musicSprite);
		run.waitFor("music playing again", () -> FrameworkMenu.musicEnabled && music.isPlaying());
		assertTrue(shows(bar.musicSprite, "framework_music.png"));

		tapBar(bar.bottomMenu.children.get(6));
		run.waitFor("share chooser", () -> shadowOf(run.activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(run.activity.getString(R.string.shareMessage), share.getStringExtra(Intent.EXTRA_TEXT));

		//the arrow closes the bar
		tapBar(bar.bottomMenu.children.get(0));
		run.waitFor("bar closed", () -> bar.bottomMenu.state == TweenSprite.UP && bar.menuArrow.state == TweenSprite.UP);
	}

	@Test
	public void optionsScreen() {
		run = GameRun.toMainMenu();
		assertTrue(run.activity.currentLevelEngine.effectsEnabled);
		MainMenu bar = openBar();
		tapBar(bar.bottomMenu.children.get(2));
		OptionsScene options = FrameworkMenu.optionsScene;
		run.waitFor("options shown", () -> "options".equals(run.activity.currentScene) && options.state == TweenSprite.DOWN);
		//one row: label, description and checkbox (tile 0: on)
		assertEquals(1, options.toggleButtons.size());
		assertEquals("Effects", ((org.andengine.entity.text.Text) options.optionsSprites.d(0)).Z().toString());
		org.andengine.entity.e.a_2 checkbox = options.toggleButtons.get("showEffects");
		assertEquals(0, checkbox.ae());
		tap(checkbox);
		run.waitFor("effects off", () -> checkbox.ae() == 1 && !prefs().getBoolean("showEffects", true));
		run.tap(options, options.backButton);
		run.waitFor("main menu", () -> "main_menu".equals(run.activity.currentScene) && FrameworkMenu.mainMenuScene.state == TweenSprite.DOWN);
		//the game reads the setting on its next start
		run.finish();
		run = GameRun.toMainMenu();
		assertFalse(run.activity.currentLevelEngine.effectsEnabled);
	}

	/** Opens the rate scene from the bar and answers the question. */
	RateDialogScene openRate(boolean like) {
		MainMenu bar = openBar();
		tapBar(bar.bottomMenu.children.get(5));
		RateDialogScene rate = FrameworkMenu.likeGameScene;
		run.waitFor("rate scene", () -> "like_this_game".equals(run.activity.currentScene) && rate.state == TweenSprite.DOWN);
		assertEquals(run.activity.getString(R.string.doYouLikeThisGame), rate.questionLabel.text);
		run.tap(rate, like ? rate.yesButton : rate.noButton);
		return rate;
	}

	@Test
	public void rateYesOpensTheMarketPage() {
		run = GameRun.toMainMenu();
		RateDialogScene rate = openRate(true);
		run.waitFor("rate button", () -> rate.rateButton.state == TweenSprite.DOWN);
		run.tap(rate, rate.rateButton);
		run.waitFor("market intent", () -> shadowOf(run.activity).peekNextStartedActivity() != null);
		Intent market = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + GameActivity.packageName, market.getDataString());
	}

	@Test
	public void emptySuggestionKeepsTheForm() {
		run = GameRun.toMainMenu();
		RateDialogScene rate = openRate(false);
		run.waitFor("suggestions form", () -> run.activity.suggestionsForm != null && run.activity.suggestionsForm.getParent() == run.activity.rootFrame);
		assertEquals(run.activity.getString(R.string.dislikeThanks), rate.thanksLabel.text);
		run.activity.suggestionsForm.getChildAt(6).performClick();
		run.idle(100);
		assertEquals(run.activity.rootFrame, run.activity.suggestionsForm.getParent());
		assertEquals(run.activity.getString(R.string.noOpinion), run.activity.suggestionStatusText.getText().toString());
	}

	/** Pro is on: saved, the ad hidden, the first pro level unlocked. */
	void assertPro() {
		run.waitFor("pro", () -> FrameworkMenu.isProVersion && prefs().getBoolean("isProVersion", false)
				&& run.activity.rootFrame.findViewById(FrameworkMenu.adViewId).getVisibility() != View.VISIBLE
				&& ((LevelButton) FrameworkMenu.levelsScene.levelScenes.get(FrameworkMenu.difficultyLevel).children.get(20)).lockSprite == null);
	}

	@Test
	public void buyPro() {
		run = GameRun.toMainMenu();
		MainMenu bar = openBar();
		//the wallet answers unpaid: nothing changes
		tapBar(bar.buyProSprite);
		run.waitFor("purchase ended", () -> ShadowLog.getLogsForTag("IAB").stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));
		run.idle(200);
		assertFalse(FrameworkMenu.isProVersion || prefs().getBoolean("isProVersion", false));
		assertTrue(((LevelButton) FrameworkMenu.levelsScene.levelScenes.get(FrameworkMenu.difficultyLevel).children.get(20)).lockSprite != null);
		//paid: the finished purchase activates pro
		WalletUtils.setOwned(GameActivity.proProductId);
		tapBar(bar.buyProSprite);
		assertPro();
		//the bar is rebuilt without the buy pro button and takes the touches once the menu shows again
		MainMenu proBar = FrameworkMenu.mainMenuScene.levelScene;
		assertTrue(proBar != bar && proBar.buyProSprite == null);
		run.tap(FrameworkMenu.mainMenuScene, FrameworkMenu.mainMenuScene.playButton);
		run.waitFor("levels", () -> FrameworkMenu.levelsScene.state == TweenSprite.DOWN);
		back();
		assertEquals(proBar, openBar());
		assertEquals("main_menu", run.activity.currentScene);
	}

	@Test
	public void restoreProAtStart() {
		WalletUtils.setOwned(GameActivity.proProductId);
		run = GameRun.toMainMenu();
		assertPro();
	}
}
