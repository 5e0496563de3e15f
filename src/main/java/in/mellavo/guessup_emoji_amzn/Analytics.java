/*
 * Static facade that fans the game's analytics calls out to Firebase Analytics, Crashlytics
 * (custom keys, log lines and Answers events), Adjust and Tapjoy, so callers describe an
 * occurrence once and each method decides which of those receive it. One of the two init overloads
 * must run first: they fill the shared static handles that nearly every method uses without a null
 * check, and only the Activity overload stores the activity whose SharedPreferences the Adjust
 * once-only methods read. Those methods keep a boolean per event and ref id in the "GamePrefs"
 * file, so a given event fires at most once per ref id on the device. Install tracking is the one
 * method that checks for missing handles before logging.
 */
package in.mellavo.guessup_emoji_amzn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.Tapjoy;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class Analytics {
    /**
     * Set by init and read by most methods below; it stays null until an init call succeeds.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Doubles as the "already initialised" marker: init skips the getInstance calls once this is
     * non-null.
     */
    private static Answers answers = null;
    private static Crashlytics crashlytics = null;
    /**
     * Only init(Activity) assigns this, and installEvent and triggerAdjustCustomEvent read
     * preferences through it.
     */
    private static Activity activity = null;

    /**
     * The SDK handles are fetched at most once, but the activity is replaced on every call, so the
     * latest Activity passed in is the one used for preferences.
     */
    public static void init(Activity activity){
        if(answers == null) {
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                answers = Answers.getInstance();
                // If any getInstance throws, the exception is swallowed; answers may still be
                // null, so the next init call tries again.
                crashlytics = Crashlytics.getInstance();
            } catch (Exception e) {

            }
        }

        Analytics.activity = activity;
    }

    /**
     * Same handle setup as the Activity overload but leaves the stored activity untouched, so the
     * preference-based Adjust methods still need init(Activity).
     */
    public static void init(Context context){
        if(answers == null) {
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                answers = Answers.getInstance();
                crashlytics = Crashlytics.getInstance();
            } catch (Exception e) {
            }
        }
    }

    public static void setAppOpen(){
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
    }

    public static void setUserId(String userId){
        mFirebaseAnalytics.setUserId(userId);
        // The Crashlytics key "rid" holds the latest id, so later crash reports carry the user id
        // last set.
        Crashlytics.setString("rid", userId);
    }

    public static void setDeviceInfo(String cpuArch, String deviceWidth, String deviceHeight, String deviceModel, String deviceId, String country, String online){
        Crashlytics.setString("cpu_arch", cpuArch);
        // Concatenating "" turns a null argument into the text "null" rather than passing null;
        // the same applies to the online key.
        Crashlytics.setString("device_width", deviceWidth +"");
        Crashlytics.setString("device_height", deviceHeight +"");
        Crashlytics.setString("device_model", deviceModel);
        Crashlytics.setString("device_id", deviceId);
        Crashlytics.setString("country", country);
        Crashlytics.setString("online", online + "");
    }

    public static void screenView(String screenName) {
        // The "screen" key keeps only the most recent name, so a crash report shows the last
        // screen viewed.
        Crashlytics.setString("screen", screenName);
        answers.logContentView(new ContentViewEvent().putContentName(screenName));

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Only successful purchases are logged; a failed one returns before any SDK is touched, so
     * putSuccess below always receives true. The userPlay and userPass arguments are not read.
     */
    public static void purchase(boolean success, float price, String currency, String itemName, String itemType, String itemId, String transactionId,
                                String userPlay, String userPass) {
        if(!success) {
            return;
        }
        answers.logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(price))
                .putCurrency(Currency.getInstance(currency))
                .putItemName(itemName)
                .putItemType(itemType)
                .putItemId(itemId)
                .putSuccess(success));

        // The same price and currency go to Tapjoy, Adjust (as revenue) and Firebase, so every
        // tracker reports one amount per purchase.
        Tapjoy.trackPurchase(itemId, currency, price, null);

        AdjustEvent adjustEvent = new AdjustEvent("pmvxmb");
        adjustEvent.setRevenue(price, currency);
        Adjust.trackEvent(adjustEvent);

        Bundle bundle = new Bundle();
        // The float price is widened to double for the Firebase VALUE parameter.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    public static void purchaseBegin(float price, String currency, String itemName, String itemType, String itemId) {
        // One purchase start is logged twice to Answers, as an add-to-cart and as a checkout with
        // a count of 1, and once to Firebase as BEGIN_CHECKOUT without the item details.
        answers.logAddToCart(new AddToCartEvent()
                .putCustomAttribute("name", itemName)
                .putCustomAttribute("type", itemType)
                .putCustomAttribute("itemId", itemId)
                .putCurrency(Currency.getInstance(currency)));
        answers.logStartCheckout(new StartCheckoutEvent()
                .putCustomAttribute("name", itemName)
                .putCustomAttribute("type", itemType)
                .putCustomAttribute("itemId", itemId)
                .putTotalPrice(BigDecimal.valueOf(price))
                .putCurrency(Currency.getInstance(currency))
                .putItemCount(1));

        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public static void spendVirtualCurrency(String itemName, String virtualCurrencyName, int value){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName);
        // The int amount is stored as a long, the type Firebase uses for VALUE.
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);

        answers.logCustom(new CustomEvent("spend").putCustomAttribute("item", itemName).putCustomAttribute("currency", virtualCurrencyName).putCustomAttribute("val", value));
    }

    public static void share(String method, String contentName, String contentType, String contentId) {
        answers.logShare(new ShareEvent()
                .putMethod(method)
                .putContentName(contentName)
                .putContentType(contentType)
                .putContentId(contentId));
    }

    public static void rating(int rating, String contentName) {
        answers.logRating(new RatingEvent()
                .putRating(rating)
                .putContentName(contentName));
    }

    public static void signUp(String method, String userId,  boolean success) {
        answers.logSignUp(new SignUpEvent()
                .putMethod(method)
                .putCustomAttribute("rid", userId)
                .putSuccess(success));
    }

    public static void login(String method, String screen,  boolean success) {
        answers.logLogin(new LoginEvent()
                .putMethod(method)
                .putCustomAttribute("screen", screen)
                .putSuccess(success));

        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        bundle.putBoolean("success", success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public static void invite(String method, String screen, int size) {
        answers.logInvite(new InviteEvent()
                .putMethod(method)
                .putCustomAttribute("screen", screen)
                .putCustomAttribute("count", size));
    }

    /**
     * The "level_start" key keeps only the latest level name, so a crash shows which level was
     * last started.
     */
    public static void levelStart(String levelName) {
        answers.logLevelStart(new LevelStartEvent()
                .putLevelName(levelName));
        Crashlytics.setString("level_start", levelName);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LEVEL, levelName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
    }

    public static void levelEnd(String levelName, int score, boolean success) {
        answers.logLevelEnd(new LevelEndEvent()
                .putLevelName(levelName)
                .putScore(score)
                .putSuccess(success));
        // Paired with the "level_start" key: if the two differ in a crash report, the level last
        // started had not ended.
        Crashlytics.setString("level_end", levelName);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LEVEL, levelName);
        bundle.putInt(FirebaseAnalytics.Param.SCORE, score);
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, success);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);
    }

    /**
     * The Answers event is always named "Track" and carries the other values under short attribute
     * keys; eventName appears only in the Crashlytics log line.
     */
    public static void customEvent(String eventName, String tv, String pl_tv, String dt, String action, String from, String ac, String ty, int co, String op){
        answers.logCustom(new CustomEvent("Track")
                .putCustomAttribute("k", tv)
                .putCustomAttribute("p", pl_tv)
                .putCustomAttribute("c", dt)
                .putCustomAttribute("o", action)

                .putCustomAttribute("f", from)
                .putCustomAttribute("g", ac)
                .putCustomAttribute("s", ty)
                .putCustomAttribute("co", co)

                .putCustomAttribute("oppId", op));

        // Fields are joined with ";" in argument order, e.g. eventName "win", co 3, op "x" and
        // every other value "a" give "win;a;a;a;a;a;a;a;3;x".
        sendReport(eventName + ";" + tv + ";" + pl_tv + ";" + dt + ";" + action + ";" + from + ";" + ac + ";" + ty + ";" + co + ";" + op);
    }

    public static void sendReport(String log){
        // The line is written to the Crashlytics log under the tag "GuessUp", so it shows up with
        // the next crash report.
        crashlytics.getCore().log(1, "GuessUp", log);
    }

    public static void sendBreadcrumb(String log){
    }

    /**
     * A null source means nothing is logged at all; the other campaign fields fall back to "" so
     * both trackers receive all five attributes.
     */
    public static void install(String status, String source, String medium, String term, String content, String campaign) {
        if(source==null)
            return;
        if(medium==null)
            medium = "";
        if(term==null)
            term = "";
        if(content==null)
            content = "";
        if(campaign==null)
            campaign = "";

        try {
            // Unlike the other methods, this one checks both handles, logging a message instead of
            // throwing when init has not run yet.
            if(answers !=null && mFirebaseAnalytics!=null) {
                answers.logCustom(new CustomEvent(status)
                        .putCustomAttribute("source", source)
                        .putCustomAttribute("medium", medium)
                        .putCustomAttribute("term", term)
                        .putCustomAttribute("content", content)
                        .putCustomAttribute("campaign", campaign));

                Bundle bundle = new Bundle();
                bundle.putString("source", source);
                bundle.putString("medium", medium);
                bundle.putString("term", term);
                bundle.putString("content", content);
                bundle.putString("campaign", campaign);
                // The status argument is the event name for both Answers and Firebase.
                mFirebaseAnalytics.logEvent(status, bundle);
            }else {
                Log.i("GuessUp", "Null objects while tracking installs");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void userSyncStart(boolean hasRefId) {
        answers.logCustom(new CustomEvent("SyncStartUser")
                .putCustomAttribute("hasRefId", hasRefId+""));

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", hasRefId);
        mFirebaseAnalytics.logEvent("SyncStartUser", bundle);
    }

    public static void userSyncEnd(boolean hasRefId, String action, boolean success) {
        answers.logCustom(new CustomEvent("SyncEndUser")
                .putCustomAttribute("hasRefId", hasRefId+"")
                .putCustomAttribute("action", action)
                .putCustomAttribute("success", success+""));

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", hasRefId);
        bundle.putString("action", action);
        bundle.putBoolean("success", success);
        mFirebaseAnalytics.logEvent("SyncEndUser", bundle);
    }

    public static void refIdMissing(int numWins) {
        // Online and ping state are read once so Answers and Firebase get the same values; Answers
        // gets them as text, Firebase as booleans.
        boolean online = Util.isOnline();
        boolean ping = Util.isPingWorking();
        answers.logCustom(new CustomEvent("RefIdMissing")
                .putCustomAttribute("level", numWins)
                .putCustomAttribute("online", "" + online)
                .putCustomAttribute("ping", ping +""));

        Bundle bundle = new Bundle();
        bundle.putInt("level", numWins);
        bundle.putBoolean("online", online);
        bundle.putBoolean("ping", ping);
        mFirebaseAnalytics.logEvent("RefIdMissing", bundle);
    }

    /**
     * Sends the Adjust install event at most once per ref id, guarded by the preference key
     * "install_" plus the ref id.
     */
    public static void installEvent(String refId){
        String eventToken = "pgz15u";

        SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        String pingOnce = "install_" + refId;

        String evty = "install";
        // evty becomes "logout" when any stored preference key contains this event token, such as
        // a once-only key that triggerAdjustCustomEvent writes when given this token, e.g. the
        // token plus "_42".
        for(Map.Entry<String, ?> entry : prefs.getAll().entrySet()){
            if(entry.getKey().contains(eventToken)){
                evty = "logout";
                break;
            }
        }

        if(prefs!=null) {
            if (!prefs.getBoolean(pingOnce, false)) {
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                adjustEvent.addPartnerParameter("refid", refId);
                adjustEvent.addPartnerParameter("gid", "12");
                adjustEvent.addPartnerParameter("cli", "2");
                // Partner parameters match triggerAdjustEvent, plus the evty value chosen above.
                adjustEvent.addPartnerParameter("b", ""+Util.getVersionCode());
                adjustEvent.addPartnerParameter("evty", ""+evty);
                Adjust.trackEvent(adjustEvent);
                Log.i("GuessUp", "firing custom install event with refid::" + refId);

                SharedPreferences.Editor edit = prefs.edit();
                // The flag is written only after the event is handed to Adjust, and apply saves it
                // in the background, so a second call with the same ref id sends nothing.
                edit.putBoolean(pingOnce, true);
                edit.apply();
            }
        }
    }

    public static void incentLevelComplete(String refId){
        triggerAdjustCustomEvent(refId, "elc5i5");
    }

    /**
     * Once-only wrapper: the key is the token, "_" and the ref id, e.g. "elc5i5_42", so a given
     * token fires once per ref id while other tokens or ids are still sent.
     */
    public static void triggerAdjustCustomEvent(String refId, String eventToken){
        SharedPreferences prefs = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        String pingOnce = eventToken+"_" + refId;

        if(prefs!=null) {
            if (!prefs.getBoolean(pingOnce, false)) {
                triggerAdjustEvent(refId, eventToken);

                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(pingOnce, true);
                edit.apply();
            }
        }
    }

    /**
     * Sends without any once-only check, so each call reaches Adjust; callers needing
     * deduplication go through triggerAdjustCustomEvent.
     */
    public static void triggerAdjustEvent(String refId, String eventToken) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addPartnerParameter("refid", refId);
        adjustEvent.addPartnerParameter("gid", "12");
        adjustEvent.addPartnerParameter("cli", "2");
        adjustEvent.addPartnerParameter("b", ""+Util.getVersionCode());
        Adjust.trackEvent(adjustEvent);
        Log.i("GuessUp", "firing adjust event with refid::" + refId);
    }

    public static void syncFabricEvent(String eventName, String status) {
        answers.logCustom(new CustomEvent(eventName)
                .putCustomAttribute("status", status)
                .putCustomAttribute("buildNum",""+Util.getVersionCode()));
    }

    public static void crashEvent(String name, String reason, String version) {
        // The crash is also passed to Track.trackCounter before the Answers event.
        Track.trackCounter("crash", name, reason, version, "", "", "", "1", "");
        answers.logCustom(new CustomEvent("crash")
                .putCustomAttribute("name", name)
                .putCustomAttribute("reason", reason)
                .putCustomAttribute("version",version));
    }

    public static void alarmErrorEvent(String reason) {
        answers.logCustom(new CustomEvent("alarm_error")
                .putCustomAttribute("type", reason));
    }

    public static void alarmEvent(String reason) {
        answers.logCustom(new CustomEvent("alarm")
                .putCustomAttribute("type", reason));
    }

    public static void alarmEventFor(String reason, String response) {
        // The event name grows with the reason, e.g. reason "daily" gives "alarm_daily", so each
        // reason gets its own Answers event.
        answers.logCustom(new CustomEvent("alarm_"+reason)
                .putCustomAttribute("type", response));
    }

    /**
     * Sent and not-sent notifications use "alarm_sent_" and "alarm_not_sent_" prefixes plus the
     * reason, keeping them as separate Answers events.
     */
    public static void notifSentEventFor(String reason, String type, String nextNotifName, String graphic) {
        answers.logCustom(new CustomEvent("alarm_sent_"+reason)
                .putCustomAttribute("type", type)
                .putCustomAttribute("name", nextNotifName)
                .putCustomAttribute("graphic", graphic));
    }

    public static void notifNotSentEventFor(String reason, String nextNotifName, String causeOfFailure) {
        answers.logCustom(new CustomEvent("alarm_not_sent_"+reason)
                .putCustomAttribute("type", nextNotifName)
                .putCustomAttribute("reason", causeOfFailure));
    }

    /**
     * The four ad methods each log a fixed event name with the given status; only the offerwall
     * one adds a type attribute.
     */
    public static void bannerEventFor(String status) {
        answers.logCustom(new CustomEvent("BannerAds").putCustomAttribute("status", status));
    }

    public static void interstitialEventFor(String status) {
        answers.logCustom(new CustomEvent("interstitialAds").putCustomAttribute("status", status));
    }

    public static void videoEventFor(String status) {
        answers.logCustom(new CustomEvent("videoAds").putCustomAttribute("status", status));
    }

    public static void offerwallEventFor(String status, String ty) {
        answers.logCustom(new CustomEvent("offerwallAds").putCustomAttribute("status", status).putCustomAttribute("offerwallType", ty));
    }
}
