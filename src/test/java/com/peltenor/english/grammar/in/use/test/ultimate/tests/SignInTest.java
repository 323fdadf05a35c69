/*
 * Follows sign-in and sign-out from the home screen, cancel on the login screen, and the sign-in
 * prompt the test screen raises. The facebook button must store the token, name and user id in the
 * app's prefs and finish the login screen. Logout must clear them and the Facebook access token.
 * The prompt test relies on dialogSaying returning the latest dialog with the prompt text and on
 * comparing dialogs by identity.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.LoginActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.peltenor.english.grammar.in.use.test.ultimate.tests.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PROMPT = "Please login to save your test and learn from your mistake in the future!";

    @Test
    public void homeLoginSignsInStoresTheUserAndLogoutClearsIt() {
        ActivityController<GrammarMainActivity> controller = Robolectric.buildActivity(GrammarMainActivity.class).setup();
        GrammarMainActivity home = controller.get();
        // With nobody signed in, tvLogout opens LoginActivity; after sign-in the same view logs
        // out, and its label is shown in tvLogin.
        home.findViewById(R.id.tvLogout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        login.findViewById(R.id.login_facebook).performClick();
        // The home screen's prefs are read because they share one file with what the login screen
        // wrote.
        SharedPreferences prefs = prefs(home);
        assertEquals(ALICE, prefs.getString("api_token", ""));
        assertEquals("Alice Local", prefs.getString("name", ""));
        assertEquals("1", prefs.getString("user_id", ""));
        assertTrue(login.isFinishing());

        // The label is read only after a pause and resume, once the home screen has been back in
        // the foreground since the sign-in.
        controller.pause().resume();
        assertEquals("Logout", text(home.getWindow().getDecorView(), R.id.tvLogin));
        home.findViewById(R.id.tvLogout).performClick();
        assertEquals("", prefs.getString("api_token", ""));
        assertEquals("", prefs.getString("name", ""));
        assertFalse(AccessToken.isCurrentAccessTokenActive());
        assertEquals("Login", text(home.getWindow().getDecorView(), R.id.tvLogin));
    }

    @Test
    public void cancelLeavesTheUserSignedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_cancel).performClick();
        assertTrue(login.isFinishing());
        // The null defaults tell an absent key from an empty string, so the asserts require that
        // cancel stored nothing.
        assertNull(prefs(login).getString("api_token", null));
        assertNull(prefs(login).getString("user_id", null));
    }

    @Test
    public void testScreenPromptOpensLoginAndDontAskAgainStopsIt() {
        // An intent without extras is enough to raise the prompt and is reused for all three
        // screens below.
        Intent random = intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        TestActivity test = Robolectric.buildActivity(TestActivity.class, random).setup().get();
        AlertDialog prompt = dialogSaying(PROMPT);
        assertNotNull(prompt);
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());

        // A second screen must raise a new prompt dialog, not the first one again.
        Robolectric.buildActivity(TestActivity.class, random).setup();
        AlertDialog again = dialogSaying(PROMPT);
        assertTrue(again != prompt);
        click(again, AlertDialog.BUTTON_NEUTRAL);
        // The neutral button must store showLogin as 0; the default of 1 makes the assert fail if
        // the key was never written.
        assertEquals(0, prefs(test).getInt("showLogin", 1));

        Robolectric.buildActivity(TestActivity.class, random).setup();
        // The latest prompt is still the second dialog, which shows that the third screen raised
        // none.
        assertTrue(dialogSaying(PROMPT) == again);
    }
}
