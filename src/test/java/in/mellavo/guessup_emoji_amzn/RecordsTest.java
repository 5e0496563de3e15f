package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local records; and Util's rules for answering JS. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	// User reads every key of its record; the base map and purchase token come from it.
	@Test
	public void userRecord() throws Exception {
		TestSupport.startApp();
		JSONObject rec = new JSONObject();
		HashMap<String, String> map = new HashMap<>();
		for (String k : "refId name email gender fbid curDevice deviceHash infoHash created".split(" ")) {
			rec.put(k, k + "1");
			map.put(k.equals("created") ? "createdAt" : k, k + "1");
		}
		map.put("fbAccessToken", "");
		Cocos2dxLocalStorage.setItem("guessup_user.json", rec.toString());
		User.get();
		assertEquals(map, User.getBaseMap());
		long now = Util.getCurrentTimestamp();
		String token = User.getPurchaseToken(100);
		assertTrue(token, token.equals("refId1_100_" + now) || token.equals("refId1_100_" + (now + 1)));
	}

	// Flags.save writes all flags, lastWrite and the saver's name; load reads them and refuses a key missing.
	@Test
	public void flagsRoundTrip() throws Exception {
		TestSupport.startApp();
		TestSupport.set(Flags.class, "flags", null);
		Flags f = Flags.get();
		f.setLastDailyNotif(11);
		f.setLastSenderNotif(12);
		f.setTryReferrer("ref");
		long before = Util.getCurrentTimestampMs();
		assertTrue(f.save("tester"));
		JSONObject rec = new JSONObject(Cocos2dxLocalStorage.getItem("guessup_native_flags.json"));
		long w = rec.getLong("lastWrite");
		assertTrue(w >= before);
		assertEquals("{\"lastDailyNotif\":11,\"lastSenderNotif\":12,\"lastProcessing\":0,\"tryReferrer\":\"ref\","
				+ "\"lastCpuUsage\":0,\"wInfo\":\"tester\",\"lastWrite\":" + w + "}", rec.toString());
		assertTrue(TestSupport.js().contains("trackObj.processNativeTracking(\"debug:nf:write:tester:::::\")"));
		Cocos2dxLocalStorage.setItem("guessup_native_flags.json", rec.put("lastDailyNotif", 21).toString());
		assertTrue(f.load());
		assertEquals(21, f.getLastDailyNotif());
		rec.remove("wInfo");
		Cocos2dxLocalStorage.setItem("guessup_native_flags.json", rec.toString());
		assertFalse(f.load());
	}

	// Game has its defaults without a record, and the record's values with one.
	@Test
	public void gameRecord() throws Exception {
		TestSupport.startApp();
		assertEquals("0 0 0 0   0 false", text(Game.get()));
		Cocos2dxLocalStorage.setItem("guessup_game.json", "{\"lastLogin\":1,\"consecutiveLogins\":2,\"puzCompleted\":3,"
				+ "\"totalPuzzles\":4,\"curCountry\":\"IN\",\"ansWord\":\"w\",\"appOpenVersion\":5,\"isPayer\":true}");
		assertEquals("1 2 3 4 IN w 5 true", text(Game.get()));
	}

	private static String text(Game g) {
		return g.getLastLogin() + " " + g.getConsecutiveLogins() + " " + g.getPuzCompleted() + " " + g.getTotalPuzzles() + " "
				+ g.getCurCountry() + " " + g.getAnsWord() + " " + g.getAppOpenVersion() + " " + g.getIsPayer();
	}

	// Util rules: JS string escaping, first names, error codes and their reasons.
	@Test
	public void utilRules() {
		TestSupport.startApp();
		Util.sendJSCallBack("f", "a\"b\\");
		assertEquals("f(\"a\\\"b\\\\\")", TestSupport.lastJs("f"));
		assertEquals("abcdefgh", Util.getFirstName("abcdefgh;,jk Smith"));
		String codes = "";
		for (int c = -5; c <= 0; c++) codes += Util.isErrorCode(c) + ":" + Util.getFailReason(c) + " ";
		assertEquals("false:not_defined true:no_image true:no_invitable true:no_fbconnect true:not_defined false:not_defined ", codes);
	}
}
