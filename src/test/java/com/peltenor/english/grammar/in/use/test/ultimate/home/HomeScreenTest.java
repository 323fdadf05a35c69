/*
 * Drives the launcher screen end to end. Each test builds GrammarMainActivity through the Screens
 * helpers, acts on it as a user would, and checks the intents it starts, the dialogs it opens and
 * what it writes to shared preferences. Tests that need the stub server turn the connection on and
 * poll with idleUntil until stored data appears; the others go offline so that only the shipped
 * database decides what is shown. Started intents are taken one at a time with next(), so each
 * check consumes the intent that the preceding action produced.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.peltenor.english.grammar.in.use.test.listen.ListeningMainActivity;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.ListLessonsActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyStoriesActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.welvotor.dictionarylibrary.ListVocDicActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.peltenor.english.grammar.in.use.test.ultimate.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The app keeps its settings in the preferences file named after its package, so prefs() opens
     * that same file to read what the app stored.
     */
    private final String pkg = app().getPackageName();

    private SharedPreferences prefs() {
        return app().getSharedPreferences(pkg, 0);
    }

    private static String market(String pkg) {
        return "market://details?id=" + pkg;
    }

    @Test
    public void aCategoryOpensItsLessonsFromTheDatabase() {
        online(false);
        GrammarMainActivity home = home();
        LinearLayout rows = home.findViewById(R.id.story_container);
        // The launcher shows one row per category from the database, 22 in all.
        assertEquals(22, rows.getChildCount());
        ListLessonsActivity list = category(home, "Nouns");
        assertEquals("Nouns", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Countable and Uncountable Nouns", "Plural Nouns", "Possessive Nouns", "Compound Nouns"),
                lessonTitles(list));
        View second = ((LinearLayout) list.findViewById(R.id.list_lessons_id)).getChildAt(1);
        // Row index 1 is "Plural Nouns" in the order above, and its vote count is expected to be
        // 14 while offline.
        assertEquals("14", ((TextView) second.findViewById(R.id.votes)).getText().toString());
    }

    @Test
    public void promotionsAreStoredAndShownInTheBanner() throws Exception {
        online(true);
        home();
        // The first launch fetches the promotion list in the background. Polling waits until the
        // list is saved as a JSON array string under "promote".
        idleUntil(() -> prefs().getString("promote", null) != null);
        assertEquals(30, prefs().getInt("adratePercent", 0));
        assertEquals("201234567", prefs().getString("key_startapp", null));
        JSONObject second = new JSONArray(prefs().getString("promote", null)).getJSONObject(1);

        // A second launch reads the stored list. Its banner is expected to show the entry at index
        // 1, and tapping the banner row opens that entry's store page.
        GrammarMainActivity home = home();
        assertEquals(second.getString("title"), text(home, R.id.promo_title));
        ((View) home.findViewById(R.id.promo_title).getParent()).performClick();
        assertEquals(market(second.getString("package")), next(home).getDataString());
    }

    @Test
    public void backShowsTheRateDialogOrThePromotions() throws Exception {
        online(true);
        GrammarMainActivity home = home();
        idleUntil(() -> prefs().getString("promote", null) != null);
        JSONObject first = new JSONArray(prefs().getString("promote", null)).getJSONObject(0);
        boolean rate = false, promo = false;
        // Each back press opens either the rate dialog, which is an AlertDialog, or the promotion
        // dialog, and the test does not pick which. It keeps pressing, at most 60 times, until it
        // has seen and checked both kinds.
        for (int i = 0; i < 60 && !(rate && promo); i++) {
            home.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(market(pkg), next(home).getDataString());
                rate = true;
            } else {
                RelativeLayout promo3 = dialog.findViewById(R.id.promo_3);
                assertEquals(first.getString("title"),
                        ((TextView) promo3.findViewById(R.id.title_tv_green_btn)).getText().toString());
                promo3.performClick();
                assertEquals(market(first.getString("package")), next(home).getDataString());
                promo = true;
            }
            // Each dialog is dismissed so that getLatestDialog returns the new dialog after the
            // next back press.
            dialog.dismiss();
        }
        assertTrue(rate && promo);
        // Rate dialogs are skipped by pressing back again until the promotion dialog shows. Its
        // cancel button must then finish the activity.
        home.onBackPressed();
        while (ShadowDialog.getLatestDialog() instanceof AlertDialog) home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withNoStoredPromotionsBackOffersTheInstallDialog() {
        // With the connection off nothing is fetched, so the back dialog falls back to an install
        // offer whose second slot opens the listening app's store page.
        online(false);
        GrammarMainActivity home = home();
        home.onBackPressed();
        while (ShadowDialog.getLatestDialog() instanceof AlertDialog) home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Install Learn English by Listening", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.promo_2).performClick();
        assertEquals(market("com.exampleauthor.english.grammar.in.use.test.ultimate.englishlistening"),
                next(home).getDataString());
    }

    @Test
    public void menuSharesTheAppOpensListeningAndSearches() {
        GrammarMainActivity home = home();
        // Sharing goes through a chooser that wraps a send intent, and the text of that send
        // intent ends with the app's store web address.
        shadowOf(home).clickMenuItem(R.id.share_app);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg));
        shadowOf(home).clickMenuItem(R.id.action_listen);
        assertEquals(ListeningActivity.class.getName(), next(home).getComponent().getClassName());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Search is only checked for having a SearchView as its action view; no query is typed.
        assertTrue(toolbar.getMenu().findItem(R.id.search).getActionView() instanceof SearchView);
    }

    @Test
    public void buttonsOpenTheirScreensAndStorePages() {
        GrammarMainActivity home = home();
        // Each button's intent is taken with next() straight after its click, so every click must
        // stay paired with its check.
        click(home, "Words");
        assertEquals(ListVocDicActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, "Listening");
        assertEquals(ListeningMainActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, "Favorite");
        Intent favorite = next(home);
        assertEquals(MyStoriesActivity.class.getName(), favorite.getComponent().getClassName());
        assertEquals("Favorite Lessons", favorite.getStringExtra("title"));
        click(home, "Rate us");
        assertEquals(market(pkg), next(home).getDataString());
        click(home, "Videos");
        assertEquals(market("com.examplecorp.englishvideo"), next(home).getDataString());
        // This button may open either of two store pages, so both are accepted.
        click(home, "Our apps");
        String ours = next(home).getDataString();
        assertTrue(ours, ours.equals(market("com.examplecorp.englishvideo"))
                || ours.equals("market://developer?id=Example+Studio"));
    }

    @Test
    public void aBannerGoesIntoTheAdLayoutAndTheFirstInterstitialWaits20Seconds() {
        // The connection is on, so the banner ad is created and placed as the first child of the
        // ad layout.
        online(true);
        long start = System.currentTimeMillis();
        GrammarMainActivity home = home();
        RelativeLayout adLayout = home.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        // Setup stores the earliest time for an interstitial at about 20 s after launch. The
        // bounds allow for how long setup took; for example, with start 1000 and a check at 1500,
        // any value from 21000 to 21500 passes.
        long next = prefs().getLong("nextShowAd", 0);
        assertTrue(next >= start + 20000 && next <= System.currentTimeMillis() + 20000);
    }
}
