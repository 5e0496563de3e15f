// Stand-in for the IronSource SDK (ad service, not rebuilt): rewarded video, interstitial and offerwall.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.c.h;
import com.ironsource.mediationsdk.c.m;
import com.ironsource.mediationsdk.c.q;
import com.ironsource.mediationsdk.model.k;

/**
 * Videos and the offerwall are always available and play to the end at once; events arrive later,
 * on the main looper, at the listener set when they run. No offerwall credit is ever earned.
 */
public class IronSource {
    private static final String TAG = "IronSource";
    private static q rewardedListener;
    private static h interstitialListener;
    private static m offerwallListener;

    /** Sets the rewarded video listener. */
    public static void a(q listener) {
        rewardedListener = listener;
    }

    /** Sets the interstitial listener. */
    public static void a(h listener) {
        interstitialListener = listener;
    }

    /** Sets the offerwall listener. */
    public static void a(m listener) {
        offerwallListener = listener;
    }

    /** Whether a rewarded video is available: always. */
    public static boolean b() {
        return true;
    }

    /** Plays a rewarded video: opened, started, ended, rewarded, closed. */
    public static void a() {
        post(() -> {
            q listener = rewardedListener;
            if (listener == null)
                return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new k("DefaultRewardedVideo", 1));
            listener.onRewardedVideoAdClosed();
        });
    }

    /** Activity resumed. */
    public static void a(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }

    /** Activity paused. */
    public static void b(Activity activity) {
        Log.d(TAG, "pause " + activity);
    }

    /** Loads an interstitial: ready. */
    public static void c() {
        post(() -> {
            if (interstitialListener != null)
                interstitialListener.onInterstitialAdReady();
        });
    }

    /** Shows the offerwall: opened, closed. */
    public static void f() {
        post(() -> {
            m listener = offerwallListener;
            if (listener == null)
                return;
            listener.onOfferwallOpened();
            listener.onOfferwallClosed();
        });
    }

    /** Whether the offerwall is available: always. */
    public static boolean g() {
        return true;
    }

    /** Asks for offerwall credits; none are ever earned, so nothing arrives. */
    public static void h() {
        Log.d(TAG, "offerwall credits asked: none earned");
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
