package ar.com.syvalix.teddybearmachine2;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The launcher activity: the framework menu with this game's configuration, read by every file
 * through these statics.
 */
public class GameActivity extends FrameworkMenu {

	public static final String packageName = "ar.com.syvalix.teddybearmachine2";

	//difficulties, used as indexes of FrameworkMenu.levelUpdateTimes (0..6)
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_NORMAL = 1;
	public static final int DIFFICULTY_HARD = 2;
	public static int[] difficultyLevels = {DIFFICULTY_EASY, DIFFICULTY_NORMAL, DIFFICULTY_HARD};
	public static int defaultDifficulty = DIFFICULTY_NORMAL;

	//levels shown per difficulty, levels unlocked together, and the last free level
	public static int gridExtent = 50;
	public static int minPlayers = 0;
	public static int screenWidth = 20;

	//difficulty suggestions: wins before a harder one, losses allowed meanwhile, losses before an easier one
	public static int maxHints = 3;
	public static int startLives = 1;
	public static int maxStars = 3;

	//features shown by the menus
	public static boolean showFps = true;          //options screen
	public static boolean fullscreenMode = true;   //other apps screen
	public static boolean musicEnabled = true;     //buy pro button
	public static boolean soundEnabled = true;     //remember the chosen difficulty
	public static boolean adsEnabled = true;       //title image on the main menu
	public static String titleImagePath = "title.png";

	//pause button corner
	public static final int STATE_OFF = 0;
	public static int currentState = 1;

	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	public static float shadowRatio = 0.02f;

	//music and sounds
	public static int musicRawId = R.raw.music;
	public static float fadeRatio = 0.3f;
	public static int successSoundId = R.raw.level_complete;
	public static int failedSoundId = R.raw.level_failed;
	public static String[] soundKeys = {"catch", "wrong", "beep"};
	public static int[] achievementIds = {R.raw.catched, R.raw.wrong, R.raw.beep};

	//advertising, billing and rankings
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	public static String proProductId = "pro_version";
	public static String licensePublicKey = "";
	public static String licenseKey = "";
	public static String licenseKeyRsa = "";
	public static String purchaseSignature = "";
	public static String purchaseKeyA = "";
	public static String unknownUserName = "Player";

	static {
		//game settings listed on the options screen: default value, label and description
		GameLevel.bFlags.put("showEffects", true);
		GameLevel.textFlags.put("showEffects", "Effects");
		GameLevel.textValues.put("showEffects", "Confetti and vibration when a toy is caught");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SettingsStore.context = getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	public static String getDifficultyLabel(int difficulty) {
		return difficulty == DIFFICULTY_EASY ? "Easy" : difficulty == DIFFICULTY_HARD ? "Hard" : "Normal";
	}

	public static String getDifficultyName(int difficulty, Context context) {
		return context.getString(difficulty == DIFFICULTY_EASY ? R.string.easy : difficulty == DIFFICULTY_HARD ? R.string.hard : R.string.normal);
	}
}
