/*
 * Keeps native-side bookkeeping values (notification times, processing time, referrer, CPU usage
 * and a writer tag) as one JSON object under a fixed key in Cocos2dx local storage. get() hands
 * out a single instance and reloads it from storage on every call, so values set in memory but not
 * saved are replaced on the next get(). Callers change values through the setters and then call
 * save.
 */
package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Flags {

    /**
     * Time of the last save, set by save from Util.getCurrentTimestampMs.
     */
    private long lastWrite = 0L;
    private long lastProcessing = 0L;
    private long lastDailyNotif = 0L;
    private long lastSenderNotif = 0L;
    private String tryReferrer = "";
    private int lastCpuUsage = 0;
    /**
     * Writer tag: save stores its savedBy argument under this key, and load reads it back.
     */
    private String wInfo = null;
    /**
     * Held in memory only; neither load nor save reads or writes it.
     */
    private boolean friendsFetched = false;

    /**
     * Only checked for null in get(), so setContext must be called with a non-null value first.
     */
    private static Context context = null;

    private static Flags flags = null;
    public static void setContext(Context c){
        context = c;
    }

    private Flags(){}

    /**
     * Returns the shared flags object, reloaded from local storage on every call.
     * @return the flags object
     * @throws Exception if the context has not been set
     */
    public static Flags get() throws Exception {
        if(context == null){
            throw new Exception("Flags context must be initialized before asking for flags object.");
        }
        if(flags == null){
            flags = new Flags();
        }
        flags.load();
        return flags;
    }


    /**
     * Keys are read in a fixed order. A missing key or unparsable text throws, which is logged and
     * returns false; fields read before the failure keep their new values and the rest stay
     * unchanged.
     */
    public boolean load(){
        String flagsAsString = "";
        try{
            flagsAsString = Cocos2dxLocalStorage.getItem("guessup_native_flags.json");
            Log.i("GuessUp", flagsAsString);
            JSONObject jObj = new JSONObject(flagsAsString);
            lastDailyNotif = jObj.getLong("lastDailyNotif");
            lastSenderNotif = jObj.getLong("lastSenderNotif");
            lastProcessing = jObj.getLong("lastProcessing");
            lastWrite = jObj.getLong("lastWrite");
            tryReferrer = jObj.getString("tryReferrer");
            lastCpuUsage = jObj.getInt("lastCpuUsage");
            wInfo = jObj.getString("wInfo");

            Log.i("GuessUp", "Last daily notif loaded as:"+lastDailyNotif);
            return true;
        } catch(Exception e){
            Log.e("GuessUp", "No data for flags yet."+flagsAsString);
            return false;
        }
    }

    /**
     * Writes every stored field, with savedBy as wInfo and the current time as lastWrite, records
     * a debug counter and then replaces the whole stored object. Returns false, after logging, if
     * any step throws.
     */
    public boolean save(String savedBy){
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("lastDailyNotif", getLastDailyNotif());
            jObj.put("lastSenderNotif", getLastSenderNotif());
            jObj.put("lastProcessing", lastProcessing);
            jObj.put("tryReferrer", tryReferrer);
            jObj.put("lastCpuUsage", lastCpuUsage);
            jObj.put("wInfo", savedBy);
            lastWrite = Util.getCurrentTimestampMs();
            jObj.put("lastWrite", lastWrite);
            Track.trackCounter("debug", "nf", "write", savedBy, "", "", "", "", "");
            Cocos2dxLocalStorage.setItem("guessup_native_flags.json", jObj.toString());
            Log.i("GuessUp", "Saved flags as:"+jObj.toString()+"; by: "+savedBy);
        } catch(Exception e){
            Crashlytics.logException(e);
            Log.i("GuessUp", "Exception when saving flags");
            return false;
        }
        return true;
    }

    public long getLastDailyNotif() {
        return lastDailyNotif;
    }

    public void setLastDailyNotif(long lastDailyNotif) {
        this.lastDailyNotif = lastDailyNotif;
    }

    public long getLastSenderNotif() {
        return lastSenderNotif;
    }

    public void setLastSenderNotif(long lastSenderNotif) {
        this.lastSenderNotif = lastSenderNotif;
    }

    public void setTryReferrer(String tryReferrer) {
        this.tryReferrer = tryReferrer;
    }

    /**
     * Reloads first so the save keeps values stored since the last load. It then stores the CPU
     * reading scaled by 100 and rounded, e.g. 0.237 gives 24, and saves with writer tag "flags".
     */
    public void updateCpuUsage() {
        load();
        float fCpu = Util.readCpuUsage();
        lastCpuUsage = Math.round(fCpu*100);
        Log.i("GuessUp", "Got CPU usage as:"+fCpu+";"+lastCpuUsage);
        save("flags");
    }

    public void setFriendsFetched(boolean friendsFetched) {
        this.friendsFetched = friendsFetched;
    }
}
