// Stand-in for the IronSource SDK (ad service, not rebuilt): interstitial events.
package com.ironsource.mediationsdk.c;

import com.ironsource.mediationsdk.logger.b;

public interface h {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(b error);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(b error);

    void onInterstitialAdClicked();
}
