/*
 * Connects the IronSource ad SDK to the game. One instance listens for rewarded video,
 * interstitial and offerwall events; those callbacks log tracking counters and push results to the
 * JavaScript layer through Util.sendJSCallBack. get() must run before the static helpers, because
 * setupMediationAgent registers the shared static instance. showVideo stores the screen name and
 * puzzle info in static fields that the later video callbacks read. It also clears
 * completelyWatchedVideo, so a reward from an earlier video does not carry over. The activity's
 * resume and pause events are passed on through onResumeSupersonic and onPauseSupersonic.
 */
package in.mellavo.guessup_emoji_amzn;

import android.app.Activity;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONObject;

public class SupersonicContent implements InterstitialListener, OfferwallListener, RewardedVideoListener {

	/**
	 * Shared instance handed to IronSource as the listener for all three ad types; each get() call
	 * replaces it.
	 */
	static SupersonicContent supersonicContent;
	/**
	 * Set by showVideo and read by the rewarded-video callbacks for tracking and reward routing.
	 * Because the field is static, a second showVideo before the first video's callbacks arrive
	 * overwrites it.
	 */
	public static String screenName = "";
	/**
	 * True once IronSource reports the reward for the current video. onRewardedVideoAdClosed uses
	 * it to decide whether the spinner and oos screens get their reward.
	 */
	public static boolean completelyWatchedVideo = false;
	
	public static String puzzleInfo = "";
	
	private String TRACK_CLASS = "SupersonicContent";
	private String lastPlacementName;
	private String mUserId;
	/**
	 * Used only to pass lifecycle events on to IronSource.
	 */
	private Activity activity;
	/**
	 * Builds a fresh instance on every call and makes it the shared listener, so the listeners
	 * registered by an earlier call are replaced.
	 */
	public static SupersonicContent get(Activity activity) {
		supersonicContent = new SupersonicContent();
		supersonicContent.activity = activity;
		
		setupMediationAgent();
		return supersonicContent;
	}
	
