// Stand-in for the Facebook SDK (game requests, not rebuilt): opens the request screen and reports its result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * show opens a screen with startActivityForResult(Intent(ACTION_GAME_REQUEST), REQUEST_CODE).
 * When its result reaches the CallbackManager, RESULT_OK gives a new request id and the
 * recipients named in the shown content's "to".
 */
public class GameRequestDialog {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION_GAME_REQUEST = "com.facebook.standin.action.GAME_REQUEST";

    private final Activity activity;
    private GameRequestContent shown;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, "Game request", callback,
                () -> new Result(CallbackManagerImpl.newId(), recipients()));
    }

    public void show(GameRequestContent content) {
        shown = content;
        activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST), REQUEST_CODE);
    }

    private List<String> recipients() {
        List<String> ids = new ArrayList<>();
        String to = shown == null ? null : shown.getTo();
        if (to != null) {
            for (String id : to.split(",")) {
                if (!id.trim().isEmpty())
                    ids.add(id.trim());
            }
        }
        return Collections.unmodifiableList(ids);
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
