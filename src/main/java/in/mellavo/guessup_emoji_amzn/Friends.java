package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friend lists from the Graph answers that FacebookWrapper.onApi stores. An invitable friend's
 * picture is kept in the files directory as friend_<id>.
 */
public class Friends {

	private static Context context = null;
	private static Friends friends = null;

	private static JSONArray playingFriends = null;
	private static JSONArray invitableFriends = null;

	private Friends() {
	}

	/**
	 * Throws until setContext has been called. Loads both lists from local storage, so that the
	 * alarm's own process has them.
	 */
	public static Friends get() throws Exception {
		if (context == null) {
			throw new Exception(
					"Friends context must be initialized before asking for friends object.");
		}
		if (friends == null) {
			friends = new Friends();
		}
		playingFriends = loadData("friendsData1.json");
		invitableFriends = loadData("friendsData2.json");
		return friends;
	}

	public static void setContext(Context c) {
		context = c;
	}

	private static JSONArray loadData(String key) {
		try {
			return new JSONObject(Cocos2dxLocalStorage.getItem(key)).getJSONArray("data");
		} catch (Exception e) {
			Log.i("GuessUp", "No data for " + key + " yet.");
			return null;
		}
	}

	private static File pictureFile(JSONObject friend) {
		return new File(context.getFilesDir(), "friend_" + friend.optString("id"));
	}

	public static void updatePlayingFriends(JSONObject res) throws Exception {
		playingFriends = res.getJSONArray("data");
	}

	/**
	 * Keeps the new list and downloads each picture that is not in the files directory yet.
	 */
	public static void updateInvitableFriends(JSONObject res) throws Exception {
		invitableFriends = res.getJSONArray("data");
		for (int i = 0; i < invitableFriends.length(); i++) {
			try {
				JSONObject friend = invitableFriends.getJSONObject(i);
				if (!pictureFile(friend).exists()) {
					String url = friend.getJSONObject("picture").getJSONObject("data").getString("url");
					Util.downloadFile(pictureFile(friend).getName(), url, "", "", "");
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Fills the first count slots with distinct invitable friends that have a picture, picked at
	 * random. Returns count, or -2 with no invitable list, -3 with fewer friends than count, -4
	 * with fewer pictures than count.
	 */
	public static int getRandomInvitable(Bitmap[] images, String[] names, int count) {
		if (invitableFriends == null) {
			return -2;
		}
		if (invitableFriends.length() < count) {
			return -3;
		}
		List<JSONObject> withPicture = new ArrayList<JSONObject>();
		for (int i = 0; i < invitableFriends.length(); i++) {
			JSONObject friend = invitableFriends.optJSONObject(i);
			if (friend != null && pictureFile(friend).exists()) {
				withPicture.add(friend);
			}
		}
		if (withPicture.size() < count) {
			return -4;
		}
		Collections.shuffle(withPicture);
		for (int i = 0; i < count; i++) {
			JSONObject friend = withPicture.get(i);
			images[i] = BitmapFactory.decodeFile(pictureFile(friend).getAbsolutePath());
			names[i] = friend.optString("name");
		}
		return count;
	}
}
