/*
 * Gives a read-only view of the game record that the JS side saves as guessup_game.json in
 * Cocos2dx local storage. get hands out one shared instance and reloads all eight fields from
 * storage on every call, so a held reference shows whatever the latest get loaded. setContext must
 * run before the first get.
 */
package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * Singleton over the game record that the JS side keeps in local storage. A missing record or key
 * leaves its default.
 */
public class Game {

	/**
	 * This is only checked for null, and get throws until it is set.
	 */
	private static Context context = null;
	private static Game game = null;

	private int lastLogin = 0;
	private int consecutiveLogins = 0;
	private int puzCompleted = 0;
	private int totalPuzzles = 0;
	private String curCountry = "";
	private String ansWord = "";
	private int appOpenVersion = 0;
	private boolean isPayer = false;

	private Game() {
	}

	/**
	 * Throws until setContext has been called. Storage is reloaded on every call.
	 */
	public static Game get() throws Exception {
		if (context == null) {
			throw new Exception(
					"Game context must be initialized before asking for game object.");
		}
		if (game == null) {
			game = new Game();
		}
		game.load();
		return game;
	}

	public static void setContext(Context c) {
		context = c;
	}

	/**
	 * If storage is missing or cannot be parsed, gameData stays empty, so every field resets to
	 * its default (0, "" or false) rather than keeping the previous load's value. It returns
	 * whether the record parsed, and get ignores that result.
	 */
	private boolean load() {
		JSONObject gameData = new JSONObject();
		boolean ret = false;
		try {
			gameData = new JSONObject(Cocos2dxLocalStorage.getItem("guessup_game.json"));
			ret = true;
		} catch (Exception ex) {
			Log.i("GuessUp", "No data for game yet.");
		}
		lastLogin = gameData.optInt("lastLogin", 0);
		consecutiveLogins = gameData.optInt("consecutiveLogins", 0);
		puzCompleted = gameData.optInt("puzCompleted", 0);
		totalPuzzles = gameData.optInt("totalPuzzles", 0);
		curCountry = gameData.optString("curCountry", "");
		ansWord = gameData.optString("ansWord", "");
		appOpenVersion = gameData.optInt("appOpenVersion", 0);
		isPayer = gameData.optBoolean("isPayer", false);
		return ret;
	}

	public int getLastLogin() {
		return lastLogin;
	}

	public int getConsecutiveLogins() {
		return consecutiveLogins;
	}

	public int getPuzCompleted() {
		return puzCompleted;
	}

	public int getTotalPuzzles() {
		return totalPuzzles;
	}

	public String getCurCountry() {
		return curCountry;
	}

	public String getAnsWord() {
		return ansWord;
	}

	public int getAppOpenVersion() {
		return appOpenVersion;
	}

	public boolean getIsPayer() {
		return isPayer;
	}
}
