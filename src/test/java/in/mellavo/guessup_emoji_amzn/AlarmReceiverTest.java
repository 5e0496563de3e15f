package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A daily alarm reaches AlarmReceiver, which posts one reminder or records why not. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private static final String INFO1 = "{\"type\":1}", INFO2 = "{\"type\":2}";
	private static final long DAY = 24 * 3600;
	private Context ctx;
	private int today;
	private long now;

	/** The live app, JS loaded, at the given local hour. */
	private void start(int hour) {
		TestSupport.startApp();
		ctx = RuntimeEnvironment.getApplication();
		at(hour);
	}

	private void at(int hour) {
		TestSupport.localHour(hour);
		today = Util.getDayOfYear();
	}

	/** The lastLogin of a player away for the given days since yesterday. */
	private int lapsed(int days) {
		int last = today - days - 1;
		return last > 0 ? last : last + 365;
	}

	private String game(int lastLogin, int consLogins, int puzCompleted) {
		return "{lastLogin:" + lastLogin + ",consecutiveLogins:" + consLogins + ",puzCompleted:" + puzCompleted
				+ ",totalPuzzles:10,curCountry:'France',ansWord:'PARIS',appOpenVersion:1}";
	}

	private NotificationManager nm() {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Stores the game record and the flags (last daily and sender reminders so many seconds ago),
	 * delivers the alarm with the given info (null: no extras) and describes what was posted.
	 */
	private String alarm(String info, String game, long dailyAgo, long senderAgo) {
		now = Util.getCurrentTimestamp();
		Cocos2dxLocalStorage.setItem("guessup_game.json", game);
		Cocos2dxLocalStorage.setItem("guessup_native_flags.json", "{lastDailyNotif:" + (now - dailyAgo) + ",lastSenderNotif:"
				+ (now - senderAgo) + ",lastProcessing:0,lastWrite:0,tryReferrer:'',lastCpuUsage:0,wInfo:''}");
		nm().cancelAll();
		ShadowLog.clear();
		Intent alarm = new Intent(ctx, AlarmReceiver.class);
		if (info != null) alarm.putExtra("info", info);
		ctx.sendBroadcast(alarm);
		TestSupport.idle();
		Notification n = shadowOf(nm()).getNotification(10009);
		return n == null ? "none" : describe(shadowOf(n.contentIntent).getSavedIntent().getExtras())
				+ ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private static String describe(Bundle b) {
		return b.getString("from") + " " + b.getString("day") + " " + b.getString("notifName") + " "
				+ b.getString("alarmNo") + " " + b.getString("textOrImage");
	}

	private static boolean tracked(String msg) {
		return TestSupport.js().contains("trackObj.processNativeTracking(\"" + msg + "\")");
	}

	// A current player's bonus-day alarm posts the reminder that opens the game, tracks it and stamps the flags.
	@Test
	public void alarmPostsDailyReminder() throws Exception {
		start(12);
		assertEquals("local C5 bonus 1 image: Your daily bonus is waiting. Come back and collect your free coins!",
				alarm(INFO1, game(today, 5, 0), DAY, DAY));
		Notification n = shadowOf(nm()).getNotification(10009);
		assertEquals("GuessUp", n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(describe(open.getExtras()), describe(AlarmReceiver.lastNotifBundle));
		long stamped = new JSONObject(Cocos2dxLocalStorage.getItem("guessup_native_flags.json")).getLong("lastDailyNotif");
		assertTrue(stamped >= now && stamped <= Util.getCurrentTimestamp());
		assertTrue(tracked("local:sent:C5:bonus:1:text::1:"));
		assertTrue(ShadowLog.getLogsForTag("Answers").stream()
				.anyMatch(l -> l.msg.equals("alarm_sent_C5 {type=1, name=bonus, graphic=text}")));
	}

	// An alarm without extras, with bad info or in the quiet hours (23:00-06:59) posts nothing and is tracked.
	@Test
	public void alarmWithoutInfoOrAtNightIsTrackedNotPosted() {
		start(12);
		assertEquals("none", alarm(null, game(today, 5, 0), DAY, DAY));
		assertTrue(tracked("local:not_sent::bundle_missing::::1:"));
		assertEquals("none", alarm("{}", game(today, 5, 0), DAY, DAY));
		assertTrue(tracked("local:not_sent::missing_type::::1:"));
		at(23);
		assertEquals("none", alarm(INFO1, game(today, 5, 0), DAY, 2 * DAY));
		assertTrue(tracked("local:not_sent:C5:early_or_late:1:" + (now - DAY) + ":" + (now - 2 * DAY) + ":0:"));
		at(6);
		assertEquals("none", alarm(INFO1, game(today, 5, 0), DAY, DAY));
		at(7);
		assertTrue(alarm(INFO1, game(today, 5, 0), DAY, DAY).startsWith("local C5 bonus 1 image"));
	}

	// 12 hours between reminders, except the sender invite (consLogins 1, alarm type 2, last sender 3+ days ago).
	@Test
	public void twelveHourLimitAndSenderException() {
		start(12);
		long recent = 12 * 3600 - 200;
		assertEquals("none", alarm(INFO1, game(today, 2, 0), recent, 4 * DAY));
		assertTrue(tracked("local:not_sent:C2:sent_recently:1:" + (now - recent) + ":" + (now - 4 * DAY) + ":0:"));
		assertEquals("local C2 bonus 1 image: Your daily bonus is waiting. Come back and collect your free coins!",
				alarm(INFO1, game(today, 2, 0), 12 * 3600, 4 * DAY));
		assertEquals("local C1 sender 2 text: Invite your friends and win 50 coins each!",
				alarm(INFO2, game(today, 1, 0), recent, 3 * DAY));
		assertEquals("none", alarm(INFO2, game(today, 1, 0), recent, 3 * DAY - 200));
		assertEquals("none", alarm(INFO1, game(today, 1, 0), recent, 4 * DAY));
		assertEquals("none", alarm(INFO2, game(today, 2, 0), recent, 4 * DAY));
		// a lapsed player passes the exception but is still held back
		assertEquals("none", alarm(INFO2, game(lapsed(5), 1, 0), recent, 4 * DAY));
		assertTrue(tracked("local:not_sent:L5:sent_recently:2:" + (now - recent) + ":1:1:"));
	}

	// Current players cycle by consLogins % 3: invite (naming a friend only with friends and a Facebook login), spinner (nothing, also for 0), bonus.
	@Test
	public void consecutiveDayCycle() throws Exception {
		start(12);
		String textInvite = "local C3 invite 1 text: Play with friends! Invite them and win 50 coins for each one who joins.";
		AccessToken.setCurrentAccessToken(AccessToken.issue("42", Arrays.asList("user_friends")));
		assertEquals(textInvite, alarm(INFO1, game(today, 3, 0), DAY, DAY));
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			data.append(i > 1 ? "," : "").append("{id:'" + i + "',name:'Sam Lee" + i + "',picture:{data:{url:'https://pics.example/" + i + "'}}}");
			try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "friend_" + i))) {
				Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Cocos2dxLocalStorage.setItem("friendsData2.json", "{data:[" + data + "]}");
		assertEquals("local C6 invite 1 image: Invite Sam and win 50 coins!", alarm(INFO1, game(today, 6, 0), DAY, DAY));
		AccessToken.setCurrentAccessToken(null);
		assertEquals(textInvite, alarm(INFO1, game(today, 3, 0), DAY, DAY));
		assertEquals("none", alarm(INFO1, game(today, 4, 0), DAY, DAY));
		assertEquals("none", alarm(INFO1, game(today, 0, 0), DAY, DAY));
	}

	// Lapsed players get their day's reminder (table to day 26, then a 14-day cycle), across the new year; no puzzle reminder once all puzzles are done.
	@Test
	public void lapsedDayTable() {
		start(12);
		String bonus = " 1 image: Your daily bonus is waiting. Come back and collect your free coins!";
		assertEquals("local L3 bonus" + bonus, alarm(INFO1, game(lapsed(3), 2, 0), DAY, DAY));
		assertEquals("local L5 country 1 image: Finish your trip to France and see the next country!",
				alarm(INFO1, game(lapsed(5), 2, 0), DAY, DAY));
		assertEquals("local L7 answer 1 image: Your compass points to PARIS. Can you solve it?",
				alarm(INFO1, game(lapsed(7), 2, 0), DAY, DAY));
		assertEquals("none", alarm(INFO1, game(lapsed(4), 2, 0), DAY, DAY));
		assertEquals("none", alarm(INFO1, game(lapsed(15), 2, 0), DAY, DAY));
		assertTrue(tracked("local:not_sent:L15:other:1:" + (now - DAY) + ":2:1:"));
		String hint34 = "local L34 hint 1 image: We revealed a letter for you. Come and solve the puzzle!";
		assertEquals(hint34, alarm(INFO1, game(lapsed(34), 2, 0), DAY, DAY));
		assertEquals("none", alarm(INFO1, game(lapsed(41), 2, 0), DAY, DAY));
		assertEquals("none", alarm(INFO1, game(lapsed(35), 2, 0), DAY, DAY));
		assertTrue(tracked("local:not_sent:L35:no_match:1:::0:"));
		// new year: as seen from day 1, a login on day 363 is 2 days lapsed, one on day 365 was yesterday
		assertEquals("local L2 hint 1 image: A free letter is revealed in your puzzle!",
				alarm(INFO1, game(today + 362, 2, 0), DAY, DAY));
		assertEquals("local C2 bonus" + bonus, alarm(INFO1, game(today + 364, 2, 0), DAY, DAY));
		// all 10 puzzles done
		assertEquals("none", alarm(INFO1, game(lapsed(34), 2, 10), DAY, DAY));
		assertEquals("local L3 bonus" + bonus, alarm(INFO1, game(lapsed(3), 2, 10), DAY, DAY));
	}
}
