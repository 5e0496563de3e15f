/*
 * Calls the static Analytics methods under Robolectric and checks what reaches each analytics
 * service, read back from two places. The first test joins every log line under five tags into one
 * text and compares it with an expected transcript, so both the order and the exact fields of each
 * event count. The second test reads the Adjust SDK's pending package queue by reflection and the
 * "GamePrefs" shared preferences, which show which once-only events were already sent. The helpers
 * adjustQueue and field do the reflection, and logs builds the transcript.
 */
package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Analytics sends each game event to Answers, Firebase Analytics, Crashlytics and Adjust. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	// Every Analytics method (Adjust ones below) reaches the services with its fields; a failed purchase or sourceless install sends nothing
	@Test
	public void everyEventReachesTheServices() {
		TestSupport.startApp();
		TestSupport.set(Util.class, "lastPingCheck", Util.getCurrentTimestamp()); // no ping probe
		// The logs helper reads every log entry kept so far, so lines written during start-up
		// would otherwise appear at the head of the transcript and break the comparison.
		ShadowLog.clear();
		Analytics.setAppOpen();
		Analytics.setUserId("u1");
		Analytics.setDeviceInfo("arm", "720", "1280", "m1", "d1", "IN", "true");
		Analytics.screenView("home");
		// The expected text has no line that mentions tx0, so this unsuccessful purchase must log
		// nothing under any of the five tags.
		Analytics.purchase(false, 1f, "USD", "no", "1", "no", "tx0", "{}", "sig");
		// A successful purchase is expected to give three lines in order: Answers Purchase, then
		// Tapjoy trackPurchase, then Firebase ecommerce_purchase.
		Analytics.purchase(true, 0.5f, "USD", "pack", "1", "pid", "tx1", "{}", "sig");
		Analytics.purchaseBegin(0.5f, "EUR", "pack", "1", "pid");
		Analytics.spendVirtualCurrency("hint", "coins", 30);
		Analytics.share("fb", "n", "t", "i");
		Analytics.rating(4, "n");
		Analytics.signUp("fb", "r1", true);
		Analytics.login("fb", "menu", false);
		Analytics.invite("fb", "menu", 3);
		Analytics.levelStart("L1");
		Analytics.levelEnd("L1", 7, true);
		// The null last argument is expected as the text "null", both in the oppId field and at
		// the end of the semicolon-joined Crashlytics log.
		Analytics.customEvent("win", "a", "b", "c", "d", "e", "f", "g", 3, null);
		// The expected transcript has no line for this call.
		Analytics.sendBreadcrumb("nothing");
		Analytics.install("organic", null, "m", "t", "c", "x");
		// The null medium, term, content and campaign are expected as empty strings in both the
		// Answers and Firebase inst events.
		Analytics.install("inst", "fb", null, null, null, null);
		Analytics.userSyncStart(true);
		Analytics.userSyncEnd(false, "merge", true);
		// The online and ping fields are not arguments here, yet the transcript expects true for
		// both.
		Analytics.refIdMissing(3);
		// The expected event carries a buildNum field that the call does not pass in.
		Analytics.syncFabricEvent("ev", "ok");
		// The expected text has a Cocos2dxJSBridge script line before the Answers crash event,
		// with the fields joined by colons.
		Analytics.crashEvent("nm", "why", "v2");
		Analytics.alarmErrorEvent("e1");
		Analytics.alarmEvent("a1");
		Analytics.alarmEventFor("daily", "r");
		Analytics.notifSentEventFor("daily", "ty", "nx", "img");
		Analytics.notifNotSentEventFor("daily", "nx", "late");
		Analytics.bannerEventFor("s1");
		Analytics.interstitialEventFor("s2");
		Analytics.videoEventFor("s3");
		Analytics.offerwallEventFor("s4", "tj");
		// The text block ends with a newline after its last line, which matches the '\n' that logs
		// appends after every entry.
		assertEquals("""
				FirebaseAnalytics: app_open {}
				FirebaseAnalytics: setUserId u1
				Crashlytics: setString rid=u1
				Crashlytics: setString cpu_arch=arm
				Crashlytics: setString device_width=720
				Crashlytics: setString device_height=1280
				Crashlytics: setString device_model=m1
				Crashlytics: setString device_id=d1
				Crashlytics: setString country=IN
				Crashlytics: setString online=true
				Crashlytics: setString screen=home
				Answers: ContentView {contentName=home}
				FirebaseAnalytics: view_item {item_name=home}
				Answers: Purchase {itemPrice=0.5, currency=USD, itemName=pack, itemType=1, itemId=pid, success=true}
				Tapjoy: trackPurchase pid 0.5 USD campaign null
				FirebaseAnalytics: ecommerce_purchase {currency=USD, transaction_id=tx1, value=0.5}
				Answers: AddToCart {name=pack, type=1, itemId=pid, currency=EUR}
				Answers: StartCheckout {name=pack, type=1, itemId=pid, totalPrice=0.5, currency=EUR, itemCount=1}
				FirebaseAnalytics: begin_checkout {currency=EUR, value=0.5}
				FirebaseAnalytics: spend_virtual_currency {item_name=hint, value=30, virtual_currency_name=coins}
				Answers: spend {item=hint, currency=coins, val=30}
				Answers: Share {method=fb, contentName=n, contentType=t, contentId=i}
				Answers: Rating {rating=4, contentName=n}
				Answers: SignUp {method=fb, rid=r1, success=true}
				Answers: Login {method=fb, screen=menu, success=false}
				FirebaseAnalytics: login {screen=menu, success=false}
				Answers: Invite {method=fb, screen=menu, count=3}
				Answers: LevelStart {levelName=L1}
				Crashlytics: setString level_start=L1
				FirebaseAnalytics: level_start {level=L1}
				Answers: LevelEnd {levelName=L1, score=7, success=true}
				Crashlytics: setString level_end=L1
				FirebaseAnalytics: level_end {level=L1, score=7, success=true}
				Answers: Track {k=a, p=b, c=c, o=d, f=e, g=f, s=g, co=3, oppId=null}
				Crashlytics: log 1 GuessUp: win;a;b;c;d;e;f;g;3;null
				Answers: inst {source=fb, medium=, term=, content=, campaign=}
				FirebaseAnalytics: inst {campaign=, content=, medium=, source=fb, term=}
				Answers: SyncStartUser {hasRefId=true}
				FirebaseAnalytics: SyncStartUser {hasRefId=true}
				Answers: SyncEndUser {hasRefId=false, action=merge, success=true}
				FirebaseAnalytics: SyncEndUser {action=merge, hasRefId=false, success=true}
				Answers: RefIdMissing {level=3, online=true, ping=true}
				FirebaseAnalytics: RefIdMissing {level=3, online=true, ping=true}
				Answers: ev {status=ok, buildNum=1}
				Cocos2dxJSBridge: trackObj.processNativeTracking("crash:nm:why:v2::::1:")
				Answers: crash {name=nm, reason=why, version=v2}
				Answers: alarm_error {type=e1}
				Answers: alarm {type=a1}
				Answers: alarm_daily {type=r}
				Answers: alarm_sent_daily {type=ty, name=nx, graphic=img}
				Answers: alarm_not_sent_daily {type=nx, reason=late}
				Answers: BannerAds {status=s1}
				Answers: interstitialAds {status=s2}
				Answers: videoAds {status=s3}
				Answers: offerwallAds {status=s4, offerwallType=tj}
				""", logs("Answers", "FirebaseAnalytics", "Crashlytics", "Tapjoy", "Cocos2dxJSBridge"));
	}

	// installEvent and triggerAdjustCustomEvent queue their Adjust event once per refId, flagged in GamePrefs; triggerAdjustEvent every time
	@Test
	public void adjustEventsFireOncePerRefId() {
		Context app = TestSupport.startApp();
		Analytics.installEvent("42");
		Analytics.installEvent("42");
		// No evty partner parameter is expected for this event, so opt returns null and the queue
		// entry reads "pgz15u:42:null".
		Analytics.triggerAdjustCustomEvent("42", "pgz15u");
		Analytics.triggerAdjustCustomEvent("42", "pgz15u");
		Analytics.installEvent("43");
		// Only one elc5i5 entry is expected for refId 42, and it adds the elc5i5_42 flag.
		Analytics.incentLevelComplete("42");
		Analytics.incentLevelComplete("42");
		// This event sets no flag: both calls are expected in the queue, and no abc123 key appears
		// in the preferences.
		Analytics.triggerAdjustEvent("7", "abc123");
		Analytics.triggerAdjustEvent("7", "abc123");
		List<String> expected = List.of("pgz15u:42:install", "pgz15u:42:null", "pgz15u:43:logout", "elc5i5:42:null", "abc123:7:null", "abc123:7:null");
		// The queue fills off the test thread, so the test waits for the expected list first and
		// then asserts, which gives a readable difference if the wait ran out.
		TestSupport.await(() -> adjustQueue().equals(expected));
		assertEquals(expected, adjustQueue());
		// The TreeMap sorts the keys, so toString gives a fixed order whatever order the
		// preferences map returns.
		assertEquals("{elc5i5_42=true, install_42=true, install_43=true, pgz15u_42=true}",
				new TreeMap<>(app.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE).getAll()).toString());
	}

	/** The events in the queue of the Adjust instance that the start set going, as "token:refid:evty". */
	private static List<String> adjustQueue() {
		List<String> out = new ArrayList<>();
		try {
			// The chain goes from the default instance's activityHandler field to that handler's
			// packageHandler field.
			Object handler = field(field(Adjust.getDefaultInstance(), "activityHandler"), "packageHandler");
			// The loop iterates over a copy, so it never walks the live list while the SDK thread
			// may be adding to it.
			for (Object p : new ArrayList<>((List<?>) field(handler, "packageQueue"))) {
				Map<String, String> event = ((ActivityPackage) p).getParameters();
				// Packages without an event token are skipped, so only event packages appear in
				// the result.
				if (!event.containsKey("event_token")) continue;
				JSONObject partner = new JSONObject(event.get("partner_params"));
				// get throws a JSONException when refid is missing, while opt returns null for a
				// missing evty, which concatenates as "null".
				out.add(event.get("event_token") + ":" + partner.get("refid") + ":" + partner.opt("evty"));
			}
		} catch (ReflectiveOperationException | JSONException | RuntimeException e) {
			// The failure is added to the list, so await keeps polling and the final assertEquals
			// shows the exception text instead of the test ending early.
			out.add(e.toString());
		}
		return out;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The log lines of the given tags, in order, one "tag: message" a line. */
	private static String logs(String... tags) {
		StringBuilder out = new StringBuilder();
		// Entries keep their logged order, and each one ends with '\n', so a non-empty result
		// always ends with a newline.
		for (ShadowLog.LogItem i : ShadowLog.getLogs()) if (Arrays.asList(tags).contains(i.tag)) out.append(i.tag).append(": ").append(i.msg).append('\n');
		return out.toString();
	}
}
