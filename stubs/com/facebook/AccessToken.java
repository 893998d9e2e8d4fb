/*
 * Stand-in for the Facebook SDK's access token (sign-in service, not rebuilt): the signed-in
 * user's id and expiry, and the current token, which the login stand-in or a test sets.
 */
package com.facebook;

import java.io.Serializable;
import java.util.Date;

public class AccessToken implements Serializable {
    private static AccessToken current;

    private final String userId;
    private final Date expires;

    public AccessToken(String userId, Date expires) {
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Held only in memory; the SDK also saves the token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
