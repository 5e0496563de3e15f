// Stand-in for the Crashlytics crash reporter (not served by any registry): writes what it receives to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;
    private final Core core = new Core();

    public Crashlytics() { instance = this; }

    public static synchronized Crashlytics getInstance() {
        if (instance == null) instance = new Crashlytics();
        return instance;
    }

    public Core getCore() { return core; }

    public static void logException(Throwable t) { Log.i(TAG, "logException " + t, t); }

    public static void setString(String key, String value) { Log.i(TAG, "setString " + key + "=" + value); }

    public static class Core {
        public void log(int priority, String tag, String msg) { Log.i(TAG, "log " + priority + " " + tag + ": " + msg); }
    }
}
