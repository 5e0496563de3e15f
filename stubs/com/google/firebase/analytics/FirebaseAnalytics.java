// Stand-in for Firebase Analytics (Google Play services, not rebuilt here): writes each event and its parameters to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Logs `name {key=value, ...}` with the keys sorted. */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) for (String k : params.keySet()) values.put(k, params.get(k));
        // Only writes to the log here, unlike Firebase, which queues the event for upload to
        // Google Analytics.
        Log.i(TAG, name + " " + values);
    }

    /**
     * Only logged here; Firebase also attaches the ID to later events.
     */
    public void setUserId(String id) { Log.i(TAG, "setUserId " + id); }

    public static class Event {
        public static final String APP_OPEN = "app_open", VIEW_ITEM = "view_item", ECOMMERCE_PURCHASE = "ecommerce_purchase",
                BEGIN_CHECKOUT = "begin_checkout", SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency", LOGIN = "login",
                LEVEL_START = "level_start", LEVEL_END = "level_end";
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name", VALUE = "value", CURRENCY = "currency", TRANSACTION_ID = "transaction_id",
                VIRTUAL_CURRENCY_NAME = "virtual_currency_name", LEVEL = "level", SCORE = "score", SUCCESS = "success";
    }
}
