/*
 * Holds the player's profile as read from the guessup_user.json entry in Cocos2dx local storage,
 * through getters and a base parameter map. setContext must be called before get(). get() keeps a
 * single User and reloads it from storage on every call, so its values follow the latest stored
 * JSON. getPurchaseToken and getBaseMap read the static user, so they see profile data only after
 * get() has run.
 */
package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class User {

	/**
	 * Must be set through setContext before get() will return a User.
	 */
	private static Context context = null;
	private static User user = null;

	private String refId = "";
	private String name = "";
	private String email = "";
	private String gender = "";
	private String fbid = "";
	private String curDevice = "";
	private String deviceHash = "";
	private String infoHash = "";
	private String created = "";

	private User() {
	}

	public static User get() throws Exception {
		if (context == null) {
			throw new Exception(
					"User context must be initialized before asking for user object.");
		}
		if (user == null) {
			user = new User();
		}
		user.load();
		return user;
	}

	public static void setContext(Context c) {
		context = c;
	}

	private boolean load() {

		boolean ret = false;

		try {

			String data = Cocos2dxLocalStorage.getItem("guessup_user.json");

			// getString throws at the first missing key, and load then returns false. Fields read
			// before that key keep their new values; later fields keep their old ones.
			JSONObject userData = new JSONObject(data);
			refId = userData.getString("refId");
			this.name = userData.getString("name");
			this.email = userData.getString("email");
			this.gender = userData.getString("gender");
			this.fbid = userData.getString("fbid");
			this.curDevice = userData.getString("curDevice");
			this.deviceHash = userData.getString("deviceHash");
			this.infoHash = userData.getString("infoHash");
			this.created = userData.getString("created");
			
			ret = true;

		} catch (Exception ex) {
			Log.i("GuessUp","No data for user yet.");
		}
		return ret;
	}

	public String getRefId() {
		// An empty refId causes another read, so a profile saved after get() is picked up here.
		if (this.refId == null || this.refId.isEmpty()) {
			load();
		}
		return refId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getFbid() {
		return fbid;
	}

	public String getCurDevice() {
		return curDevice;
	}

	public String getDeviceHash() {
		return deviceHash;
	}

	public String getInfoHash() {
		return infoHash;
	}
	
	public String getCreated() {
		return created;
	}

	/**
	 * The format is refId_amount_timestamp. Before any get() call refId is "unknown", giving
	 * "unknown_100_" followed by the timestamp.
	 */
	public static String getPurchaseToken(int amount) {
		String refId = "unknown";
		if( user != null ) {
			refId = user.getRefId();
		}
		return refId + "_" + amount + "_" + Util.getCurrentTimestamp();
	}
	/**
	 * Reads the static user directly, so get() must have succeeded first.
	 */
	public static HashMap<String, String> getBaseMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		String fbAccessToken = FacebookWrapper.getAccessToken();
		
		map.put("refId",user.getRefId());
		map.put("name",user.getName());
		map.put("email",user.getEmail());
		map.put("gender",user.getGender());
		map.put("fbid",user.getFbid());
		map.put("fbAccessToken",fbAccessToken);
		map.put("curDevice",user.getCurDevice());
		map.put("infoHash",user.getInfoHash());
		map.put("deviceHash",user.getDeviceHash());
		map.put("createdAt", user.getCreated());
		return map;
	}

}
