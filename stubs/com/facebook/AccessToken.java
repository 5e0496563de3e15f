// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the signed-in user's access token.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class AccessToken {
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.expires = new Date(expires.getTime());
    }

    /** Stand-in helper: a new token for userId with a fresh token string, valid for 60 days. */
    public static AccessToken issue(String userId, Collection<String> permissions) {
        return new AccessToken(UUID.randomUUID().toString(), userId, permissions,
                new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Later, on the main looper: a fresh current token for the same user, or a failure if none. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken old = current;
            if (old != null)
                current = issue(old.userId, old.permissions);
            if (callback == null)
                return;
            if (old == null)
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            else
                callback.OnTokenRefreshed(current);
        });
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
