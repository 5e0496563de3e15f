package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** IronSource rewarded video, interstitial and offerwall; Tapjoy placements and cash. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static final String GRANT = "adsObj.grantVideoReward(\"{}\")";

	private static String track(String what) {
		return "trackObj.processNativeTracking(\"ad_tracking:" + what + ":true:ironsource:";
	}

	/** The ad scripts sent to JS (rewards and ad tracking), in order. */
	private static List<String> adJs() {
		List<String> out = new ArrayList<>();
		for (String s : TestSupport.js()) {
			if (s.equals(GRANT) || s.contains("ad_tracking:")) out.add(s);
		}
		return out;
	}

	// JS asks for a video; it is shown, tracked, and rewarded once on the rewarded callback.
	@Test
	public void videoFromJsIsTrackedAndRewardedOnce() {
		TestSupport.startApp();
		Util.showVideoWithPlacementId("hint", "p7");
		TestSupport.idle();
		assertEquals(Arrays.asList(track("w2e:show:hint") + "p7::\")", GRANT,
				track("w2e:closed:hint") + "p7::\")"), adJs());
	}

	// For spinner and oos the reward waits for the close, once; a close without a reward
	// (video left early) grants nothing, even after an earlier rewarded video; a failed show is tracked.
	@Test
	public void spinnerAndOosRewardOnCloseOnlyAfterReward() {
		TestSupport.startApp();
		assertTrue(SupersonicContent.showVideo("spinner", "3"));
		TestSupport.idle();
		assertEquals(Arrays.asList(track("w2e:show:spinner") + "3::\")",
				track("w2e:closed:spinner") + "3::\")", GRANT), adJs());

		ShadowLog.clear();
		assertTrue(SupersonicContent.showVideo("oos", "4"));
		SupersonicContent.supersonicContent.onRewardedVideoAdClosed();
		SupersonicContent.supersonicContent.onRewardedVideoAdShowFailed(new IronSourceError("no fill"));
		assertEquals(Arrays.asList(track("w2e:closed:oos") + "4::\")", track("w2e:fail:oos") + "4::\")"), adJs());
	}

	// Interstitial and offerwall events report Ads.screen/puzzleInfo; offerwall close
	// resumes the music, credits send the running total.
	@Test
	public void interstitialAndOfferwallTrackAdsScreen() {
		TestSupport.startApp();
		SupersonicContent.screenName = "hint";
		Ads.screen = "shop";
		Ads.puzzleInfo = "9";
		SupersonicContent ads = SupersonicContent.supersonicContent;
		ads.onInterstitialAdClicked();
		ads.onInterstitialAdShowFailed(new IronSourceError("x"));
		ads.onInterstitialAdClosed();
		assertTrue(SupersonicContent.isVideoAvailable());
		assertTrue(SupersonicContent.isOfferwallAvailable());
		ads.showOfferwall();
		TestSupport.idle();
		assertTrue(ads.onOfferwallAdCredited(5, 40, true));
		assertEquals(Arrays.asList(track("interstitial:click:shop") + "9::\")",
				track("interstitial:fail:shop") + "9::\")", track("interstitial:closed:shop") + "9::\")",
				track("offerwall:close:shop") + "9::\")"), adJs());
		List<String> js = TestSupport.js();
		assertEquals("utilObj.resumeMusic(\"{}\")", js.get(js.size() - 2));
		assertEquals("adsObj.updateIronsourceCash(\"40\")", js.get(js.size() - 1));
	}

	// A Tapjoy placement is requested once per name, gets ready, is shown and re-requested
	// after dismissal; the balance reaches JS.
	@Test
	public void tapjoyPlacementShowsAndReportsCash() {
		AppActivity app = TestSupport.startApp();
		TapjoyContent content = TapjoyContent.get(app, "store_offers");
		TestSupport.idle();
		assertTrue(content.isContentReady());
		assertEquals("adsObj.updateTapjoyCash(\"0\")", TestSupport.lastJs("adsObj.updateTapjoyCash"));

		assertSame(content, TapjoyContent.get(app, "store_offers"));

		ShadowLog.clear();
		content.showContent();
		assertFalse(content.isContentReady());
		TestSupport.idle();
		assertTrue(content.isContentReady());
		assertEquals("adsObj.updateTapjoyCash(\"0\")", TestSupport.lastJs("adsObj.updateTapjoyCash"));
	}
}
