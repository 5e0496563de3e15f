// Stand-in for the Facebook SDK (sign-in service, not rebuilt): a Graph API call, answered locally.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The Graph service is absent: answers are {"data":[]} unless setAnswer gave one for the path. */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, String> answers = new HashMap<>();

    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * For tests only: later requests for graphPath are answered with a fresh copy of answer as it
     * is now; null restores the empty answer.
     */
    public static void setAnswer(String graphPath, JSONObject answer) {
        if (answer == null)
            answers.remove(graphPath);
        else
            answers.put(graphPath, answer.toString());
    }

    /** Answers the callback later, on the main looper. */
    public void executeAsync() {
        Log.d("GraphRequest", httpMethod + " " + graphPath + " " + parameters + " (no network)");
        String answer = answers.getOrDefault(graphPath, "{\"data\":[]}");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null)
                return;
            try {
                callback.onCompleted(new GraphResponse(graphPath, new JSONObject(answer)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
