/*
 * Collects tracking counters and sends them either to the JavaScript layer or straight to a
 * tracking server over HTTP. It also keeps a list of entries saved in Cocos2dx local storage.
 * setContext must be called before get(), which builds the single Track, loads saved entries and
 * assigns an origin number when none is saved. trackCounter joins nine fields into one
 * colon-separated message for trackObj.processNativeTracking, and delays delivery by 20 seconds
 * while Util.initJSComplete is false. trackCounterNative uses trackCounterImmediate in that case
 * instead. trackCounterCpp drops engine log lines before forwarding the rest as errors.
 */
package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONObject;

public class Track {

	public static final String TRACKID = "trackId";
	public static final String DATA = "data";
	
	public static Track track = null;
	public static Context context = null;

	public static Controller trackController = null;

	private static boolean attemptImmediateSync = false;
	private static User user;

	private long lastSync = 0;

	/**
	 * Each entry is {trackId, data}; save() writes only the data part.
	 */
	private static CopyOnWriteArrayList<JSONObject> trackingData = null;

	/**
	 * Kept between 0 and 9999 by getNextTrackingIndex and saved, so ids continue across restarts.
	 */
	private static int trackingIndex = 0;
	private int versionCode = 0;
	private int origin = 0;
	
	
	private Track() {
		
		try {
			user = User.get();
		} catch (Exception ex) {
			Log.i("GuessUp", "No tracking data yet");
		}

	}

