package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing and contact, as the JS side calls them. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private AppActivity app;
	private Intent last;

	private Intent next() {
		TestSupport.idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void install(String pkg) {
		Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(i, new ResolveInfo());
	}

	/** The started intent (unwrapped from a chooser) as "action data package type text". */
	private String started() {
		Intent i = next();
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		last = i;
		return i.getAction().substring(22) + " " + i.getData() + " " + i.getPackage() + " " + i.getType() + " " + i.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void assertTracked(String msg) {
		assertTrue(TestSupport.js().toString(), TestSupport.js().contains("trackObj.processNativeTracking(\"" + msg + "\")"));
	}

	// With the apps installed, each app share starts a send to that app, and invites are tracked.
	@Test
	public void sharesToInstalledApps() {
		app = TestSupport.startApp();
		for (String p : "com.twitter.android com.whatsapp com.google.android.apps.plus com.facebook.orca".split(" ")) install(p);
		assertTrue(Util.levelUpShareTwtr("t2"));
		assertEquals("SEND null com.twitter.android text/plain t2", started());
		assertTrue(Util.shareTwtr("t3"));
		assertEquals("SEND null com.twitter.android text/plain t3", started());
		assertTracked("free_cash:invite:twitter:::::1:");
		assertTrue(Util.shareOnWhatsapp("t4"));
		assertEquals("SEND null com.whatsapp text/plain t4", started());
		assertTracked("free_cash:invite:whatsapp:::::1:");
		assertTrue(Util.shareOnGooglePlus("t5"));
		assertEquals("SEND null com.google.android.apps.plus text/plain t5", started());
		assertTrue(Util.shareOnMessenger("t6"));
		assertEquals("SEND null com.facebook.orca text/plain t6", started());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// An app not installed starts nothing, shows its not_installed text and is tracked.
	@Test
	public void missingAppsShowNotInstalled() {
		app = TestSupport.startApp();
		assertFalse(Util.levelUpShareTwtr("t"));
		assertToast("Twitter is not installed.");
		assertTracked("levelup:invite:twtr:not_installed::::0:");
		assertFalse(Util.shareOnWhatsapp("t"));
		assertToast("WhatsApp is not installed.");
		assertTracked("free_cash:invite:whatsapp:not_installed::::0:");
		assertFalse(Util.shareOnGooglePlus("t"));
		assertToast("Google+ is not installed.");
		assertFalse(Util.shareOnMessenger("t"));
		assertToast("Messenger is not installed.");
		assertFalse(Util.shareTwtr("t"));
		assertToast("Twitter is not installed.");
		assertTracked("free_cash:invite:twitter:not_installed::::0:");
	}

	private void assertToast(String text) {
		assertNull(next());
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	// SMS, share sheets, mail, urls and other games open the right screens.
	@Test
	public void smsChoosersMailUrlAndGames() {
		app = TestSupport.startApp();
		assertTrue(Util.shareOnSms("hi"));
		assertEquals("VIEW sms: null null hi hi", started() + " " + last.getStringExtra("sms_body"));
		assertTracked("free_cash:invite:sms:::::1:");
		Util.shareAnywhere("a");
		assertEquals("SEND null null text/plain a", started());
		assertTracked("free_cash:invite:others:::::1:");
		Util.shareTextAnywhere("b");
		assertEquals("SEND null null text/plain b", started());
		assertTrue(Util.shareOnMail("m"));
		assertEquals("SENDTO mailto: null null m", started());
		Util.openUrl("https://x.example/p");
		assertEquals("VIEW https://x.example/p null null null", started());
		ComponentName game = new ComponentName("com.other.game", "com.other.game.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, f);
		assertTrue(Util.openGame("com.other.game"));
		assertEquals(game, next().getComponent());
	}

	// contactUs mails support with the user, device and game record (puzzles solved, payer).
	@Test
	public void contactUsMailsGameInfo() {
		app = TestSupport.startApp();
		Cocos2dxLocalStorage.setItem("guessup_game.json", "{\"puzCompleted\":42,\"isPayer\":true}");
		Util.contactUs("u7", "stuck", "log.txt");
		assertEquals("SENDTO mailto: null null UserId: u7, Version: 1.0, GameId: 12\nDeviceId: " + Util.getDeviceId() + ",AdvID: ,OS:"
				+ Build.VERSION.RELEASE + ", Language:" + Locale.getDefault().getDisplayLanguage() + ", Country:, Internet: true, Issue: stuck\n"
				+ ", Puzzle Solved: 42, PNP: true-----------------------\nPlease write below this line\n-----------------------\n", started());
		assertEquals("GuessUp Android v1.0 - log.txt", last.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[]{"support@gamestudio.example"}, last.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
