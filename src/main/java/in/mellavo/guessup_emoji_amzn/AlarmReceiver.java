/*
 * Handles alarm broadcasts by deciding whether to post a local re-engagement notification and
 * which one, then ends the process if the app is not marked live. onReceive sets up the shared
 * game, flag and tracking singletons, reads an integer type from the JSON in the intent's "info"
 * extra, and drops the alarm during the night window; type 3 goes to handleAlarmAfter and every
 * other type to handleDailyNotif. handleDailyNotif derives a day code such as C4 or L11, applies a
 * twelve-hour resend limit, and picks texts, images and a layout from the consecutive-login count
 * or the days lapsed. sendNotif builds the tap intent, posts through getNotif and its builders,
 * stores the send time in Flags and reports the send, while most skip paths record a not_sent
 * reason through Track and Analytics. Static fields carry test overrides, the app-live flag and
 * the last notif extras across receiver instances.
 */
package in.mellavo.guessup_emoji_amzn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * Android creates a receiver instance for each broadcast, so the instance fields below hold the
 * singletons and context for one onReceive call only, while the static fields last for the life of
 * the process.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * In this class these constants appear only in log text; the tracking calls pass their own
     * lowercase reason strings, so renaming a constant changes logs but not analytics.
     */
    public enum ERRORS
    {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE
    }

    /**
     * Read both by exitApp and by its delayed task; if it is true at either point the process is
     * left running.
     */
    private static boolean appLive = false;
    /**
     * Delay before the forced exit in milliseconds: 1000 * 60 = 60000, one minute.
     */
    private static final int APP_STOP_INTERVAL = 1000 * 60;

    public static boolean testCurPlayer = false;
    /**
     * -1 turns test mode off; any other value replaces both lapsed days and consecutive logins,
     * and testCurPlayer picks the current or lapsed branch, so one alarm can exercise a chosen day
     * code such as L5 or C3.
     */
    public static int testDays = -1;
    public static int testNotifType = 1;
    /**
     * Reset at the start of each onReceive; handleDailyNotif reads it to reapply the overrides and
     * to skip the night window and the resend limit.
     */
    public static boolean inTestMode = false;
    /**
     * Marks the posted notif as image or text. sendNotif sets it before building and puts that
     * value into the click extras, then commonNotif and getNotif may overwrite it, and the
     * tracking calls after posting read the later value.
     */
    public static String textOrImage = "image";
    /**
     * Static holder for the chosen NOTIF_* kind; handleDailyNotif resets it on each run that
     * passes its early checks and hands it to sendNotif.
     */
    public static int notifType = 0;

    /**
     * Holds the extras bundle built by the most recent sendNotif call in this process; null until
     * one is sent.
     */
    public static Bundle lastNotifBundle = null;

    private Game game = null;
    private Flags flags = null;
    private Track track = null;

    /**
     * Alarm kind parsed from the "info" JSON; onReceive returns early if parsing fails, so later
     * code always sees a parsed value.
     */
    private int type = 0;

    private Context context = null;

    /**
     * Notif kinds chosen by handleDailyNotif; getNotif switches on them, sendNotif treats
     * NOTIF_ORDINARY as text-only, and the final check holds back NOTIF_PUZZLE_PREVIEW, NOTIF_HINT
     * and NOTIF_COMPASS_HINT when no puzzles remain. The value of NOTIF_INVITE_FRIENDS is also the
     * alarm type that onReceive routes to handleAlarmAfter.
     */
    private static final int NOTIF_ORDINARY = 0;
    private static final int NOTIF_PUZZLE_PREVIEW = 1;
    private static final int NOTIF_DAILY_BONUS = 2;
    private static final int NOTIF_INVITE_FRIENDS = 3;
    private static final int NOTIF_SPINNER = 4;
    private static final int NOTIF_HINT = 5;
    private static final int NOTIF_COMPASS_HINT = 6;

    /**
     * Entry point for each alarm: set up storage and singletons, read the alarm type, reject the
     * night window, dispatch, then save and sync tracking and schedule the exit. Every early
     * return also calls exitApp, so the process ends a minute later on each path unless the app is
     * live.
     */
    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        Log.i("GuessUp", "Alarm receiver triggered");

        // Crash reporting is started first so the logException calls later in this method have an
        // initialised Fabric instance to report to.
        Fabric.with(ctx, new Crashlytics(), new CrashlyticsNdk());

        // The storage context must be set before init opens the named database; init's boolean
        // result is only logged.
        Cocos2dxLocalStorage.setContext(ctx);
        Log.i("GuessUp", "Cocos local storage init:" + Cocos2dxLocalStorage.init("jsb.sqlite", "data"));

        // Kept so handleDailyNotif, sendNotif and the builders can read resources, assets and the
        // notification service.
        context = ctx;

        // Each singleton receives the context before its get call. If any step throws, the failure
        // is counted as alarm_init and execution continues with whatever fields were assigned
        // before the throw.
        try
        {
            // Initialize everything
            User.setContext(ctx);
            Game.setContext(ctx);
            Flags.setContext(ctx);
            Track.setContext(ctx);
            Util.setContext(ctx);
            Friends.setContext(ctx);

            game = Game.get();
            flags = Flags.get();
            track = Track.get();
            Friends.get();

            Analytics.init(context);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.i("GuessUp", "Exception when attempting to init in alarm");
            Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
        }

        // An intent without extras carries no type, so the alarm is counted as bundle_missing and
        // dropped.
        Bundle b = intent.getExtras();
        if (b == null)
        {
            Log.i("GuessUp", "Alarm triggered without bundle.");
            Track.trackCounterNative("local", "not_sent", "", "bundle_missing", "", "", "", "1", "");

            Analytics.alarmErrorEvent("");

            exitApp();
            return;
        }

        // Any parse failure, whether the string is absent, not valid JSON or lacks an integer
        // "type", lands in the catch below.
        String info = b.getString("info");
        try
        {
            JSONObject jInfo = new JSONObject(info);
            type = jInfo.getInt("type");
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);
            Log.i("GuessUp", "Type param missing from bundled info in AlarmReceiver");
            Track.trackCounterNative("local", "not_sent", "", "missing_type", "", "", "", "1", "");

            // track stays null when initialisation failed above, hence the check before saving.
            if (track != null)
            {
                track.save();
                track.syncTracking();
            }

            Analytics.alarmErrorEvent("");

            exitApp();
            return;
        }

        // Hour of day, 0 to 23, in the device's default time zone.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        int lastLogin = game.getLastLogin();
        int consLogins = game.getConsecutiveLogins();
        int curDayOfYear = Util.getDayOfYear();

        int puzCompleted = game.getPuzCompleted();
        int maxPuzzles = game.getTotalPuzzles();

        // In this method the two timestamps are only passed on to the night-skip tracking call.
        long lastDailyNotif = flags.getLastDailyNotif();
        long lastSenderNotif = flags.getLastSenderNotif();

        // Current means never logged in (0), logged in today or logged in yesterday. Example:
        // today 105 and last login 104 gives a current player; last login 100 gives lapsedDays 105
        // - 100 - 1 = 4. No year-wrap correction is applied here, unlike in handleDailyNotif.
        boolean curPlayer = (lastLogin == 0) || (lastLogin == curDayOfYear) || (lastLogin == (curDayOfYear - 1));
        int lapsedDays = curDayOfYear - lastLogin - 1;

        // Test-mode values override the real ones.
        inTestMode = false;
        // The overrides apply here for the night check; handleDailyNotif recomputes its values and
        // applies them again when inTestMode is set.
        if (testDays != -1)
        {
            inTestMode = true;
            lapsedDays = testDays;
            consLogins = testDays;
            curPlayer = testCurPlayer;
        }

        // Day code used in tracking: C plus consecutive logins for current players, L plus lapsed
        // days otherwise, e.g. C3 or L4.
        String prefix_day = "L" + lapsedDays;
        if (curPlayer)
            prefix_day = "C" + consLogins;

        // The quiet window runs from 23:00 to 06:59. This path saves the track and schedules the
        // exit before it returns.
        if ((hour >= 23) || (hour < 7))
        {
            // Test mode ignores the night window.
            if (!inTestMode)
            {
                Log.i("GuessUp", "NO-NOTIF :: " + ERRORS.EARLY_OR_LATE);
                // The night skip is tracked as not_sent with reason early_or_late and counter
                // value 0, the same record handleDailyNotif writes for its own night check.
                Track.trackCounterNative("local", "not_sent", prefix_day, "early_or_late", "" + type, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");

                Analytics.notifNotSentEventFor(prefix_day, "" + type, "early_or_late");

                if (track != null)
                {
                    track.save();
                    track.syncTracking();
                }

                exitApp();
                return;
            }
        }

        // Counted as an alarm only after the night check, so alarms dropped at night show up only
        // as not_sent events.
        Analytics.alarmEvent("" + type);

        // Only type 3 is routed away from handleDailyNotif; every other value, unknown ones
        // included, goes through the daily logic, where the type changes the content only in the
        // type 2 sender case.
        switch (type)
        {
            case NOTIF_INVITE_FRIENDS:
                handleAlarmAfter(type);
                break;
            default:
                handleDailyNotif(type);
                break;
        }

        // Saved and synced after the handler so any counters it recorded are persisted before the
        // exit timer fires.
        if (track != null)
        {
            track.save();
            track.syncTracking();
        }

        exitApp();
    }

    /**
     * Set from outside this class; exitApp and its delayed task both read the flag, so setting it
     * true within the one-minute wait still keeps the process alive.
     */
    public static void setAppLive(boolean live)
    {
        appLive = live;
    }

    /**
     * Schedules process termination one minute later unless appLive is set. The task rechecks
     * appLive when it fires: if the flag has turned true, the process survives and the timer is
     * cancelled; otherwise System.exit(0) ends it and the cancel is never reached.
     */
    private void exitApp()
    {
        Log.i("GuessUp", "exit application :: appLive: " + appLive);

        if (appLive)
            return;

        // Timer runs the task on its own background thread, so onReceive returns at once and the
        // broadcast completes before the exit.
        Timer timer = new Timer();
        timer.schedule(
                new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (!appLive)
                                System.exit(0);
                            timer.cancel();
                        }
                        catch(Exception e)
                        {
                            Crashlytics.logException(e);
                        }
                    }
                },
                APP_STOP_INTERVAL);
    }

    /**
     * Recomputes the day code with a year-wrap correction, applies the night window and the resend
     * limit unless in test mode, then picks message texts, images, button text, layout and
     * notifType from the consecutive-login cycle for current players or the lapsed-day schedule
     * for others. Paths that choose nothing record a not_sent reason and return; a notif named
     * no_notif, or a puzzle notif when no puzzles remain, is dropped without tracking. Anything
     * left goes to sendNotif.
     */
    public void handleDailyNotif(int type)
    {
        Log.i("GuessUp", "Handling daily notif:" + type);

        int lastLogin = game.getLastLogin();
        int consLogins = game.getConsecutiveLogins();
        int curDayOfYear = Util.getDayOfYear();

        long lastDailyNotif = flags.getLastDailyNotif();
        long lastSenderNotif = flags.getLastSenderNotif();

        long curTimeStamp = Util.getCurrentTimestamp();

        // Day-of-year difference wrapped by adding 365. Example: last login on day 364 and today
        // day 3 gives 3 - 364 - 1 = -362, plus 365 = 3 lapsed days.
        int lapsedDays = curDayOfYear - lastLogin - 1;
        if (lapsedDays < 0)
            lapsedDays += 365;

        // lapsedDays == 0 also counts as current, which covers the turn of the year: last login
        // 365 and today 1 gives 1 - 365 - 1 = -365, plus 365 = 0.
        boolean curPlayer = (lastLogin == 0) || (lastLogin == curDayOfYear) || (lastLogin == (curDayOfYear - 1)) || (lapsedDays == 0);

        // Reapplied because the values above were reread from the game data.
        if (inTestMode)
        {
            lapsedDays = testDays;
            consLogins = testDays;
            curPlayer = testCurPlayer;
        }

        String prefix_day = "L" + lapsedDays;
        if (curPlayer)
            prefix_day = "C" + consLogins;

        Analytics.alarmEventFor(prefix_day, "" + type);

        // Stays false in test mode, so none of the later sentRecently checks block a test send.
        boolean sentRecently = false;

        if (!inTestMode)
        {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            if ((hour >= 23) || (hour < 7))
            {
                Log.i("GuessUp", "NO-NOTIF :: " + ERRORS.EARLY_OR_LATE);
                Track.trackCounterNative("local", "not_sent", prefix_day, "early_or_late", "" + type, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");

                Analytics.notifNotSentEventFor(prefix_day, "" + type, "early_or_late");
                return;
            }

            // If a daily notif was sent recently, return
            Log.i("GuessUp","Last notif:"+(curTimeStamp-lastDailyNotif));
            // 60 * 60 * 12 = 43200, twelve hours when the timestamps count seconds. Example: a
            // last daily notif 30000 units ago is recent and blocks this alarm unless the
            // exception below holds.
            if ((curTimeStamp - lastDailyNotif) < (60 * 60 * 12))
            {
                sentRecently = true;
                Log.i("GuessUp", "Sent recently:" + sentRecently + ";" + consLogins + ";" + (curTimeStamp - lastSenderNotif));

                // Sender notif met exceptional circumstances. Check details.
                if (!((consLogins == 1) && (type == NOTIF_DAILY_BONUS) && ((curTimeStamp - lastSenderNotif) >= (60 * 60 * 24 * 3))))
                {
                    Log.i("GuessUp", "NO-NOTIF :: " + ERRORS.SENT_RECENTLY);
                    Track.trackCounterNative("local", "not_sent", prefix_day, "sent_recently", "" + type, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");

                    Analytics.notifNotSentEventFor(prefix_day, "" + type, "sent_recently");
                    return;
                }
            }
        }

        Log.i("GuessUp", "Last login info:" + lastLogin + ";" + consLogins);

        // Defaults for the daily bonus notif. Each branch below overrides only the pieces it
        // changes, so anything it leaves alone keeps these values; for example L11 keeps the
        // getBonus button text and L5 keeps this gIcon.
        String gName = context.getResources().getString(R.string.game_name);
        String msgSmall = context.getResources().getString(R.string.daily_bonus);
        String msgBig = context.getResources().getString(R.string.daily_bonus_full);
        String buttonText = context.getResources().getString(R.string.getBonus);

        Bitmap preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_dailybonus);
        Bitmap gIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_game_icon);
        // Decoded apart from gIcon, so branches can replace the notif icon without touching gIcon,
        // as the invite branch does.
        Bitmap notifIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_game_icon) ;


        // Slots for four friend pictures and names, filled by Friends.getRandomInvitable when an
        // invite branch asks for them.
        Bitmap[] friends = new Bitmap[4];
        String[] friendNames = new String[4];
        String notifName = "bonus";

        // notifType is static, so it is reset here to stop the previous alarm's choice from
        // carrying over.
        notifType = NOTIF_DAILY_BONUS;

        // Small layout id passed through sendNotif; the answer and brain branches switch it to
        // notif_compass_small.
        int smallLayoutId = R.layout.notif_small;

        Log.i("GuessUp", "Notif info:" + lastLogin + ";" + curDayOfYear);
        if (curPlayer)
        {
            // Consecutive logins cycle through three kinds: remainder 0 invites friends, 1 is the
            // spinner, which is named no_notif and so never posted, and 2 is the daily bonus.
            // Example: 5 logins gives 5 % 3 = 2, the bonus; 6 gives 0, the invite.
            int consDayNo = (consLogins % 3);
            Log.i("GuessUp", "Cons day:" + consDayNo);

            // Sender notif: on the first consecutive day a type 2 alarm asks for an invite. With
            // invitable friends the short text names the first friend, the preview is that
            // friend's picture and the kind is NOTIF_INVITE_FRIENDS; without them the generic
            // invite text goes out as kind 0, NOTIF_ORDINARY.
            if ((consLogins == 1) && (type == NOTIF_DAILY_BONUS))
            {
                int res = Friends.getRandomInvitable(friends, friendNames, 4);
                Log.d("GuessUp",String.valueOf(res));

                // A result flagged by Util.isErrorCode means no friend data was filled in, so
                // friendNames[0] is read only in the else branch.
                if (Util.isErrorCode(res))
                {
                    Log.i("GuessUp", "Friend info not found");

                    msgBig = context.getResources().getString(R.string.notif_invite_big);
                    Log.i("GuessUp","big-msg"+msgBig);
                    msgSmall = msgBig;

                    notifType = 0;
                }
                else
                {
                    Log.d("GuessUp","yess");

                    String baseMsg = context.getResources().getString(R.string.notif_invite);
                    msgBig = context.getResources().getString(R.string.notif_invite_big);
                    String fName = Util.getFirstName(friendNames[0]);
                    Log.d("GuessUp",fName);
                    // %FRIEND% becomes the first name of the first friend returned.
                    msgSmall = baseMsg.replace("%FRIEND%", fName);

                    preview = friends[0];
                    buttonText = context.getResources().getString(R.string.invite_caps);
                    notifType=NOTIF_INVITE_FRIENDS;
                    notifIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_coin);

                    Log.i("GuessUp", "big-msg-" + msgBig);
                }

                // %COINS% becomes 50 in both texts, whichever variant was chosen above.
                msgSmall = msgSmall.replace("%COINS%", "50");
                msgBig = msgBig.replace("%COINS%", "50");

                Log.i("GuessUp","big-msg--"+msgBig);

                // Tracked as sender for both invite variants.
                notifName = "sender";
            }
            else
            {
                // If a daily notif was sent recently, return
                if (sentRecently)
                {
                    Track.trackCounterNative("local", "not_sent", prefix_day, "sent_recently", "" + type, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");
                    Log.i("GuessUp", "NO-NOTIF :: " + ERRORS.C_SENT_RECENTLY +" NOTIF-TYPE :: "+prefix_day);

                    Analytics.notifNotSentEventFor(prefix_day, "" + type, "sent_recently");
                    return;
                }

                // Zero consecutive logins would give remainder 0, the invite; it is mapped to 1,
                // the spinner, instead. A negative count gives a negative remainder and falls to
                // default.
                if ((consDayNo == 0) && (consLogins == 0))
                    consDayNo = 1;

                switch (consDayNo)
                {
                    case 0:
                        int res = Friends.getRandomInvitable(friends, friendNames, 4);

                        Log.d("GuessUp","value of res"+ String.valueOf(FacebookWrapper.isFacebookLoggedIn())+String.valueOf(res));

                        notifType = NOTIF_INVITE_FRIENDS;
                        // The friend invite needs both invitable friends and a Facebook login;
                        // otherwise the invite_win_full text with the bonus picture goes out as
                        // NOTIF_ORDINARY, which sendNotif marks as plain text.
                        if ((!Util.isErrorCode(res)) && (FacebookWrapper.isFacebookLoggedIn()))
                        {
                            String baseMsg = context.getResources().getString(R.string.notif_invite);
                            msgBig = context.getResources().getString(R.string.notif_invite_big);
                            String fName = Util.getFirstName(friendNames[0]);
                            msgSmall = baseMsg.replace("%FRIEND%", fName);

                            preview = friends[0];
                            notifType=NOTIF_INVITE_FRIENDS;
                        }
                        else
                        {
                            Log.i("GuessUp", "Friend info not found");
                            msgBig = context.getResources().getString(R.string.invite_win_full);
                            notifType = NOTIF_ORDINARY;
                            msgSmall = context.getResources().getString(R.string.notif_invite_big);
                            preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_dailybonus);
                        }

                        msgSmall = msgSmall.replace("%COINS%", "50");
                        msgBig = msgBig.replace("%COINS%", "50");

                        buttonText = context.getResources().getString(R.string.invite_caps);

                        notifName = "invite";
                        break;

                    // notifName no_notif makes the final check skip sending, so nothing is posted
                    // or tracked for this day.
                    case 1:

                        notifName = "no_notif";
                        msgBig = context.getResources().getString(R.string.spins_ready_full);

                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_spinner_large);

                        notifType = NOTIF_SPINNER;
                        break;

                    case 2:
                        notifName = "bonus";
                        msgSmall = context.getResources().getString(R.string.daily_bonus);
                        msgBig = context.getResources().getString(R.string.daily_bonus_full);

                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_dailybonus);

                        notifType = NOTIF_DAILY_BONUS;
                        break;

                    // Reached only for a negative remainder, i.e. a negative consLogins.
                    default:
                        Track.trackCounterNative("local", "not_sent", prefix_day, "no_match", "" + type, "", "", "1", "");

                        Log.i("GuessUp", "NO-NOTIF ::" + ERRORS.C_NO_MATCH + " NOTIF-TYPE :: "+prefix_day);

                        Analytics.notifNotSentEventFor(prefix_day, "" + type, "no_match");
                        return;
                }
            }
        }
        else
        {
            // Handles a value that is still negative after the first correction, such as a
            // negative test value, and rebuilds the code to match.
            if (lapsedDays < 0)
            {
                lapsedDays += 365;
                prefix_day = "L" + lapsedDays;
            }

            Log.i("GuessUp", "Lapsed Days:" + lapsedDays);

            // If a daily notif was sent recently, return
            if (sentRecently)
            {
                Track.trackCounterNative("local", "not_sent", prefix_day, "sent_recently", "" + type, "" + lastDailyNotif, "" + consLogins, "1", "");
                Log.i("GuessUp", "NO-NOTIF ::" + ERRORS.L_SENT_RECENTLY +" NOTIF-TYPE :: "+prefix_day);

                Analytics.notifNotSentEventFor(prefix_day, "" + type, "sent_recently");
                return;
            }

            // Lapsed schedule for days 0 to 26: each listed day picks a kind, and the unlisted
            // days 0, 15 to 21 and 26, as well as any negative value, fall to default and are
            // dropped as other.
            if (lapsedDays < 27)
            {
                switch (lapsedDays)
                {
                    // Days 3 and 8 send the plain daily bonus.
                    case 3:
                    case 8:
                        notifName = "bonus";
                        msgBig = context.getResources().getString(R.string.daily_bonus_full);
                        msgSmall = context.getResources().getString(R.string.daily_bonus);
                        buttonText = context.getResources().getString(R.string.getBonus);

                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_dailybonus);
                        notifType = NOTIF_DAILY_BONUS;
                        break;

                    // Day 11 uses the reward wording for the short text but keeps the default
                    // getBonus button.
                    case 11:
                        notifName = "bonus";
                        msgBig = context.getResources().getString(R.string.daily_bonus_full);
                        msgSmall = context.getResources().getString(R.string.daily_bonus_reward);

                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_dailybonus);
                        notifType = NOTIF_DAILY_BONUS;
                        break;

                    // Day 5 points to the current country: %TEXT% takes its name, and the asset
                    // name lowercases only the first letter, e.g. France loads
                    // res/png/landmarks/landmark_france.png. If anything here throws, whatever was
                    // assigned before the failure stays and the rest keeps the defaults, such as
                    // the bonus picture.
                    case 5:
                        try
                        {
                            msgBig = context.getResources().getString(R.string.finish_trip_full);
                            msgBig = msgBig.replace("%TEXT%",game.getCurCountry());

                            Log.i("GuessUp","curCountry name is "+game.getCurCountry());

                            String icoName = game.getCurCountry().substring(0,1).toLowerCase() + game.getCurCountry().substring(1);
                            msgSmall = msgBig;

                            InputStream fileIn = context.getAssets().open("res/png/landmarks/landmark_" + icoName + ".png");
                            preview = BitmapFactory.decodeStream(fileIn);
                            fileIn.close();

                        }
                        catch (Exception e)
                        {
                            Log.e("GuessUp","exception while loading country image",e);
                        }

                        buttonText = context.getResources().getString(R.string.lets_go);
                        notifType = NOTIF_COMPASS_HINT;

                        notifIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_wordlogo);

                        notifName = "country";
                        break;

                    // Days 2 and 24 offer a letter-reveal hint with the same text in both sizes.
                    case 2:
                    case 24:
                        notifName = "hint";
                        msgSmall = context.getResources().getString(R.string.letter_revealed_1_full);
                        msgBig =msgSmall;

                        buttonText = context.getResources().getString(R.string.get_hint);
                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word); //Compass
                        gIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);
                        notifIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);

                        notifType = NOTIF_HINT;
                        break;

                    // Spinner days 4, 9 and, below, 22 are named no_notif and so are never posted.
                    case 4:
                    case 9:
                        notifName = "no_notif";
                        msgBig = context.getResources().getString(R.string.feeling_lucky_full);

                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_spinner_large);

                        notifType = NOTIF_SPINNER;
                        break;
                    case 22:
                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word);

                        notifName = "no_notif";
                        notifType = NOTIF_SPINNER;
                        break;

                    // Day 25 previews new puzzles; like the hints, it is dropped at the end once
                    // every puzzle is completed.
                    case 25:
                        notifName = "new_puzzles";
                        msgSmall = context.getResources().getString(R.string.new_puzzles);
                        msgBig = context.getResources().getString(R.string.new_puzzles_full);

                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word);

                        buttonText = context.getResources().getString(R.string.lets_play_caps);

                        notifType = NOTIF_PUZZLE_PREVIEW;
                        break;

                    // Days 7 and 13 put the current answer word into the compass text through
                    // %TEXT%.
                    case 7:
                    case 13:
                        notifName = "answer";
                        msgBig = context.getResources().getString(R.string.compass_full);
                        msgBig = msgBig.replace("%TEXT%", game.getAnsWord());
                        smallLayoutId = R.layout.notif_compass_small;

                        msgSmall=msgBig;

                        buttonText = context.getResources().getString(R.string.get_hint);
                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word); //Compass
                        gIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);

                        notifIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);

                        notifType = NOTIF_COMPASS_HINT;
                        break;

                    case 12:
                        notifName = "hint";
                        msgBig = context.getResources().getString(R.string.letter_revealed_2_full);
                        msgSmall = context.getResources().getString(R.string.notif_hint);
                        buttonText = context.getResources().getString(R.string.get_hint);
                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word); // compass
                        gIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);
                        notifIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);

                        notifType = NOTIF_HINT;
                        break;

                    // Days 1, 6 and 23 share the first letter-reveal hint.
                    case 1:
                    case 6:
                    case 23:
                        Log.i("GuessUp","current puzzle is "+game.getPuzCompleted()+" "+game.getTotalPuzzles());

                        notifName = "hint";
                        msgBig = context.getResources().getString(R.string.letter_revealed_full);
                        msgSmall = context.getResources().getString(R.string.notif_hint);
                        buttonText = context.getResources().getString(R.string.get_hint);
                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word); // compass
                        gIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);
                        notifIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);

                        notifType = NOTIF_HINT;
                        break;

                    // Days 10 and 14 send the brain workout text in both sizes as
                    // NOTIF_COMPASS_HINT, so they too need puzzles left.
                    case 10:
                    case 14:
                        notifName = "brain";
                        msgSmall = context.getResources().getString(R.string.brain_workout_full);
                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.brain_icon);
                        buttonText = context.getResources().getString(R.string.lets_play_caps);

                        gIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_wordlogo);
                        notifType = NOTIF_COMPASS_HINT;
                        smallLayoutId = R.layout.notif_compass_small;

                        notifIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_wordlogo);

                        msgBig = msgSmall;
                        notifName = "brain";
                        break;

                    // Tracked as other, with the consecutive-login count in the slot that other
                    // calls use for the sender timestamp.
                    default:
                        Track.trackCounterNative("local", "not_sent", prefix_day, "other", "" + type, "" + lastDailyNotif, "" + consLogins, "1", "");

                        Analytics.notifNotSentEventFor(prefix_day, "" + type, "other");
                        return;
                }
            }
            else
            {
                if (lapsedDays < 27)
                {
                    Track.trackCounterNative("local", "not_sent", prefix_day, "no_match", "" + type, "", "", "0", "");
                    Log.i("GuessUp", "NO-NOTIF ::" + ERRORS.L_NO_MATCH +" NOTIF-TYPE :: "+prefix_day);

                    Analytics.notifNotSentEventFor(prefix_day, "" + type, "no_match");
                    return;
                }

                // Beyond day 27 the cycle repeats every 14 days
                switch ((lapsedDays - 27) % 14)
                {
                    // Example: day 27 gives 0, a spinner that is not posted; day 34 gives 7, a
                    // hint; day 41 gives 0 again; every other day is dropped as no_match.
                    case 0:
                        notifName = "no_notif";
                        msgBig = context.getResources().getString(R.string.spins_ready_full);

                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word); //compass

                        notifType = NOTIF_SPINNER;
                        break;

                    // The long-cycle hint uses the lets_play button text rather than get_hint.
                    case 7:
                        notifName = "hint";
                        msgBig = context.getResources().getString(R.string.letter_revealed_full);
                        msgSmall = context.getResources().getString(R.string.notif_hint);
                        preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word); //compass
                        gIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);
                        notifIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hint);

                        buttonText = context.getResources().getString(R.string.lets_play);
                        notifType = NOTIF_HINT;
                        break;
                    default:
                        Track.trackCounterNative("local", "not_sent", prefix_day, "no_match", "" + type, "", "", "0", "");
                        Log.i("GuessUp", "NO-NOTIF ::" + ERRORS.L_NO_MATCH +" NOTIF-TYPE :: "+prefix_day);

                        Analytics.notifNotSentEventFor(prefix_day, "" + type, "no_match");
                        return;
                }
            }
        }

        // no_notif choices stop here without any not_sent tracking.
        if (!(notifName.equals("no_notif")))
        {
            // Send notification
            Log.i("GuessUp", "Send notif called");

            // Hint, compass and puzzle-preview kinds need puzzles left, while other kinds send
            // regardless. Example: with 100 of 100 completed, a day 1 hint is dropped silently.
            int puzCompleted = game.getPuzCompleted();

            // Puzzle-related notifs only when puzzles remain
            if ((puzCompleted < game.getTotalPuzzles()) || ((notifType != NOTIF_COMPASS_HINT) && (notifType != NOTIF_HINT)
                    && (notifType != NOTIF_PUZZLE_PREVIEW))){

                sendNotif(prefix_day, notifName, type, gName, msgSmall, msgBig, preview, gIcon, buttonText, notifType, smallLayoutId, friends, notifIcon);
            }
        }
    }

    /**
     * Only logs; type 3 alarms post no notif, and onReceive still saves and syncs tracking and
     * schedules the exit afterwards.
     */
    private void handleAlarmAfter(int type)
    {
        Log.i("GuessUp", "Handling alarm after");
    }

    /**
     * Same twelve-hour test as handleDailyNotif but without the sender exception; when the test
     * holds it records a sent_recently counter whose day code is the bare consecutive-login count,
     * without the C or L prefix.
     */
    private boolean wasSentRecently(int type)
    {
        boolean sentRecently = false;
        int consLogins = game.getConsecutiveLogins();

        long lastDailyNotif = flags.getLastDailyNotif();
        long lastSenderNotif = flags.getLastSenderNotif();

        long curTimeStamp = Util.getCurrentTimestamp();

        // If a daily notif was sent recently, return
        if ((curTimeStamp - lastDailyNotif) < (60 * 60 * 12))
        {
            Track.trackCounterNative("local", "not_sent", "" + consLogins, "sent_recently", "" + type, "" + lastDailyNotif, "" + lastSenderNotif, "0", "");
            sentRecently = true;
        }

        return sentRecently;
    }

    /**
     * Posts the chosen notif and records the send. The tap intent reopens AppActivity with extras
     * naming the source, day code, notif name, alarm number and text-or-image style. After
     * posting, the send time is stored in Flags as the last daily notif, which is what the
     * twelve-hour limit checks on later alarms.
     */
    private void sendNotif(String dayCode, String notifTypeString, int type, String gName, String msgSmall, String msgBig, Bitmap preview, Bitmap gIcon, String buttonText, int notifType, int smallLayoutId, Bitmap[] friends, Bitmap notifIcon)
    {
        // Configure stuff
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, AppActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an AppActivity already on top of the
        // stack instead of starting another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle b = new Bundle();
        b.putString("from", "local");

        Log.i("GuessUp", "Track day:" + dayCode);

        textOrImage = "image";
        testNotifType = 1;
        // Custom expanded views need API 16 (Jelly Bean); older devices and NOTIF_ORDINARY are
        // marked as text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            textOrImage = "text";
            testNotifType = 0;
        }

        // Ordinary notifs are plain text
        if (notifType == NOTIF_ORDINARY)
        {
            textOrImage = "text";
            testNotifType = 0;
        }

        b.putString("day", dayCode);
        b.putString("notifName", notifTypeString);
        b.putString("alarmNo", "" + type);
        b.putString("textOrImage", textOrImage);
        i.putExtras(b);

        // Stored statically as the extras of the most recent notif.
        lastNotifBundle = b;

        Log.i("GuessUp", "Click tracking - on send:" + dayCode + ":" + notifTypeString + ":" + type + ":" + textOrImage + ":" + testNotifType + ":"+ notifType);

        // The request code is the current timestamp cast to int, so sends at different times get
        // distinct PendingIntents instead of FLAG_UPDATE_CURRENT rewriting one shared intent's
        // extras.
        PendingIntent pi = PendingIntent.getActivity(context, (int) (Util.getCurrentTimestamp()), i, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification nt = getNotif(pi, gName, msgSmall, msgBig, preview, gIcon, buttonText, notifType, smallLayoutId, friends, notifIcon);
        // A fixed id means each new notif replaces any earlier one from this receiver still
        // showing.
        int NOTIF_ID = 10009;

        nm.notify(NOTIF_ID, nt);

        // Remember when the last daily notif went out
        long curTimeStamp = Util.getCurrentTimestamp();
        // A failure to store the timestamp is only printed; save still runs, so Flags may be saved
        // with the old value.
        try
        {
            flags.setLastDailyNotif(curTimeStamp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        flags.save("alarm");

        // textOrImage here is the value after getNotif, which may differ from the one put into the
        // click extras.
        Track.trackCounterNative("local", "sent", dayCode, notifTypeString, "" + type, textOrImage, "", "1", "");

        Analytics.notifSentEventFor(dayCode, "" + type, notifTypeString, textOrImage);
    }

    // Common notif to be used if nothing else works.
    private Notification commonNotif(PendingIntent pi, String gName, String msgBig, Bitmap gIcon)
    {
        // Title is the game name and the body is the given message; setOnlyAlertOnce stops updates
        // from alerting again, and setAutoCancel removes the notif when it is tapped.
        Notification nt = new NotificationCompat.Builder(context)
                .setContentTitle(gName)
                .setContentText(msgBig)
                .setContentIntent(pi)
                .setLargeIcon(gIcon)
                .setSmallIcon(R.mipmap.icon_notif)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build();

        // Any path that falls back here marks the send as text.
        textOrImage = "text";
        testNotifType = 0;

        return nt;
    }

    // Image notif
    private Notification imageNotif(PendingIntent pi, String gName, String msgSmall, String msgBig, Bitmap gIcon, RemoteViews bigRV, RemoteViews smallRV)
    {
        // Below API 16 this falls back to commonNotif with msgSmall. Otherwise msgSmall is the
        // title, smallRV replaces the collapsed view and bigRV becomes the expanded view; gName is
        // used only on the fallback path.
        Notification nt;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            nt = commonNotif(pi, gName, msgSmall, gIcon);
        }
        else
        {
            Notification.Builder builder = new Notification.Builder(context).setContentTitle(msgSmall).setContentIntent(pi).setAutoCancel(true).setLargeIcon(gIcon).setSmallIcon(R.mipmap.icon_notif);
            if (smallRV != null)
                builder.setContent(smallRV);
            nt = builder.build();

            if (bigRV != null)
                nt.bigContentView = bigRV;  // Only available in 16+
        }

        return nt;
    }

    private Notification getSpinnerNotif(PendingIntent pi, String gName, String msgBig, Bitmap gIcon)
    {
        // The spinner layouts are used as they are, with no text or images filled in; msgBig
        // serves for both message arguments.
        RemoteViews bigRV = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large);
        RemoteViews smallRV = new RemoteViews(context.getPackageName(), R.layout.notif_spinner);

        Notification nt = imageNotif(pi, gName,msgBig, msgBig, gIcon, bigRV, smallRV);

        return nt;
    }

    private Notification getDailyBonusNotif(PendingIntent pi, String gName, String msgBig, Bitmap gIcon, String buttonText)
    {
        // The expanded view shows gIcon as its preview next to the button; the collapsed view
        // carries msgBig and the button. Both buttons fire the same tap intent as the notif body.
        RemoteViews bigRV = new RemoteViews(context.getPackageName(), R.layout.notif_dailybonus);
        bigRV.setTextViewText(R.id.lets_play, buttonText);
        bigRV.setImageViewBitmap(R.id.notif_preview, gIcon);
        bigRV.setOnClickPendingIntent(R.id.lets_play, pi);

        RemoteViews smallRV = new RemoteViews(context.getPackageName(), R.layout.notif_small);
        smallRV.setTextViewText(R.id.notif_msg, msgBig);
        smallRV.setTextViewText(R.id.lets_play, buttonText);
        smallRV.setOnClickPendingIntent(R.id.lets_play, pi);

        Notification nt = imageNotif(pi, gName, msgBig, msgBig, gIcon, bigRV, smallRV);

        return nt;
    }

    private Notification getCompassNotif(PendingIntent pi, String gName, String msgBig, String msgSmall, Bitmap gIcon, String buttonText)
    {
        // The expanded view shows msgSmall and the collapsed view msgBig, with gIcon as the
        // preview image; both buttons fire the tap intent.
        RemoteViews bigRV = new RemoteViews(context.getPackageName(), R.layout.notif_compass);
        bigRV.setTextViewText(R.id.notif_msg, msgSmall);
        bigRV.setTextViewText(R.id.lets_play, buttonText);
        bigRV.setOnClickPendingIntent(R.id.lets_play, pi);
        bigRV.setImageViewBitmap(R.id.notif_preview, gIcon);

        RemoteViews smallRV = new RemoteViews(context.getPackageName(), R.layout.notif_compass_small);
        smallRV.setTextViewText(R.id.notif_msg, msgBig);
        smallRV.setTextViewText(R.id.lets_play, buttonText);
        smallRV.setOnClickPendingIntent(R.id.lets_play, pi);

        Notification nt = imageNotif(pi, gName, msgBig, msgBig, gIcon, bigRV, smallRV);

        return nt;
    }

    private Notification getNotification(PendingIntent pi, String gName, String msgBig, String msgSmall, Bitmap preview, Bitmap gIcon, String buttonText, int notifType, int smallLayoutId, Bitmap notifIcon)
    {
        Notification nt;

        // Expanded view: msgSmall, the preview and notifIcon. Collapsed view: smallLayoutId with
        // msgBig and gIcon, falling back to the preview when gIcon is null. imageNotif receives
        // the preview as its large icon.
        RemoteViews bigRV = new RemoteViews(context.getPackageName(), R.layout.notif_dailybonus);
        bigRV.setTextViewText(R.id.notif_msg, msgSmall);
        bigRV.setTextViewText(R.id.lets_play, buttonText);
        bigRV.setOnClickPendingIntent(R.id.lets_play, pi);
        bigRV.setImageViewBitmap(R.id.notif_preview, preview);
        bigRV.setImageViewBitmap(R.id.notif_icon, notifIcon);

        Bitmap smallIcon = gIcon;
        if (smallIcon == null)
            smallIcon = preview;

        RemoteViews smallRV = new RemoteViews(context.getPackageName(), smallLayoutId);
        smallRV.setTextViewText(R.id.notif_msg, msgBig);
        smallRV.setTextViewText(R.id.lets_play, buttonText);
        smallRV.setOnClickPendingIntent(R.id.lets_play, pi);
        smallRV.setImageViewBitmap(R.id.notif_icon, smallIcon);

        nt = imageNotif(pi, gName, msgBig, msgSmall, preview, bigRV, smallRV);

        return nt;
    }

    private Notification getInviteFriendsNotif(PendingIntent pi, String gName, String msgBig, String msgSmall, Bitmap preview, String buttonText, Bitmap[] friends)
    {
        Notification nt;
        boolean hasInvalidFriendImage = true;

        Log.i("GuessUp","textOrImage is  "+textOrImage);

        // The four-face layout is used only when exactly four slots are passed and textOrImage is
        // not "text"; otherwise commonNotif posts msgBig with the preview as large icon.
        if (friends.length == 4)
        {
            if(!textOrImage.equals("text"))
            {
                hasInvalidFriendImage = false;
            }
        }

        if (hasInvalidFriendImage)
        {
            Log.i("GuessUp", "Invalid friend image info");

            nt = commonNotif(pi, gName, msgBig, preview);
        }
        else
        {
            RemoteViews bigRV = new RemoteViews(context.getPackageName(), R.layout.notif_invitefriends);
            bigRV.setTextViewText(R.id.invite_msg, msgSmall);
            bigRV.setTextViewText(R.id.invite, buttonText);
            bigRV.setOnClickPendingIntent(R.id.invite, pi);
            // Each face slot is filled from the matching array index, so the array needs all four
            // entries, which the length check above ensures.
            bigRV.setImageViewBitmap(R.id.friend_0, friends[0]);
            bigRV.setImageViewBitmap(R.id.friend_1, friends[1]);
            bigRV.setImageViewBitmap(R.id.friend_2, friends[2]);
            bigRV.setImageViewBitmap(R.id.friend_3, friends[3]);

            RemoteViews smallRV = new RemoteViews(context.getPackageName(), R.layout.notif_small);
            smallRV.setTextViewText(R.id.notif_msg, msgBig);
            smallRV.setTextViewText(R.id.lets_play, buttonText);
            smallRV.setOnClickPendingIntent(R.id.lets_play, pi);
            smallRV.setImageViewBitmap(R.id.notif_icon, friends[0]);

            nt = imageNotif(pi, gName, msgBig, msgBig, preview, bigRV, smallRV);
        }

        return nt;
    }

    private Notification getNotif(PendingIntent pi, String gName, String msgBig, String msgSmall, Bitmap preview, Bitmap gIcon, String buttonText, int notifType, int smallLayoutId, Bitmap[] friends, Bitmap notifIcon)
    {
        Notification nt;

        // When the game's recorded version differs from Util.getVersionCode, the plain common
        // notif is used whatever the kind.
        if (game.getAppOpenVersion() != Util.getVersionCode())
        {
            nt = commonNotif(pi, gName, msgSmall, gIcon);
        }
        else
        {
            // The spinner uses its own layouts; invite friends sets textOrImage to "text" before
            // calling getInviteFriendsNotif; every other kind, bonus, hint and compass included,
            // posts commonNotif with the preview as large icon.
            switch (notifType)
            {
                case NOTIF_SPINNER:
                    nt = getSpinnerNotif(pi, gName, msgBig, preview);
                    break;

                case NOTIF_INVITE_FRIENDS:
                    textOrImage = "text";

                    nt = getInviteFriendsNotif(pi, gName, msgBig, msgSmall, preview, buttonText, friends);
                    break;
                default:
                    textOrImage = "text";
                    nt = commonNotif(pi, gName, msgSmall, preview);
                    break;
            }
        }

        return nt;
    }
}
