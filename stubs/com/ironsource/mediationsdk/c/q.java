// Stand-in for the IronSource SDK (ad service, not rebuilt): rewarded video events.
package com.ironsource.mediationsdk.c;

import com.ironsource.mediationsdk.logger.b;
import com.ironsource.mediationsdk.model.k;

public interface q {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded(k placement);

    void onRewardedVideoAdClicked(k placement);

    void onRewardedVideoAdShowFailed(b error);
}
