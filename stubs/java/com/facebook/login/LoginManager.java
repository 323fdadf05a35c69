// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in is not rebuilt here): no network and no
// Facebook screen. Signing in makes one local user current (the user "Alice Local" of the stub server,
// stubs/server/data/users.txt, whose api token the app then uses) and reports success to the registered
// callback; logOut() clears it.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    static final String LOCAL_TOKEN = "test-token-alice";
    static final String LOCAL_USER_ID = "1";
    static final String LOCAL_NAME = "Alice Local";

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Ignores the manager, which the SDK routes login results through.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Ignores both arguments and calls back before returning, rather than after an activity result
     * as the SDK does.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken(LOCAL_TOKEN, LOCAL_USER_ID);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(LOCAL_NAME));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
