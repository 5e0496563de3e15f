// Stand-in for the Tapjoy SDK (ad service, not rebuilt): currency balance and purchase tracking.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tapjoy {
    static final String TAG = "Tapjoy";
    /** The currency name given with every balance. */
    public static final String CURRENCY_NAME = "coins";

    /** Later, on the main looper: a balance of 0, since no offer is ever completed here. */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, 0));
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        Log.d(TAG, "trackPurchase " + productId + " " + price + " " + currencyCode + " campaign " + campaignId);
    }
}
