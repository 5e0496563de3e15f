package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The reminder alarms that the app and JS set up reach AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The scheduled alarms by request code. */
	private Map<Integer, ScheduledAlarm> alarms() {
		Map<Integer, ScheduledAlarm> out = new TreeMap<>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
			assertEquals(AlarmManager.RTC, a.getType());
			out.put(shadowOf(a.operation).getRequestCode(), a);
		}
		return out;
	}

	/** An alarm as "info, first trigger in whole seconds after t0, repeat interval in ms". */
	private static String describe(ScheduledAlarm a, long t0) {
		return shadowOf(a.operation).getSavedIntent().getStringExtra("info") + " in "
				+ (a.getTriggerAtMs() - t0) / 1000 + " s every " + a.getIntervalMs();
	}

	// setupDailyAlarm (on each app start) schedules the next 14:xx and 19:xx, daily, each replacing the last.
	@Test
	public void dailyAlarmsComeNextAt14And19() {
		TestSupport.reset();
		TestSupport.localHour(16);
		Util.setContext(ctx);
		Util.setupDailyAlarm();
		Util.setupDailyAlarm();
		Map<Integer, ScheduledAlarm> alarms = alarms();
		assertEquals("[1, 2]", alarms.keySet().toString());
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(alarms.get(1).getTriggerAtMs());
		for (int code = 1; code <= 2; code++) {
			// at 16:00 the next 14:xx is tomorrow, the next 19:xx today; both share one random minute
			Calendar next = Calendar.getInstance();
			next.add(Calendar.DATE, code == 1 ? 1 : 0);
			next.set(Calendar.HOUR_OF_DAY, code == 1 ? 14 : 19);
			next.set(Calendar.MINUTE, first.get(Calendar.MINUTE));
			next.set(Calendar.SECOND, 0);
			assertEquals(next.getTimeInMillis() / 1000, alarms.get(code).getTriggerAtMs() / 1000);
			assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(code).getIntervalMs());
		}
		// Robolectric keeps the one intent both share, so only the evening's type 2 can be read
		assertEquals("{\"type\":2}", shadowOf(alarms.get(2).operation).getSavedIntent().getStringExtra("info"));
	}

	// setupAlarmAfter(mins, id) schedules one alarm mins from now with info type id; the same id replaces it.
	@Test
	public void alarmAfterIsReplacedBySameId() {
		TestSupport.reset();
		Util.setContext(ctx);
		long t0 = System.currentTimeMillis();
		Util.setupAlarmAfter(30, 3);
		Util.setupAlarmAfter(45, 3);
		Util.setupAlarmAfter(10, 4);
		Map<Integer, ScheduledAlarm> alarms = alarms();
		assertEquals("[3, 4]", alarms.keySet().toString());
		assertEquals("{\"type\":3} in 2700 s every 0", describe(alarms.get(3), t0));
		assertEquals("{\"type\":4} in 600 s every 0", describe(alarms.get(4), t0));
	}

	// setupManualAlarm sets the receiver's test mode and swaps the morning alarm for one 2 s ahead, which posts the test day's reminder even at night.
	@Test
	public void manualAlarmRunsTestModeSoon() throws Exception {
		TestSupport.startApp();
		TestSupport.localHour(2);
		long t0 = System.currentTimeMillis();
		Util.setupManualAlarm(3, false);
		assertEquals(3, AlarmReceiver.testDays);
		assertFalse(AlarmReceiver.testCurPlayer);
		Map<Integer, ScheduledAlarm> alarms = alarms();
		assertEquals("[1, 2]", alarms.keySet().toString());
		assertEquals("{\"type\":1} in 2 s every 0", describe(alarms.get(1), t0));
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(2).getIntervalMs());

		alarms.get(1).operation.send();
		TestSupport.idle();
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10009);
		assertEquals("L3 bonus", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("day") + " "
				+ shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notifName"));
	}
}
