// Stand-in for the IronSource SDK (ad service, not rebuilt): offerwall events.
package com.ironsource.mediationsdk.c;

import com.ironsource.mediationsdk.logger.b;

public interface m {
    void onOfferwallAvailable(boolean available);

    void onOfferwallOpened();

    void onOfferwallShowFailed(b error);

    /** Returns true when the credits were taken. */
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOfferwallCreditsFailed(b error);

    void onOfferwallClosed();
}
