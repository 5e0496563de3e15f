// Stand-in for the Facebook SDK (sharing, not rebuilt): opens the share screen and reports its result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * show opens a screen with startActivityForResult(Intent(ACTION_SHARE), REQUEST_CODE). When its
 * result reaches the CallbackManager, RESULT_OK gives a new post id.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB03;
    public static final String ACTION_SHARE = "com.facebook.standin.action.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Every kind of content can be shown here. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, "Share", callback,
                () -> new Sharer.Result(CallbackManagerImpl.newId()));
    }

    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE), REQUEST_CODE);
    }
}
