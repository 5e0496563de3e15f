package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The README's start command: Android launches AppActivity, which sets the Java side up. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launcherStartsTheAppWithAlarmsAndListeners() {
		TestSupport.reset();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		AppActivity app = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		Util.initJSComplete();
		System.out.println("Started " + app.getClass().getName() + " from " + launch);
		// IronSource is told of the resume with the activity itself.
		assertTrue(ShadowLog.getLogsForTag("IronSource").stream().anyMatch(l -> l.msg.equals("resume " + app)));

		// Robolectric keeps the intent that both daily alarms share, so they are told apart by
		// request code and hour.
		List<String> alarms = new ArrayList<>();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Calendar first = Calendar.getInstance();
			first.setTimeInMillis(alarm.getTriggerAtMs());
			alarms.add(shadowOf(alarm.operation).getRequestCode() + "@" + first.get(Calendar.HOUR_OF_DAY));
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			System.out.println("Daily alarm " + shadowOf(alarm.operation).getRequestCode() + " first at " + first.getTime() + ", every 24 h, to " + shadowOf(alarm.operation).getSavedIntent().getComponent());
		}
		assertEquals(2, alarms.size());
		assertTrue(alarms.toString(), alarms.contains("1@14") && alarms.contains("2@19"));

		// The listeners the activity registered answer: Facebook's callback manager, Amazon's IAP
		// listener (a purchase of a package that the start set up, unpaid, is tracked as started,
		// then failed) and the rewarded-video listener.
		assertNotNull(FacebookWrapper.getCallbackManager());
		String packages = Payments.getLocaleInfo();
		System.out.println("Packages: " + packages);
		assertTrue(packages.contains("coins_200:1:200:$ 0.99:0.99;"));
		Payments.startPurchase("in.mellavo.guessup_emoji.coins_200", "store", "p12");
		IronSource.showRewardedVideo();
		TestSupport.idle();
		System.out.println("Registered: Facebook callback manager, Amazon IAP listener, IronSource listeners");
		for (String script : TestSupport.js()) System.out.println("JS <- " + script);
		String start = "trackObj.processNativeTracking(\"store:store_native:purchase:start::::0:\")";
		assertEquals(TestSupport.js().indexOf(start) + 1, TestSupport.js().indexOf("trackObj.processNativeTracking(\"store:store_native:purchase:fail::::0:\")"));
		assertTrue(TestSupport.js().contains("trackObj.processNativeTracking(\"ad_tracking:w2e:closed::true:ironsource:::\")"));
	}
}