	/**
	 * Throws until setContext has been called; after that the instance is created and loaded only
	 * once.
	 */
	public static Track get() throws Exception {
		if (context == null) {
			throw new Exception(
					"Tracking context needs to be set before getting tracking object.");
		}
		if (track == null) {
			track = new Track();

			track.load();
		}
		return track;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static boolean attemptSync() {
		return attemptImmediateSync;
	}

	private static void setAttemptSync(boolean val) {
		attemptImmediateSync = val;
	}

	public long getLastSync() {
		return lastSync;
	}

	 public CopyOnWriteArrayList<JSONObject> getTrackingData() {
		 return trackingData;
	 }

	public int getNumEntries() {
		return trackingData.size();
	}

	private void load() {
		try {
			// Any failure jumps to the catch: no stored item, a missing data array or a missing
			// lastSync. The catch starts an empty list and a new origin, and drops entries already
			// parsed.
			String data = Cocos2dxLocalStorage.getItem("guessup_native_track.json");

			JSONObject tData = new JSONObject(data);
			JSONArray arr = tData.getJSONArray(DATA);

			trackingData = new CopyOnWriteArrayList<JSONObject>();

			for (int ctr = 0; ctr < arr.length(); ctr++) {

				// Stored records carry no trackId, so each one gets a fresh id as it is loaded.
				JSONObject entry = (new JSONObject())
						.put(Track.TRACKID, "" + getNextTrackingIndex()).put(
								Track.DATA, arr.getJSONObject(ctr));

				trackingData.add(entry);

			}
			lastSync = tData.getLong("lastSync");
			if( tData.has("origin")) {
				origin = tData.getInt("origin");
			} else {
				origin = Util.getRandomIntInRange(1, 100000);
				Log.i("GuessUp", "Creating new origin:" + origin );
			}
			if( tData.has("trackingIndex")) {
				trackingIndex = tData.getInt("trackingIndex");
			}
			// Fetches and caches the app version code while loading.
			this.getVersionCode();
		} catch (Exception ex) {
			Log.i("GuessUp", "No tracking data yet.");
			trackingData = new CopyOnWriteArrayList<JSONObject>();
			origin = Util.getRandomIntInRange(1, 100000);
			Log.i("GuessUp", "Creating new origin:" + origin );
		}
	}

	public int getVersionCode() {
		// Zero also means "not fetched", so after a failed lookup the next call tries again.
		if (versionCode == 0) {
			try {
				versionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			}

			catch (Exception ex) {
				versionCode = 0;
			}
		}
		return versionCode;
	}

	public boolean save() {

		boolean ret = false;

		try {
			JSONObject obj = new JSONObject();
			Iterator<JSONObject> it = getTrackingData().iterator();
			JSONArray arr = new JSONArray();
			// Only the data part of each entry is written; load() rebuilds the trackIds.
			while (it.hasNext()) {
				JSONObject entry = it.next();
				arr.put(entry.getJSONObject(DATA));
			}
			obj.put(DATA, arr);
			obj.put("lastSync", lastSync);
			obj.put("origin", origin);
			obj.put("trackingIndex", trackingIndex);
			
			Cocos2dxLocalStorage.setItem("guessup_native_track.json", obj.toString());
			ret = true;
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}

		return ret;

	}
	
	public static void trackCounterCpp(String level1, String level2,
			String level3, String level4, String connStatus,
			String conType, String puzzleNum, String time, String val){ 

		// engine log noise is filtered out; everything else is tracked as a JS error
		if (level3.startsWith("cocos2d: fullPathForFilename:") || level3.startsWith("DEBUG::") || level3.startsWith("TRACE::")
				|| level3.startsWith("INFO::") || level3.startsWith("WARNING::") || level3.startsWith("ERROR::") || level3.startsWith("\n")
				|| level3.startsWith("Inner ") || level3.startsWith("Evaluating ") || level3.startsWith("offest ") 
				|| level3.startsWith("ScriptingCore:: evaluateScript fail:") || level3.startsWith("In the constructor of")
				|| level3.startsWith("Number of") || level3.startsWith("cocos2d: SpriteBatchNode:") 
				|| level3.startsWith("jsbindings: finalizing JS") || level3.startsWith("debug info:")
				|| level3.startsWith("basic_object_finalize") || level3.startsWith("[WebSocket::init]")
				|| level3.startsWith("In the") || level3.startsWith("create rendererRecreatedListener for GLProgramState")
				|| level3.startsWith("cocos2d: QuadCommand: resizing index") || level3.startsWith("Cocos2d-JS v3.")
				|| level3.startsWith("JS: <no filename=\"filename\">") || level3.startsWith("reload all texture")
				|| level3.startsWith("Dirty Uniform and Attributes of GLProgramState") || level3.startsWith("Response failed, error buffer")
				|| level3.startsWith("if the index doesn") || level3.startsWith("touchesBegan") || level3.startsWith("touchesEnded")
				) {
			// Of the filtered lines, only the response-failure line does anything: it tells JS to
			// stop syncing.
			if( level3.startsWith("Response failed, error buffer")) {
				Util.sendJSCallBack("utilObj.stopSyncs", "");
			}
		} else {
		
		// Keeps only the path after the first "assets/", so "x/assets/src/app.js" becomes
		// "src/app.js".
		String l3 = level3;
		int pos = level3.indexOf("assets/");
		if( pos != -1 ) {
			pos = pos + "assets/".length();
			l3 = l3.substring(pos);
		}
		trackCounter(level1, level2, l3, level4, connStatus, conType, puzzleNum, time, val);
		Analytics.syncFabricEvent("jsError", l3);

		}
				
		}
	
	private static String sanitizeTrackingFields(String val) {
		// ":" separates the fields in trackCounter's message and newlines are removed, so "a:b\nc"
		// becomes "a-bc".
		String newValue = val.replace(":","-");
		newValue = newValue.replace("\n", "");
		return newValue;
	}

	public static void trackCounter(String level1, String level2,
			String level3, String level4, String connStatus, String conType,
			String puzzleNum, String time, String val) {

		try {
			// Messages with no level1 are dropped silently. Other null fields become empty, except
			// time, which becomes "0".
			if (level1 != null && !level1.isEmpty()) {
				if (level3 == null)
					level3 = "";
				if (level4 == null)
					level4 = "";
				if (level2 == null)
					level2 = "";
				if (conType == null)
					conType = "";
				if (puzzleNum == null)
					puzzleNum = "";
				if (time == null)
					time = "0";
				if (val == null)
					val = "";
				if (connStatus == null)
					connStatus = "";
				// level1 is not sanitized, so a colon inside it adds an extra field to the
				// message.
				final String msg = level1 + ":" + sanitizeTrackingFields(level2) + ":" + sanitizeTrackingFields(level3) + ":"
						+ sanitizeTrackingFields(level4) + ":" + sanitizeTrackingFields(connStatus) + ":"
						+ sanitizeTrackingFields(conType) + ":" + sanitizeTrackingFields(puzzleNum) + ":"
						+ sanitizeTrackingFields(time)
						+ ":" + sanitizeTrackingFields(val);
				Log.i("GuessUp", "Sending back:" + msg);
				// JS side not ready yet: retry delivery later
				if( !Util.initJSComplete ) {
					// Each deferred message gets its own Timer, ended after a single attempt 20
					// seconds later, with no second readiness check.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
					    @Override
					    public void run() {
					    	Util.sendJSCallBack("trackObj.processNativeTracking", msg);
					    	timer.cancel();
					    }
					}, 20000);
				} else {
					Util.sendJSCallBack("trackObj.processNativeTracking", msg);
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	
	/**
	 * Before JS is ready, the counter goes straight to the server rather than waiting for the
	 * 20-second delayed send.
	 */
	public static void trackCounterNative(String level1, String level2,
			String level3, String level4, String connStatus, String conType,
			String puzzleNum, String time, String val) {
		
		if( Util.initJSComplete) {
			trackCounter(level1, level2, level3, level4, connStatus, conType, puzzleNum, time, val);
		} else {
			trackCounterImmediate(level1, level2, level3, level4, connStatus, conType, puzzleNum, time, val);
		}
	}

	public static void trackCounterImmediate(String level1, String level2,
			String level3, String level4, String connStatus, String conType,
			String puzzleNum, String time, String val) {
			
			try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("c", "track");
			jsonParams.put("a", "sync");

			user = User.get();

			JSONObject jsondata = new JSONObject();

			// User.get() throws if the User context is not set, and the catch below logs that.
			String refId = "" + user.getRefId();
			jsondata.put("tid", "1");
			jsondata.put("gid", "12");
			jsondata.put("cli", "2");
			jsondata.put("or", "1");
			jsondata.put("rid", refId);
			// Unlike trackCounter, the fields are joined without sanitizing, and the record ends
			// with ":^".
			String trackData = refId + ":" + level1 + ":" + level2 + ":" + level3
					+ ":" + level4

					+ ":" + connStatus + ":" + conType + ":" + puzzleNum
					+ ":" + Util.getVersionCode() + ":" + Util.getCurrentTimestamp()
					+ ":" + val + ":" + time + ":^";
			
			jsondata.put("tr", trackData);

			jsonParams.put("d", jsondata);
			params.put("data", jsonParams.toString());
			// A new Controller is built on every call and stored in the static trackController.
			trackController = new Controller("https://tracking.example:11000/rest");
			trackController.sendHttpRequest("track", "sync", params);
			} catch(Exception e) {
				Crashlytics.logException(e); 
			}

	}

	
	/**
	 * From 9999 the next value is 10000 % 10000 = 0; starting from 0, the first id handed out is
	 * 1.
	 */
	private static int getNextTrackingIndex() {
		trackingIndex = trackingIndex + 1;
		trackingIndex = trackingIndex % 10000;
		return trackingIndex;
	}
	public void syncTracking() {
		syncPendingTracking( false, false);
	}
	public void syncPendingTracking(boolean force, boolean uploadLocal) {
		
	}
	
	public static void respHandler(String action, JSONObject data,
			boolean cached) {

		// Actions other than sync are only logged; a sync response needs no handling here.
		if (!action.equals("sync")) {
			Log.i("GuessUp", "Unknown action received from server." + "Action:" + action
					+ ";Data:" + data);
		}

	}

}
