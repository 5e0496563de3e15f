// Stand-in for the Tapjoy SDK (ad service, not rebuilt): a named place where content is shown.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * requestContent makes content available and ready (later, on the main looper:
 * onRequestSuccess, then onContentReady). showContent uses it up (onContentShow, then
 * onContentDismiss).
 */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean available;
    private boolean ready;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        main.post(() -> {
            available = true;
            ready = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        Log.d(Tapjoy.TAG, "showing content of placement " + name);
        available = false;
        ready = false;
        main.post(() -> {
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
