package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tracking messages to JS, to the tracking server, and the stored tracking record. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

	private static final String TRACK = "trackObj.processNativeTracking(";

	// trackCounter reaches JS with ':' -> '-', newlines dropped, null fields "" (time "0"); an empty or null level1 sends nothing
	@Test
	public void trackCounterReachesJsSanitized() {
		TestSupport.startApp();
		Track.trackCounter("game", "a:b\nc", null, "x:y", null, null, null, null, null);
		Track.trackCounter("", "skipped", "", "", "", "", "", "1", "");
		Track.trackCounter(null, "skipped", "", "", "", "", "", "1", "");
		assertEquals(List.of(TRACK + "\"game:a-bc::x-y::::0:\")"), tracked("game:", "skipped"));
	}

	// trackCounterCpp drops engine noise, tells JS to stop syncing on "Response failed", strips up to "assets/"
	@Test
	public void trackCounterCppFiltersAndStrips() {
		TestSupport.startApp();
		Track.trackCounterCpp("js", "err", "cocos2d: fullPathForFilename: x.png", "", "", "", "", "1", "");
		Track.trackCounterCpp("js", "err", "touchesBegan", "", "", "", "", "1", "");
		Track.trackCounterCpp("js", "err", "Response failed, error buffer", "", "", "", "", "1", "");
		Track.trackCounterCpp("js", "err", "/data/app/assets/src/a.js:10", "", "", "", "", "1", "");
		Track.trackCounterCpp("js", "err", "plain", "", "", "", "", "1", "");
		assertEquals(List.of("utilObj.stopSyncs(\"\")", TRACK + "\"js:err:src/a.js-10:::::1:\")", TRACK + "\"js:err:plain:::::1:\")"),
				tracked("js:", "utilObj."));
		assertEquals(List.of("jsError {status=src/a.js:10, buildNum=1}", "jsError {status=plain, buildNum=1}"), logs("Answers", ""));
	}

	// trackCounterNative posts to the tracking server (Controller, answer handled without failure) until JS is ready, then to JS; respHandler logs non-"sync" actions
	@Test
	public void trackCounterNativeGoesToServerUntilJsIsReady() throws Exception {
		TestSupport.startServer();
		TestSupport.reset();
		Robolectric.buildActivity(AppActivity.class).setup();
		Cocos2dxLocalStorage.setItem("guessup_user.json", "{\"refId\":\"r9\"}");
		TestSupport.served.put("/rest", "{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
		Track.trackCounterNative("game", "l2", "l3", "l4", "on", "wifi", "p1", "5", "v");
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(25); // till the answer is posted to the main looper
		assertFalse("no answer delivered", shadowOf(Looper.getMainLooper()).isIdle());
		TestSupport.idle();
		assertEquals(List.of("POST /rest data={\"c\":\"track\",\"a\":\"sync\",\"d\":{\"tid\":\"1\",\"gid\":\"12\",\"cli\":\"2\",\"or\":\"1\","
				+ "\"rid\":\"r9\",\"tr\":\"r9:game:l2:l3:l4:on:wifi:p1:1:TS:v:5:^\"}}&"), posted());
		assertEquals(List.of(), logs("GuessUp", "Bad answer|Request failed"));
		assertEquals(List.of(), tracked("game:"));

		Util.initJSComplete();
		Track.trackCounterNative("game", "l:2", "l3", "l4", "on", "wifi", "p1", "5", "v");
		assertEquals(List.of(TRACK + "\"game:l-2:l3:l4:on:wifi:p1:5:v\")"), tracked("game:"));
		Track.respHandler("refresh", new JSONObject("{\"x\":1}"), false);
		Track.respHandler("sync", new JSONObject("{\"x\":2}"), false);
		assertEquals(List.of("Unknown action received from server.Action:refresh;Data:{\"x\":1}"), logs("GuessUp", "Unknown action"));
	}

	// Track.get() loads "guessup_native_track.json" keeping origin, entries, lastSync and save() writes them back; no origin draws one in 1..100000
	@Test
	public void trackRecordKeepsOriginThroughLoadAndSave() throws Exception {
		TestSupport.startApp();
		String stored = "{\"data\":[{\"a\":1},{\"b\":2}],\"lastSync\":77,\"origin\":4242,\"trackingIndex\":5}";
		Cocos2dxLocalStorage.setItem("guessup_native_track.json", stored);
		Track track = Track.get();
		assertEquals("[{\"trackId\":\"1\",\"data\":{\"a\":1}}, {\"trackId\":\"2\",\"data\":{\"b\":2}}]", track.getTrackingData().toString());
		assertEquals(77, track.getLastSync());
		assertTrue(track.save());
		assertEquals(stored, Cocos2dxLocalStorage.getItem("guessup_native_track.json"));

		TestSupport.reset();
		Cocos2dxLocalStorage.setItem("guessup_native_track.json", "{\"data\":[],\"lastSync\":77}");
		Track.get().save();
		JSONObject saved = new JSONObject(Cocos2dxLocalStorage.getItem("guessup_native_track.json"));
		int origin = saved.getInt("origin");
		assertTrue(saved.toString(), origin >= 1 && origin <= 100000);
		assertEquals("{\"data\":[],\"lastSync\":77,\"origin\":" + origin + ",\"trackingIndex\":0}", saved.toString());
	}

	/** The scripts sent to JS that contain any of the parts. */
	private static List<String> tracked(String... parts) {
		List<String> out = new ArrayList<>();
		for (String s : TestSupport.js()) for (String p : parts) if (s.contains(p)) { out.add(s); break; }
		return out;
	}

	/** The tracking records that reached the server from this test, decoded, with the timestamp as TS. */
	private static List<String> posted() {
		List<String> out = new ArrayList<>();
		synchronized (TestSupport.requests) {
			for (String r : TestSupport.requests) {
				String d = URLDecoder.decode(r, StandardCharsets.UTF_8);
				if (d.contains("\"r9:game:")) out.add(d.replaceAll(":1:\\d+:v:", ":1:TS:v:"));
			}
		}
		return out;
	}

	/** The messages logged under the tag that match the regex somewhere. */
	private static List<String> logs(String tag, String regex) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) if (java.util.regex.Pattern.compile(regex).matcher(i.msg).find()) out.add(i.msg);
		return out;
	}
}
