// Stand-in for the Facebook SDK's AccessToken (Facebook sign-in is not rebuilt here): only the members the
// app calls. The token of the signed-in local user is held in memory; no network is used.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * Active just means non-null here; the SDK also treats expired tokens as inactive.
     */
    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