	/**
	 * Registers the static supersonicContent, so that field must already be set. get() assigns it
	 * first for this reason.
	 */
	public static void setupMediationAgent() {
		
		IronSource.setRewardedVideoListener(supersonicContent);
		IronSource.setInterstitialListener(supersonicContent);
		IronSource.setOfferwallListener(supersonicContent);
		// Asks for the current offerwall balance as soon as the listeners are in place.
		IronSource.getOfferwallCredits();
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true); 
		
	}
	
	public static boolean isVideoAvailable() {
		Log.d("GuessUp", "checking video availability");
		
		return IronSource.isRewardedVideoAvailable();
	}
	
	/**
	 * When no video is available it returns false without showing anything. The stored screen and
	 * puzzle info are still updated, so later callbacks report the new screen.
	 */
	public static boolean showVideo(String screen, String puzzleInfo) {
		Log.d("GuessUp", "showing video");
		screenName = screen;
		SupersonicContent.puzzleInfo = puzzleInfo;
		completelyWatchedVideo = false;
		if (isVideoAvailable()) {
			Analytics.sendReport("Showing rewarded video");
			Log.i("GuessUp","Showing rewarded video");
			IronSource.showRewardedVideo();
			return true;
		}
		return false;
	}
	
	public void onResumeSupersonic() {
		IronSource.onResume(activity);
	}
	public void onPauseSupersonic() {
		
		IronSource.onPause(activity);
	}
	
	@Override
	public void onRewardedVideoAdOpened() {
		Log.d("GuessUp", "Video add details" + screenName + puzzleInfo);
		
		Track.trackCounter("ad_tracking", "w2e", "show", screenName , "" + Util.isOnline(), "ironsource", puzzleInfo, "", "");

	}
	@Override
	public void onRewardedVideoAdClosed() {

		Track.trackCounter("ad_tracking", "w2e", "closed", screenName , "" + Util.isOnline(), "ironsource", puzzleInfo, "", "");
		// spinner and out-of-stock screens grant the reward only once the video is closed
		if ((screenName.equals("spinner") || screenName.equals("oos")) && completelyWatchedVideo) {
			JSONObject d = new JSONObject();
    		Util.sendJSCallBack("adsObj.grantVideoReward", d.toString());
		} 
		
	}
	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
	}
	@Override
	public void onRewardedVideoAdStarted() {
		
		
	}
	@Override
	public void onRewardedVideoAdEnded() {
		Log.d("GuessUp", "Video has ended");
		
	}
	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		Log.d("GuessUp", "screen name = " + screenName);
		completelyWatchedVideo = true;
		
		// Screens other than spinner and oos are rewarded here as soon as the reward arrives. For
		// those two the grant waits for onRewardedVideoAdClosed, which checks the flag set above.
		// So any other screen is granted now, while "spinner" is granted only on close.
		if (!(screenName.equals("spinner") || screenName.equals("oos"))) {
		
			JSONObject d = new JSONObject();
    		Util.sendJSCallBack("adsObj.grantVideoReward", d.toString());
		}
		
	}
	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		
	}
	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError error) {

		// Only logs and tracks the failure; completelyWatchedVideo stays false, so no reward is
		// sent.
		Log.d("GuessUp", "Video add failed " + error.toString());
		
		Track.trackCounter("ad_tracking", "w2e", "fail", screenName , "" + Util.isOnline(), "ironsource", puzzleInfo, "", "");
		
	}
	
	
	/*------------------INTERSTITIAL CALLBACK*/
	
	@Override
	public void onInterstitialAdReady() {
		Log.d("GuessUp", "Interstitial Ready");
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError error) {
		
		// Starts another load straight after a failed one, so an interstitial can be ready for the
		// next show.
		IronSource.loadInterstitial();
	}

	@Override
	public void onInterstitialAdOpened() {
		
		
	}

	@Override
	public void onInterstitialAdClosed() {
		// Loads the next interstitial as soon as one closes. The tracking here uses Ads.screen and
		// Ads.puzzleInfo, not this class's video fields.
		IronSource.loadInterstitial();
		
		Track.trackCounter("ad_tracking", "interstitial", "closed", Ads.screen , "" + Util.isOnline(), "ironsource", Ads.puzzleInfo, "", "");
		
	}

	@Override
	public void onInterstitialAdShowSucceeded() {
		
		
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError error) {
		Track.trackCounter("ad_tracking", "interstitial", "fail", Ads.screen , "" + Util.isOnline(), "ironsource", Ads.puzzleInfo, "", "");
	}

	@Override
	public void onInterstitialAdClicked() {
		
		Track.trackCounter("ad_tracking", "interstitial", "click", Ads.screen , "" + Util.isOnline(), "ironsource", Ads.puzzleInfo, "", "");
		
		
	}
	
	/*-----------------OFFERWALL CALLBACK*/

	@Override
	public void onOfferwallAvailable(boolean available) {
		
	}

	@Override
	public void onOfferwallOpened() {
		// Refreshes the offerwall balance whenever the wall opens.
		IronSource.getOfferwallCredits();
		Log.d("GuessUp", "Opened offer");
		
	}

	@Override
	public void onOfferwallShowFailed(IronSourceError error) {
		IronSource.getOfferwallCredits();
		Track.trackCounter("ad_tracking", "offerwall", "fail", Ads.screen , "" + Util.isOnline(), "ironsource", Ads.puzzleInfo, "", "");
	}

	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

		Log.d("Credits for offerwall", totalCredits + " " + credits + " " + totalCreditsFlag);
		
		// Sends the totalCredits value rather than the per-event credits, so the JS side receives
		// the full balance each time.
		Util.sendJSCallBack("adsObj.updateIronsourceCash", totalCredits + "");
		
		return true;
	}

	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError error) {
		
	}

	@Override
	public void onOfferwallClosed() {
		Track.trackCounter("ad_tracking", "offerwall", "close", Ads.screen , "" + Util.isOnline(), "ironsource", Ads.puzzleInfo, "", "");
		// Tells the JS side to resume music once the offerwall is closed.
		Util.sendJSCallBack("utilObj.resumeMusic", (new JSONObject()).toString());
	}

	public void showOfferwall() {
		IronSource.showOfferwall();
	}
	
	public static boolean isOfferwallAvailable() {
		return IronSource.isOfferwallAvailable();
	}
	
}
