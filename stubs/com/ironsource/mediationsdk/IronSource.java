// Stand-in for the IronSource SDK (ad service, not rebuilt): rewarded video, interstitial and offerwall.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Videos and the offerwall are always available and play to the end at once; events arrive later,
 * on the main looper, at the listener set when they run. No offerwall credit is ever earned.
 */
public class IronSource {
    private static final String TAG = "IronSource";
    private static RewardedVideoListener rewardedListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /** Always true. */
    public static boolean isRewardedVideoAvailable() {
        return true;
    }

    /** Plays a rewarded video: opened, started, ended, rewarded, closed. */
    public static void showRewardedVideo() {
        post(() -> {
            RewardedVideoListener listener = rewardedListener;
            if (listener == null)
                return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", 1));
            listener.onRewardedVideoAdClosed();
        });
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity);
    }

    /** Loads an interstitial: ready. */
    public static void loadInterstitial() {
        post(() -> {
            if (interstitialListener != null)
                interstitialListener.onInterstitialAdReady();
        });
    }

    /** Shows the offerwall: opened, closed. */
    public static void showOfferwall() {
        post(() -> {
            OfferwallListener listener = offerwallListener;
            if (listener == null)
                return;
            listener.onOfferwallOpened();
            listener.onOfferwallClosed();
        });
    }

    /** Always true. */
    public static boolean isOfferwallAvailable() {
        return true;
    }

    /** None are ever earned, so nothing arrives. */
    public static void getOfferwallCredits() {
        Log.d(TAG, "offerwall credits asked: none earned");
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
