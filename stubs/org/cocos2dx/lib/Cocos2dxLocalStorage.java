// Stand-in for the Cocos2d-x engine's local storage (not served by any registry): a working SQLite key/value store.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Cocos2dxLocalStorage {
    private static final String TAG = "Cocos2dxLocalStorage";
    private static Context context;
    private static SQLiteDatabase db;
    private static String table;

    public static synchronized void setContext(Context c) { context = c; }

    /** Opens (creating if needed) the database file dbName in the app's database folder with a key/value table. */
    public static synchronized boolean init(String dbName, String tableName) {
        if (context == null) return false;
        try {
            SQLiteDatabase d = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            d.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (key TEXT PRIMARY KEY, value TEXT)");
            if (db != null && db != d) db.close();
            db = d;
            table = tableName;
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "init failed", e);
            return false;
        }
    }

    /** The stored text, or null when the key is absent or the store is not open. */
    public static synchronized String getItem(String key) {
        if (db == null || key == null) return null;
        try (Cursor c = db.rawQuery("SELECT value FROM " + table + " WHERE key = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "getItem failed", e);
            return null;
        }
    }

    public static synchronized void setItem(String key, String value) {
        if (db == null || key == null) return;
        try {
            db.execSQL("INSERT OR REPLACE INTO " + table + " (key, value) VALUES (?, ?)", new Object[]{key, value});
        } catch (RuntimeException e) {
            Log.w(TAG, "setItem failed", e);
        }
    }
}
