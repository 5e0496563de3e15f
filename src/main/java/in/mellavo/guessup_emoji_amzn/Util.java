/*
 * Static helpers that the Java side of a Cocos2d-x game uses for device facts, connectivity
 * checks, share and email intents, notification alarms and downloading files into app-private
 * storage. Every helper reads the process-wide activity and context. setActivity or setContext
 * must run first, and the helpers that need an Activity return a default while it is null.
 * Connectivity and host-reachability answers are cached for 5 and 30 seconds in shared timestamps.
 * Downloaded files are tracked in an in-memory JSON map that getFileList builds and that saves and
 * deletes keep current; the map is mirrored to Cocos2d-x local storage under one key. Results go
 * back to script code as evaluated JavaScript calls, which are dropped until initJSComplete has
 * been called.
 */
package in.mellavo.guessup_emoji_amzn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.IronSource;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {   // Contains utility functions

    /**
     * Set only by setActivity. Toasts, intents, screen metrics and the ringer check need it, and
     * most of them log and return a default while it is null.
     */
    private static Activity activity = null;
    /**
     * Set by setActivity or setContext. File, alarm, connectivity, package and advertising-ID
     * calls read it, so setContext alone serves those but leaves activity null.
     */
    private static Context context = null;
    /**
     * Time in whole seconds, from getCurrentTimestamp, of the last host check that was started.
     * Because it starts at 0, the first isPingWorking call made with connectivity starts a check.
     */
    private static long lastPingCheck = 0;
    /**
     * Shared reachability flag that isPingWorking returns. It starts true, and isPingWorking sets
     * it false whenever hasNetworkConnectivity reports no network.
     */
    static boolean isPingWorking = true;
    /**
     * Time in seconds of the last real connectivity query. Calls made within 5 seconds of it get
     * userIsNetworkConnected back unchanged.
     */
    private static long lastNetworkCheck = 0;
    private static boolean userIsNetworkConnected = true;
    /**
     * Map from file name to true, null until getFileList first builds it. While it is null,
     * fileExists asks the file system, and saves and deletes record nothing.
     */
    private static JSONObject filesStored = null;
    /**
     * Time in milliseconds of the last write of filesStored to local storage. updateFileListFile
     * uses it to allow at most one write per 5000 ms.
     */
    private static long fileListUpdateTime = 0;
    /**
     * Gate for the private sendJSCallBack. Until initJSComplete() sets it, callback strings are
     * discarded, not queued.
     */
    public static boolean initJSComplete = false;
    static String appIndexingInfo = "";

    /**
     * Upper bound on the number of downloads that one downloadImages call may start.
     */
    static int maxAtOneTime = 21;

    static boolean downloadImageInProgress = false;
    /**
     * lastDownloadTime is in milliseconds. lastDownloadCount is how many downloads the previous
     * downloadImages run started, not how many finished.
     */
    static long lastDownloadTime = 0;
    static int lastDownloadCount = 0;

    static boolean check = false;


    /**
     * Called once the script side is ready. From then on, sendJSCallBack delivers evaluated calls
     * to the GL view's event queue.
     */
    public static void initJSComplete() {
        initJSComplete = true;
    }

    /**
     * Stores the same object as both activity and context, so this single call makes every helper
     * usable.
     */
    public static void setActivity(Activity a) {
        activity = a;
        context = a;
    }

    public static void setContext(Context context) {
        Util.context = context;
    }

    /**
     * Returns the platform's Settings.Secure.ANDROID_ID for this device, or an empty string while
     * no context has been set.
     */
    public static String getDeviceId() {
        String out = "";
        if (context == null) {
            Log.i("GuessUp", "Context not set in getDeviceId");
            return out;
        }
        out = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return out;
    }

    /**
     * Reads the versionCode of this app's own package. A result of 0 means either no context or a
     * failed lookup, and callers cannot tell which.
     */
    public static int getVersionCode() {
        int out = 0;
        if (context == null) {
            Log.i("GuessUp", "Context not set in getVersionCode");
            return out;
        }
        try {
            out = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            out = 0;
        }
        return out;
    }

    public static String getOsVersion() {
        String out = Build.VERSION.RELEASE;
        return out;
    }

    public static int getOsCode() {
        int out = Build.VERSION.SDK_INT;
        return out;
    }

    /**
     * Reads the default display's metrics in pixels. Returns 0 while no activity is set.
     */
    public static int getDeviceWidth() {
        int out = 0;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in getDeviceWidth");
            return out;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        out = dm.widthPixels;
        return out;
    }

    /**
     * Same lookup as getDeviceWidth, taking heightPixels instead.
     */
    public static int getDeviceHeight() {
        int out = 0;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in getDeviceHeight");
            return out;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        out = dm.heightPixels;
        return out;
    }

    /**
     * Returns the SIM country ISO code from TelephonyManager. Any exception is reported to
     * Crashlytics and yields an empty string.
     */
    public static String getCountry() {
        String out = "";
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in getCountry");
            return out;
        }
        try {
            TelephonyManager tm = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            out = tm.getSimCountryIso();
        } catch (Exception e) {
            Crashlytics.logException(e);
            out = "";
        }
        return out;
    }

    public static String getDeviceModel() {
        String out = Build.MODEL;
        return out;
    }

    public static String getCpuArch() {
        // Build.CPU_ABI reports the primary ABI string only.
        String out = Build.CPU_ABI;
        return out;
    }

    /**
     * Answers from the cached userIsNetworkConnected when the last real check is under 5 seconds
     * old. Otherwise it queries ConnectivityManager and refreshes both the cache and the
     * timestamp. Example: a check at second 100 makes calls at seconds 101 to 104 reuse its
     * answer, and the call at 105 queries again.
     */
    public static boolean hasNetworkConnectivity() {
        long currentTimestamp = getCurrentTimestamp();
        // check only after 5 second gap
        if (currentTimestamp - lastNetworkCheck < 5) {
            return userIsNetworkConnected;
        }
        // Without a context this returns false without stamping lastNetworkCheck, so the next call
        // tries again instead of caching the failure.
        if (context == null) {
            Log.i("GuessUp", "Context not set in hasNetworkConnectivity");
            return false;
        }
        lastNetworkCheck = currentTimestamp;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // Only the presence of an active network is checked; its isConnected() state is not read.
        if (activeNetworkInfo == null) {
            userIsNetworkConnected = false;
        } else {
            userIsNetworkConnected = true;
        }
        return userIsNetworkConnected;
    }

    // Checks if a dir exists and creates one if it does not
    public static String checkAndCreateDir(String targetPath) {
        // mkdir creates only the last path element, so it creates nothing when the parent is
        // absent. Its result is ignored, and the input path is returned either way.
        File f = new File(targetPath);
        if (!f.isDirectory()) {
            f.mkdir();
        }
        return targetPath;
    }

    /**
     * Returns the same cached answer as hasNetworkConnectivity.
     */
    public static boolean isOnline() {
        return hasNetworkConnectivity();
    }

    /**
     * True when Double.parseDouble accepts the string, which includes forms such as "1e3", "NaN",
     * "Infinity" and surrounding whitespace. For null, parseDouble throws NullPointerException,
     * which this catch does not cover.
     */
    public static boolean isNumeric(String str) {
        boolean out = false;
        try {
            double d = Double.parseDouble(str);
            out = true;
        } catch (NumberFormatException nfe) {
            out = false;
        }
        return out;
    }

    /**
     * Plain holder: the string is stored as given and returned by getAppIndexingInfo without
     * checks.
     */
    public static void setAppIndexingInfo(String str) {
        appIndexingInfo = str;
    }

    public static String getAppIndexingInfo() {
        return appIndexingInfo;
    }

    /**
     * Returns the shared isPingWorking flag as it stands. At most once per 30 seconds it also
     * starts a CheckHostAvailability task on a fixed host. Without connectivity it sets the flag
     * false and returns at once, leaving lastPingCheck alone.
     */
    public static boolean isPingWorking() {
        if (!hasNetworkConnectivity()) {
            isPingWorking = false;
            return isPingWorking;
        }
        long currentTimestamp = getCurrentTimestamp();
        // check only after a 30 second gap. Otherwise return the caches value
        // of isPingWorking
        if (currentTimestamp - lastPingCheck < 30) {
            return isPingWorking;
        }
        // The timestamp is stamped before the task starts, so calls in the next 30 seconds return
        // the flag without starting another task.
        lastPingCheck = currentTimestamp;
        // check ping in the background and save the flag
        new CheckHostAvailability().execute("ping.enginehost.example");
        return isPingWorking;
    }

    public static boolean didCrashOnLastLoad() {
        return false;
    }

    /**
     * Logs at info level under the app's usual tag.
     */
    public static void log(String str) {
        Log.i("GuessUp", str);
    }

    /**
     * Posts the toast to the UI thread, so callers on the GL thread or any other thread can use
     * it. The toast is short and centered.
     */
    public static void showMessage(final String msg) {
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in showMessage");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Lower bound inclusive, upper bound exclusive. Example: getRandomIntInRange(0, 60) gives 0 to
     * 59, because Math.random() stays below 1 and the cast truncates. With max equal to min, it
     * always returns min.
     */
    public static int getRandomIntInRange(int min, int max) {
        return (int) (Math.random() * (max - min)) + min;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimestamp() {
        // Whole seconds since the epoch, truncated. The network and ping caches compare these
        // values.
        return getCurrentTimestampMs() / 1000; // get current time in seconds
    }

    public static int getSystemUpTime() {
        // Seconds since boot, counting deep sleep, taken from elapsedRealtime and narrowed to int.
        return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    /**
     * Only the normal ringer mode counts as playable; silent and vibrate return false. Any other
     * mode value, or a failure such as a null activity, falls through to true.
     */
    public static boolean isSoundPlayable() {
        try {
            AudioManager audioManager = (AudioManager) activity
                    .getSystemService(Context.AUDIO_SERVICE);
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    return false;
                case AudioManager.RINGER_MODE_VIBRATE:
                    return false;
                case AudioManager.RINGER_MODE_NORMAL:
                    return true;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI offers only apps that handle email addresses, and the
     * chooser has no title. Returns true as soon as startActivity returns, without checking first
     * that any app can handle the intent.
     */
    public static boolean shareOnMail(String message) {
        boolean isIntentReady = false;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in contactUs");
            return isIntentReady;
        }

        Intent i = new Intent(Intent.ACTION_SENDTO);
        String userMessage = "";
        userMessage += message;

        i.putExtra(Intent.EXTRA_SUBJECT, "Let's go on a GuessUp!");
        i.putExtra(Intent.EXTRA_TEXT, userMessage);
        i.setData(Uri.parse("mailto:"));

        Intent chooser = Intent.createChooser(i, null);
        activity.startActivity(chooser);
        isIntentReady = true;
        return isIntentReady;
    }

    /**
     * Opens an email draft to the support address. The subject names the app, the version name and
     * filename. The body lists device and player details, followed by a marker where the user
     * writes.
     */
    public static void contactUs(String uid, String message, String filename) {
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in contactUs");
            return;
        }
        // Falls back to "0" when the version name cannot be read.
        String version = "0";
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "0";
        }

        // Game.get() is optional here. When it throws, the puzzle and payer fields are left out of
        // the body.
        Game g = null;
        try {
            g = Game.get();
        } catch (Exception e) { // if the game object is not created or there is
            // any exception we need to send from.
            g = null;
        }

        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)
                + " Android v" + version + " - " + filename);
        String userInfo = "";
        // The game id written into the body is the fixed number 12.
        userInfo += "UserId: " + uid + ", Version: " + version + ", GameId: "
                + 12 + '\n';
        userInfo += "DeviceId: " + Util.getDeviceId() + ",AdvID: "
                + Util.getAdvertiserId() + ",OS:" + Build.VERSION.RELEASE
                + ", Language:" + Locale.getDefault().getDisplayLanguage()
                + ", Country:";

        // Reads the SIM country directly from TelephonyManager, not through getCountry.
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        userInfo += tm.getSimCountryIso();

        userInfo += ", Internet: " + Util.isOnline();
        userInfo += ", Issue: " + message + '\n';
        // These two fields come after the newline that ends the issue text, so they open the
        // second body line with a leading comma.
        if (g != null) {
            userInfo += ", Puzzle Solved: " + g.getPuzCompleted();
            userInfo += ", PNP: " + g.getIsPayer();
        }

        userInfo += "-----------------------\n"
                + "Please write below this line\n"
                + "-----------------------\n";

        i.putExtra(Intent.EXTRA_TEXT, userInfo);

        // EXTRA_EMAIL fills the recipient field of the mail app the user picks.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "support@gamestudio.example"
        });
        Intent chooser = Intent.createChooser(i, null);
        activity.startActivity(chooser);
    }

    public static void closeApp() {
        // Ends the whole process with exit status 1.
        System.exit(1);
    }

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Subtracts a day before reading the day of year. On the first day of a year it therefore
     * returns 365 or 366, the last day of the previous year, rather than 0.
     */
    public static int getYesterdaysDayOfYear() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads the screen-size bucket from the configuration; normal and small screens return false.
     */
    public static boolean isTablet(Context context) {
        // Large or xlarge screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Samples the aggregate cpu line of /proc/stat twice, 360 ms apart, and returns the busy share
     * of the ticks in between as a fraction. Fields 1 to 8 except field 4, idle, count as busy.
     * Example: busy 1000 and idle 3000, then busy 1090 and idle 3270, give 90 / (4360 - 4000) =
     * 0.25. An IOException returns 0.
     */
    public static float readCpuUsage() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            // toks[0] is the "cpu" label, so the counters start at index 1.
            String[] toks = load.split(" +"); // Split on one or more spaces

            long idle1 = Long.parseLong(toks[4]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            Log.i("GuessUp", "CPU 1:" + cpu1 + ";" + idle1);
            try {
                // An interrupted sleep is ignored, and the second sample is taken early.
                Thread.sleep(360);
            } catch (Exception e) {
            }

            // Seeking back to 0 reads the file again, and /proc/stat reports current counters on
            // each read.
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" +");

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            Log.i("GuessUp", "CPU 2:" + cpu2 + ";" + idle2);

            return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Schedules a single broadcast to AlarmReceiver about 2 seconds from now with type 1, then
     * stores days and player in AlarmReceiver's static fields. It uses request code 1 and the same
     * target as the morning alarm of setupDailyAlarm, so the cancel below also clears that alarm.
     * The exact alarm is set only on API 19 and above; older versions only log.
     */
    public static void setupManualAlarm(int days, boolean player) {
        Log.i("GuessUp", "Setting up manual alarm: Days = " + days + " CurPlayer = " + player);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject json = new JSONObject();
        try {
            json.put("type", 1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("info", json.toString());
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code and target, so the receiver sees the newest type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis() + 2000, pendingIntent);
        } else {
            Log.i("GuessUp", "Error in Trigger notifs - API version too low for alarm:" + Build.VERSION.SDK_INT);
        }
        AlarmReceiver.testCurPlayer = player;
        AlarmReceiver.testDays = days;
    }

    /**
     * Registers two daily repeating broadcasts to AlarmReceiver: type 1 under request code 1 at
     * about 14:00, and type 2 under request code 2 at about 19:00, both at the same random minute.
     * Each alarm is cancelled before being set, so calling this again replaces the alarms rather
     * than adding more. setInexactRepeating lets the system shift delivery.
     */
    public static void setupDailyAlarm() {
        if (context == null) {
            Log.i("GuessUp", "Context not set in setupDailyAlarm");
            return;
        }
        Log.i("GuessUp", "Setting up daily alarm");
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject json = new JSONObject();
        try {
            json.put("type", 1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("info", json.toString());
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();

        // setup morning alarm
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // One minute value, 0 to 59, is shared by both alarms.
        int nextAlarmMins = getRandomIntInRange(0, 60);
        log("next alarm minutes:: " + nextAlarmMins);
        // A slot that has already passed today moves to tomorrow. Example: at 15:10 with minute
        // 23, the 14:23 alarm goes to tomorrow and the 19:23 alarm stays today. At 14:10 with
        // minute 23, both stay today.
        if ((currentHour == 14 && calendar.get(Calendar.MINUTE) >= nextAlarmMins)
                || (currentHour > 14)) {
            //trigger tomorrow
            calendar.add(Calendar.DATE, 1);
        }
        // HOUR 2 with PM and HOUR_OF_DAY 14 both describe 2 PM, so the calendar ends at 14:mm:00
        // of the chosen day.
        calendar.set(Calendar.HOUR, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, nextAlarmMins);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Log.i("GuessUp", "Setting up daily alarm in Android:" + calendar);

        // setup evening Alarm
        try {
            // The same JSON object, bundle and intent are reused with type 2. Request code 2 keeps
            // this pending intent apart from the first.
            json.put("type", 2);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        bundle.putString("info", json.toString());
        intent.putExtras(bundle);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A fresh calendar is needed because the first one was moved to the afternoon slot and
        // maybe to tomorrow. The day decision still uses currentHour, read before the first alarm
        // was set.
        calendar = Calendar.getInstance();
        if ((currentHour == 19 && calendar.get(Calendar.MINUTE) >= nextAlarmMins)
                || (currentHour > 19)) {
            //trigger tomorrow
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR, 7);
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, nextAlarmMins);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        alarmManager.cancel(pendingIntent2);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent2);
    }

    /**
     * One-shot broadcast mins minutes from now. id is both the type in the extras and the request
     * code, so a second call with the same id replaces the first, and ids 1 or 2 replace the daily
     * alarms. Example: setupAlarmAfter(90, 5) fires about an hour and a half later with type 5.
     * From API 19 on, set may deliver later than asked.
     */
    public static void setupAlarmAfter(int mins, int id) {
        if (context == null) {
            Log.i("GuessUp", "Context not set in setupAlarmAfter");
            return;
        }
        Log.i("GuessUp", "Setting up alarm after " + mins);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        JSONObject json = new JSONObject();
        try {
            json.put("type", id);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("info", json.toString());
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, mins);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Accepts exactly -1 to -4, the codes that getFailReason names.
     */
    public static boolean isErrorCode(int out) {
        boolean errorCode = false;
        if (out == -1 || out == -2 || out == -3 || out == -4) {
            errorCode = true;
        }
        return errorCode;
    }

    /**
     * Codes outside -2 to -4, as well as -1, map to "not_defined".
     */
    public static String getFailReason(int code) {
        String out = "not_defined";
        switch (code) {
            case -1:
                out = "not_defined";
                break;
            case -2:
                out = "no_fbconnect";
                break;
            case -3:
                out = "no_invitable";
                break;
            case -4:
                out = "no_image";
                break;
        }
        return out;
    }

    /**
     * Bytes received under this app's uid since boot, divided by 1024 to give kilobytes. Example:
     * 2048 bytes returns 2.0. TrafficStats.UNSUPPORTED, -1, comes out as about -0.001.
     */
    public static double getTotalDataUsage() {
        int uid = android.os.Process.myUid();
        double rxTotal = 0;
        double rxBytes = TrafficStats.getUidRxBytes(uid);
        rxTotal = (rxBytes / 1024);
        return rxTotal;
    }

    /**
     * Returns the advertising ID. Any exception thrown by the client leaves the result as an empty
     * string.
     */
    public static String getAdvertiserId() {
        String advId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                    .getAdvertisingIdInfo(context);
            advId = adInfo.getId();
        } catch (Exception ex) {
            // swallow exceptions
        }
        return advId;
    }

    /**
     * Maps codes 0 to 3 to error names; any other code returns an empty string.
     */
    public static String getAdmobBannerError(int code) {
        String out = "";
        switch (code) {
            case 0:
                out = "INTERNAL_ERROR";
                break;
            case 1:
                out = "INVALID_REQUEST";
                break;
            case 2:
                out = "NETWORK_ERROR";
                break;
            case 3:
                out = "NO_FILL";
                break;
        }
        return out;
    }

    /**
     * Logs the raw argument, then wraps it into a one-argument JavaScript call and hands that to
     * the private overload.
     */
    public static void sendJSCallBack(String function, String string) {
        Log.d("GuessUpcallback", string);
        sendJSCallBack(getEvalString(function, string));
    }

    /**
     * Escapes backslashes before quotes, so the backslashes added for quotes are not doubled.
     * Example: function f and text a"b\c give f("a\"b\\c").
     */
    private static String getEvalString(String function, String string) {
        return (function + "(\"" + string.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
    }

    /**
     * Before initJSComplete the call is dropped silently. Afterwards the evaluation is queued on
     * the GL surface view's event queue rather than run on the caller's thread.
     */
    private static void sendJSCallBack(final String msg) {
        if (initJSComplete) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d("GuessUp", "JS callback:" + msg);
                    Cocos2dxJavascriptJavaBridge.evalString(msg);
                }
            });
        }
    }

    /**
     * Walks every interface and returns the first non-loopback address whose raw form is 4 bytes,
     * that is IPv4; IPv6 addresses are skipped. Returns an empty string when none is found or on
     * SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress.getAddress().length == 4) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Crashlytics.logException(ex);
        }
        return "";
    }

    /**
     * The Wi-Fi address arrives as an int with the first octet in the lowest byte. Example:
     * 0x0100A8C0 prints as 192.168.0.1. Zero means no Wi-Fi address and falls back to
     * getLocalIpAddress; exceptions return an empty string.
     */
    public static String getIpAddress() {
        String out = "";
        try {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wm.getConnectionInfo().getIpAddress();
            if (ipAddress == 0) {
                out = getLocalIpAddress();
            } else {
                out = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                        (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                        (ipAddress >> 24 & 0xff));
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            out = "";
        }
        return out;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. A missing handler, a null activity
     * or a bad URL only prints a stack trace.
     */
    public static void openUrl(String url) {
        Uri uri;
        Intent intent;
        try {
            uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares text t through the package named below once User.get() succeeds. method is passed to
     * Track.trackCounter only when the package cannot be resolved, and a toast then tells the
     * user. Returns true only when the activity was started.
     */
    public static boolean shareTweet(String method, String t) {

        boolean isIntentCallable = false;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareTwitter");
            return isIntentCallable;
        }
        // Both contexts are refreshed from the current activity before User.get(). If that call
        // throws, the share is abandoned with false.
        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return isIntentCallable;
        }

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String twitter = "com.twitter.android";
        intent.setPackage(twitter);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, t);
        // isCallable checks for a matching activity first, so startActivity is not reached when
        // the package cannot be resolved.
        if (isCallable(intent, activity)) {
            activity.startActivity(intent);
            isIntentCallable = true;
        } else {
            showMessage(activity.getResources().getString(
                    R.string.not_installed_twtr));
            Track.trackCounter(method, "invite", "twtr", "not_installed", "",
                    "", "", "0", "");
        }

        return isIntentCallable;
    }

    // Pass the message for sharing in levelUpShareTwtr
    public static boolean levelUpShareTwtr(String t) {
        // Delegates to shareTweet with "levelup" as the tracking name.
        String method = "levelup";
        boolean out = shareTweet(method, t);
        return out;
    }

    /**
     * Keeps the first whitespace-separated word and cuts it to 10 characters before removing
     * semicolons and commas, so the result can be shorter than 10. Example: "Bartholomew, X" gives
     * "Bartholome", and "Ann," gives "Ann". Leading whitespace makes the first token empty, so the
     * result is an empty string.
     */
    public static String getFirstName(String fullName) {
        // Extract the first name from a full name, takes first word
        String tokens[] = fullName.split("\\s+");
        String out = tokens[0];
        if (out.length() > 10) {
            out = tokens[0].substring(0, 10);
        }
        out = out.replace(";", "");
        out = out.replace(",", "");
        return out;
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY. The share
     * helpers call it before startActivity.
     */
    public static boolean isCallable(Intent intent, Context context) {
        if (context == null)
            return false;
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Scans every installed application and reports whether any has exactly this package name. The
     * loop does not stop at the first match.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                installed = true;
            }
        }
        return installed;
    }

    /**
     * Calls Track.trackCounter with "1" before the attempt. When no activity resolves, it calls
     * Track.trackCounter again with "not_installed" and "0" and shows the not-installed toast.
     * Returns true only when the activity was started.
     */
    public static boolean shareOnWhatsapp(String t) {
        boolean isIntentCallable = false;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareOnWhatsapp");
            return isIntentCallable;
        }
        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return isIntentCallable;
        }
        Track.trackCounter("free_cash", "invite", "whatsapp", "", "", "", "",
                "1", "");

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String whatsApp = "com.whatsapp";
        intent.setPackage(whatsApp);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, t);
        if (isCallable(intent, activity)) {
            activity.startActivity(intent);
            isIntentCallable = true;
        } else {
            showMessage(activity.getResources().getString(
                    R.string.not_installed_whatsapp));
            Track.trackCounter("free_cash", "invite", "whatsapp",
                    "not_installed", "", "", "", "0", "");
        }
        return isIntentCallable;
    }

    /**
     * Starts the launch activity of another package and reports whether it did so. It reads both
     * context and activity.
     */
    public static boolean openGame(String packageName) {
        boolean isOpen = false;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (isCallable(intent, activity)) {
            activity.startActivity(intent);
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * Same flow as shareOnMessenger with a different package and toast text, and no tracking
     * calls.
     */
    public static boolean shareOnGooglePlus(String t) {
        boolean isIntentReady = false;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareOnTumblr");
            return isIntentReady;
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return isIntentReady;
        }

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, t);
        intent.setPackage("com.google.android.apps.plus");
        if (isCallable(intent, activity)) {
            activity.startActivity(intent);
            isIntentReady = true;
        } else {
            showMessage(activity.getResources().getString(
                    R.string.not_installed_googleplus));
        }

        return isIntentReady;
    }

    /**
     * Resolves the package below with isCallable and starts it when present; otherwise it shows
     * the not-installed toast. No tracking calls.
     */
    public static boolean shareOnMessenger(String t) {
        boolean isIntentReady = false;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareOnTwtr");
            return isIntentReady;
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return isIntentReady;
        }

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, t);
        intent.setPackage("com.facebook.orca");
        if (isCallable(intent, activity)) {
            activity.startActivity(intent);
            isIntentReady = true;
        } else {
            showMessage(activity.getResources().getString(
                    R.string.not_installed_messenger));
        }

        return isIntentReady;
    }

    /**
     * Same flow as shareOnWhatsapp, with "twitter" as the tracking label and a different target
     * package.
     */
    public static boolean shareTwtr(String t) {
        boolean isIntentReady = false;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareOnTwtr");
            return isIntentReady;
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return isIntentReady;
        }

        Track.trackCounter("free_cash", "invite", "twitter", "", "", "", "", "1", "");

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String twitter = "com.twitter.android";
        intent.setPackage(twitter);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, t);
        if (isCallable(intent, activity)) {
            activity.startActivity(intent);
            isIntentReady = true;
        } else {
            showMessage(activity.getResources().getString(
                    R.string.not_installed_twtr));
            Track.trackCounter("free_cash", "invite", "twitter",
                    "not_installed", "", "", "", "0", "");
        }

        return isIntentReady;
    }

    /**
     * Opens a messaging app through an sms: URI. The text goes into both EXTRA_TEXT and the
     * "sms_body" extra. There is no isCallable check: when no handler exists, startActivity
     * throws, and the catch shows the generic error toast and returns false.
     */
    public static boolean shareOnSms(String message) {
        boolean isIntentCallable = false;
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareOnSms");
            return isIntentCallable;
        }

        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return isIntentCallable;
        }
        Track.trackCounter("free_cash", "invite", "sms", "", "", "", "", "1", "");
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra(Intent.EXTRA_TEXT, message);
            smsIntent.putExtra("sms_body", message);
            activity.startActivity(smsIntent);
            isIntentCallable = true;
        } catch (Exception e) {
            showMessage(activity.getResources().getString(
                    R.string.error_generic));
        }
        return isIntentCallable;
    }

    /**
     * Lets the user pick any app that accepts plain text, after counting the attempt under
     * "others". Failures show the generic error toast.
     */
    public static void shareAnywhere(String t) {
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareAnywhere");
            return;
        }
        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            Track.trackCounter("free_cash", "invite", "others", "", "", "", "", "1", "");
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, t);
            activity.startActivity(Intent.createChooser(sharingIntent,
                    "Share with"));
        } catch (Exception e) {
            showMessage(activity.getResources().getString(
                    R.string.error_generic));
        }
    }

    /**
     * Same chooser as shareAnywhere, without the tracking call.
     */
    public static void shareTextAnywhere(String t) {
        if (activity == null) {
            Log.i("GuessUp", "Activity not set in shareTextAnywhere");
            return;
        }
        Track.setContext(activity);
        User.setContext(activity);
        try {
            User.get();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, t);
            activity.startActivity(Intent.createChooser(sharingIntent,
                    "Share with"));
        } catch (Exception e) {
            showMessage(activity.getResources().getString(
                    R.string.error_generic));
        }
    }

    // If using filesStored function, need to update the filesStored to the
    // cocos js file
    public static boolean fileExists(String item) throws JSONException {
        Log.d("GuessUp", "isFile exists" + item);
        boolean isExists = false;
        // Once the cache is built, only names recorded as true count, and a name absent from the
        // map is false even if the file is on disk. Without the cache, the test is whether the
        // file opens in the app's files dir.
        if (filesStored != null) {
            Log.d("GuessUp", "isFile exists filesStored" + item);
            if (filesStored.has(item)) {
                Log.d("GuessUp", "isFile exists has file" + item);
                // Entries written by this class are Boolean true, so the cast holds for them.
                Boolean check = (Boolean) filesStored.get(item);
                if (check != null) {
                    isExists = check;
                }
            }
        } else {
            try {
                context.openFileInput(item).close();
                isExists = true;
            } catch (Exception e) {
                isExists = false;
            }
        }
        return isExists;
    }

    /**
     * Checks the files dir directly with File.exists and never consults the filesStored cache.
     */
    public static boolean fileExists_new(String fileName) {
        boolean isExists = false;
        String fileLocation = context.getFilesDir().getAbsolutePath();
        File file = new File(fileLocation, fileName);
        Log.d("GuessUp", "file downloaded" + fileName + file.toString());
        if (file.exists()) {
            isExists = true;
            Log.d("GuessUp", "file already downloaded");
        }
        return isExists;
    }

    /**
     * MODE_PRIVATE truncates any existing file of that name in the files dir. Returns null on
     * failure; the caller's first write then throws, and that exception is logged.
     */
    private static FileOutputStream getOutputStream(String filename) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            fos = null;
        }
        return fos;
    }

    /**
     * try-with-resources closes the stream after the write. The name is recorded in filesStored
     * only when the cache exists, and updateFileListFile may defer the storage write. A null
     * stream or a failed write is logged, and nothing is recorded.
     */
    private static void saveFileAs(String filename, byte[] data) {
        try (FileOutputStream fos = getOutputStream(filename)) {
            fos.write(data);
            if (filesStored != null) {
                filesStored.put(filename, true);
                updateFileListFile();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("GuessUp", "Failed to save fileName:" + filename);
        }
    }

    /**
     * Rebuilds filesStored from the files actually present, replacing any earlier map, and writes
     * it to local storage at once, bypassing the 5-second throttle. From this call on, fileExists
     * trusts the map.
     */
    public static String[] getFileList() throws JSONException {
        String[] fileList = context.fileList();
        filesStored = new JSONObject();
        for (int i = 0; i < fileList.length; i++) {
            String f = fileList[i];
            filesStored.put(f, true);
        }
        Cocos2dxLocalStorage.setItem("guessup_file_list.json",
                filesStored.toString());
        return fileList;
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getBaseDirPath() {
        // The parent of the cache dir is the app's data directory.
        String baseDir = context.getCacheDir().getParent();
        return baseDir;
    }

    public static String getCacheDirPath() {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * getExternalCacheDir returns null when external storage is unavailable. The exception that
     * follows is caught, and null is returned.
     */
    public static String getExternalBaseDirPath() {
        String out = null;
        try {
            out = context.getExternalCacheDir().getParent();
        } catch (Exception e) {
            out = null;
        }
        return out;
    }

    /**
     * Updates the cache and local storage at once, then deletes the file. The return value is only
     * the platform's deletion result, which is false when no such file exists.
     */
    public static boolean deleteFile(String item) {
        boolean isDeleted = false;
        if (filesStored != null) {
            filesStored.remove(item);
            Cocos2dxLocalStorage.setItem("guessup_file_list.json",
                    filesStored.toString());
        }
        isDeleted = context.deleteFile(item);
        return isDeleted;
    }

    /**
     * json is a local storage key whose value lists "url,name" entries separated by semicolons.
     * Each name without a file is fetched with downloadFile, up to maxAtOneTime per call. Example:
     * 30 missing names start 21 downloads, and a later call picks up the rest once the throttle
     * allows.
     */
    public static void downloadImages(String json) {
        int count = 0;
        if (!isPingWorking()) {
            return;
        }
        String fileNameList = Cocos2dxLocalStorage.getItem(json);
        if (downloadImageInProgress) {
            log("Download already in progress");
            return;
        }
        long curTime = Util.getCurrentTimestampMs();
        // Skips only when the last run was under 30 seconds ago and started more than 2 downloads.
        // A run that found nearly every file present does not hold back the next call.
        if ((curTime - lastDownloadTime) < 30000 && lastDownloadCount > 2) {
            log("Last download was less than 30 seconds ago");
            return;
        }
        lastDownloadTime = curTime;
        Log.d("GuessUp", "download image started " + fileNameList);
        String row[] = fileNameList.split(";");
        int totalFiles = row.length;
        // Reset before the loop, so it ends up counting the downloads this run starts.
        lastDownloadCount = 0;
        for (int i = 0; i < totalFiles && count < maxAtOneTime; i++) {
            String data[] = row[i].split(",");
            try {
                // An entry without a comma throws ArrayIndexOutOfBoundsException; the catch prints
                // it, and the loop moves on.
                if (!fileExists(data[1])) {
                    count++;
                    downloadFile(data[1], data[0], "", "", "");
                    Log.d("GuessUp", "Downloading " + i + "th image :: "
                            + data[1]);
                    ++lastDownloadCount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts to the UI thread and there calls SupersonicContent.get, then showVideo with placement
     * and puzzle_id. Exceptions go to Crashlytics.
     */
    public static void showVideoWithPlacementId(final String placement,
                                                final String puzzle_id) {
        Log.d("SJ", "Reached video");
        activity.runOnUiThread(new Runnable() {
            // needs to run on UI thread
            public void run() {
                try {
                    Log.d("GuessUp", "calling showVideo " + IronSource.isRewardedVideoAvailable());
                    SupersonicContent.get(activity);
                    SupersonicContent.showVideo(placement, puzzle_id);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

    }

    /**
     * Fetches url + postprocessing with Volley and stores the bytes as save_as in the files dir.
     * With ".gz", the body is gunzipped while it is written; otherwise it is saved as is through
     * saveFileAs. A non-empty callback is then sent with callback_str, even if the save failed.
     * postprocessing and callback must not be null, and each call builds a new request queue.
     */
    public static void downloadFile(final String save_as, String url,
                                    final String postprocessing, final String callback,
                                    final String callback_str) {
        VolleyFileRequest fileRequest = new VolleyFileRequest(url
                + postprocessing, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Log.i("GuessUp", "Response success for byte resp:" + save_as
                        + "in " + getFilesDirPath() + "postprocessing"
                        + postprocessing);
                // Example: url u with ".gz" requests u followed by ".gz" and stores the
                // decompressed content as save_as.
                if (postprocessing.equals(".gz")) {
                    Log.d("GuessUp", "processing zip file");
                    try {
                        InputStream in = new GZIPInputStream(
                                new ByteArrayInputStream(response));
                        writeToStream(in, getOutputStream(save_as));
                        if (filesStored != null) {
                            filesStored.put(save_as, true);
                            updateFileListFile();
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    saveFileAs(save_as, response);
                }
                // call js callback
                if (!callback.equals("")) {
                    sendJSCallBack(callback, callback_str);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed, and no callback is sent.
                error.printStackTrace();

            }
        }, null);
        Log.i("GuessUp", "Volley request: " + save_as);
        Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack())
                .add(fileRequest);
    }

    /**
     * Blocking HTTP GET, skipped when isPingWorking is false. On status 200, the whole body is
     * read into memory and written to the files dir under the last name element of outfile; the
     * directory part of outfile is not used. Other statuses are logged. Nothing is added to
     * filesStored.
     */
    public static void downloadFiles(File outfile, String url) {
        if (!isPingWorking()) {
            return;
        }
        DefaultHttpClient mClient = new DefaultHttpClient();
        HttpGet mGet;
        HttpResponse mResponse;
        mGet = new HttpGet(url);
        try {
            mResponse = mClient.execute(mGet);
            int code = mResponse.getStatusLine().getStatusCode();
            if (code != HttpStatus.SC_OK) {
                Log.i("GuessUp", "Error:" + code + " while retrieving file from " + url);
            } else {
                HttpEntity entity = mResponse.getEntity();
                if (entity != null) {

                    byte[] bResponse = getByteArrayFromInputStream(entity
                            .getContent());

                    InputStream in = new ByteArrayInputStream(bResponse);

                    Log.d("GuessUp", "outfile path:"
                            + outfile.getPath());
                    String filename = outfile.getAbsoluteFile().getName();

                    writeToStream(in, getOutputStream(filename));
                    Log.i("GuessUp", "filename = " + filename);
                }
            }
        } catch (Exception e) {
            Log.i("GuessUp", "Exception while fetching file.");
            e.printStackTrace();
        }
    }

    public static void downloadZipFile(String save_as, String url, String postprocessing, String callback, String callback_str, final String except_this) {

        Log.i("GuessUp", "Attempting download for:" + save_as);


        Log.d("GuessUp", "get file directory" + getFilesDirPath());
        // The archive is saved as content_img.zip in the files dir. The completion handler unzips
        // it with Decompress and only then sends the script callback.
        new DownloadFileAsync(context.getFilesDir().getAbsolutePath() + "/content_img.zip", context, new DownloadFileAsync.PostDownload() {
            @Override
            public void downloadDone(File file) {
                Log.i("GuessUp", "file download completed");
                Decompress d = new Decompress(context, file);
                d.unzip();
                // The callback carries an empty string; only the call itself signals that the
                // unzip step returned.
                sendJSCallBack("gameLayer.setDownloadedVal", "");
                Log.i("GuessUp", "file unzip completed");
            }
        }).execute("https://gamestudio.example/misc_web_server/guessup_reloaded/images/emoji.zip");

    }

    /**
     * Limits mirroring of filesStored to local storage to one write per 5000 ms. Changes made
     * inside that window stay in memory until a later call past the window, getFileList or
     * deleteFile writes the map.
     */
    public static void updateFileListFile() {
        if (filesStored != null
                && (getCurrentTimestampMs() - fileListUpdateTime) > 5000) {
            Cocos2dxLocalStorage.setItem("guessup_file_list.json",
                    filesStored.toString());
            fileListUpdateTime = getCurrentTimestampMs();
        }
    }

    /**
     * A read error is logged and passed on to the caller.
     */
    private static byte[] getByteArrayFromInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[30000];
            int l;
            // Reads 30000-byte chunks until end of stream. The input stream is left open for the
            // caller.
            while ((l = in.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, l);
            }
            baos.flush();
        } catch (Exception e) {
            Crashlytics.logException(e);
            throw e;
        }
        return baos.toByteArray();
    }

    /**
     * Both streams are closed in every case. A null os fails on the first write, and in is still
     * closed. The failure is logged and passed on to the caller.
     */
    public static void writeToStream(InputStream in, OutputStream os) throws IOException {
        try {
            byte[] buffer = new byte[30000];
            int len = 0;
            // Copies 30000-byte chunks until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
    }

    public static void logFreeMemory() {
        try {
            long freeMemory = Runtime.getRuntime().freeMemory();
            double freeMB = freeMemory / (1024.0 * 1024.0);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    public static String getExternalStoragePath() {
        // Hidden ".GuessUp" folder under the primary external storage root, with a trailing slash.
        File sdi = Environment.getExternalStorageDirectory();
        return sdi.toString() + "/.GuessUp/";
    }
    public static String getImageDirPath(){

        // Below API 23 images go to the external storage folder; from API 23 on, to the app's
        // files dir. Both paths end with "/".
        if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M) {
            return getExternalStoragePath();
        } else{
            Log.d("GuessUp", "sending the correct path");
            return (context.getFilesDir().getAbsolutePath()+"/");
        }
    }

    public static void compressZipFile(File file) {
        // Runs Decompress.unzip on file, the same step that downloadZipFile's completion handler
        // takes.
        Decompress d = new Decompress(context, file);
        d.unzip();
    }
}
