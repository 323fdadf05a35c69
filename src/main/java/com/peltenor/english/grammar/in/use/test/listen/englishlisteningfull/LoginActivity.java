/*
 * Runs a Facebook sign-in from one screen. onCreate registers a callback with the SDK's
 * LoginManager through a CallbackManager, and the login button then starts the sign-in. The SDK's
 * result comes back through onActivityResult, which hands it to the CallbackManager, which in turn
 * calls the callback. On success the token, user id and name are written to preferences through
 * ActivityUtils and the screen closes; on error it stays open for another try.
 */
package com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;

import java.util.Arrays;

/**
 * Signs the user in with Facebook and stores api_token, name and user_id where ActivityUtils reads
 * them. Leaving without signing in (Not now, Back or a cancelled sign-in) stores nothing.
 */
public class LoginActivity extends AppCompatActivity {
    private CallbackManager callbackManager;
    private ActivityUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        utils = new ActivityUtils(this);
        // Created here, before any result can arrive, because onActivityResult forwards every
        // result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // The current profile may be null here; the name is then stored as an empty string
                // instead of failing.
                Profile profile = Profile.getCurrentProfile();
                // All three values are written before finish, so they are already in place when
                // the screen closes.
                ActivityUtils.saveStringPref("api_token", accessToken.getToken());
                ActivityUtils.saveStringPref("user_id", accessToken.getUserId());
                ActivityUtils.saveStringPref("name", profile == null ? "" : profile.getName());
                utils.showToast("Login successfully!");
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                // There is no finish here, so the screen stays open and the user can press the
                // login button again.
                utils.showToast("Cannot login: " + error.getMessage());
            }
        });

        findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                        Arrays.asList("public_profile", "email"));
            }
        });
        findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forward, the SDK's sign-in result never reaches the registered callback,
        // and none of its three methods would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
