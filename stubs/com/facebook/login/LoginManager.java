// Stand-in for the Facebook SDK (sign-in service, not rebuilt): starts the login screen and reports its result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A login opens a screen with startActivityForResult(Intent(ACTION_LOGIN), REQUEST_CODE). When
 * its result reaches the CallbackManager, RESULT_OK signs in: a new current token holding the
 * asked permissions, and a LoginResult whose recently granted permissions are the asked ones.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.standin.action.LOGIN";
    /** The one user who signs in here. */
    static final String USER_ID = "100000000000000";

    private static LoginManager instance;

    private Set<String> asked = Collections.emptySet();

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, "Login", callback, () -> {
            AccessToken token = AccessToken.issue(USER_ID, asked);
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token, asked);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        asked = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }
}
