/*
 * Covers the lesson screen: how it gets a lesson's HTML from the shipped database or the stub
 * server, shows it in WebViewBase, and handles votes, word taps and sharing. Most tests enter
 * through Screens.lesson, which builds the category list offline and only then sets the connection
 * the lesson screen will see. Results are read from the last HTML loaded into the web view, from
 * the database through fresh StoryDataSource instances, and from the latest toast.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.home;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;
import com.welvotor.dictionarylibrary.JsBridge;
import com.welvotor.dictionarylibrary.WebViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.peltenor.english.grammar.in.use.test.ultimate.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonScreenTest {

    /**
     * Returns the HTML last passed to loadDataWithBaseURL, so each later load replaces what
     * earlier checks saw.
     */
    private static String page(LessonDetaiActivity lesson) {
        WebViewBase webView = lesson.findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Opens and closes its own data source on every call, so a polling loop rereads the database
     * each time.
     */
    private static GrammarLesson stored(long id) {
        StoryDataSource data = new StoryDataSource(app());
        data.open();
        GrammarLesson lesson = data.getStoryById(id);
        data.close();
        return lesson;
    }

    private static String toast() {
        // The app's toast uses a custom view, so its text is read from R.id.text within that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void aRowOpensTheStoredLesson() {
        LessonDetaiActivity lesson = lesson("Nouns", "Plural Nouns", false);
        String page = page(lesson);
        // The connection is off, so the page can only come from the shipped row. It must also link
        // the two asset stylesheets and the script.
        assertTrue(page.contains("Most nouns add <b>-s</b>"));
        assertTrue(page.contains("file:///android_asset/style.css") && page.contains("file:///android_asset/grammar.css")
                && page.contains("file:///android_asset/android.js"));
        assertEquals("Plural Nouns", lesson.getSupportActionBar().getTitle());
        assertEquals("14", text(lesson, R.id.tv_number_vote));
    }

    @Test
    public void aLessonNotStoredIsDownloadedStoredAndShown() {
        online(true);
        home();
        // Lesson 68 is opened directly by id and title, bypassing the list. Its content appears
        // only once the download has been stored and loaded.
        Intent intent = new Intent(app(), LessonDetaiActivity.class).putExtra("id", "68").putExtra("title", "Present Perfect Continuous");
        LessonDetaiActivity lesson = Robolectric.buildActivity(LessonDetaiActivity.class, intent).setup().get();
        idleUntil(() -> page(lesson).contains("have/has been + -ing"));
        assertEquals("Present Perfect Continuous", lesson.getSupportActionBar().getTitle());
        GrammarLesson stored = stored(68L);
        assertTrue(stored.getContent().contains("have/has been + -ing"));
        assertEquals(Integer.toString(stored.getVote()), text(lesson, R.id.tv_number_vote));
    }

    @Test
    public void aShippedRowWithoutContentIsDownloadedStoredAndShown() {
        // This shipped row has no content, so opening it online makes the screen fetch, store and
        // show the text.
        LessonDetaiActivity lesson = lesson("Nouns", "Compound Nouns", true);
        idleUntil(() -> page(lesson).contains("A compound noun is made of"));
        assertTrue(stored(4L).getContent().contains("A compound noun is made of"));
    }

    @Test
    public void votingSendsTheVoteShowsTheCountAndStoresIt() {
        LessonDetaiActivity lesson = lesson("Nouns", "Plural Nouns", true);
        Intent intent = lesson.getIntent();
        lesson.findViewById(R.id.vote_layout).performClick();
        // Tapping vote marks the lesson as voted in the database and updates the count. Polling
        // waits for the stored flag to become 1.
        idleUntil(() -> stored(2L).getVoted() == 1);
        int votes = stored(2L).getVote();
        assertEquals(Integer.toString(votes), text(lesson, R.id.tv_number_vote));
        // The toast depends on the new count. With a count of 1 it is the first-vote message;
        // otherwise the following-vote format gets the number of earlier votes, so a count of 15
        // gives 14.
        assertEquals(votes == 1 ? lesson.getString(R.string.toast_vote_first)
                : String.format(lesson.getString(R.string.toast_vote_following), votes - 1), toast());

        // Opened again, the stored vote is taken back (which also leaves the server as it was).
        LessonDetaiActivity again = Robolectric.buildActivity(LessonDetaiActivity.class, intent).setup().get();
        again.findViewById(R.id.vote_layout).performClick();
        idleUntil(() -> stored(2L).getVoted() == 0);
        // The stored count drops by exactly one, for example from 15 back to 14, and the new
        // screen shows the same number.
        assertEquals(votes - 1, stored(2L).getVote());
        assertEquals(Integer.toString(votes - 1), text(again, R.id.tv_number_vote));
    }

    @Test
    public void aWordTappedInTheLessonOpensTheDictionary() {
        LessonDetaiActivity lesson = lesson("Nouns", "Plural Nouns", true);
        // Calls the bridge registered under "TextSelection" directly, as the page's script would
        // on a tap, so no JavaScript has to run.
        JsBridge bridge = (JsBridge) shadowOf((WebViewBase) lesson.findViewById(R.id.webView)).getJavascriptInterface("TextSelection");
        bridge.jsSelectWord("apple");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dictionary dialog's word field must be prefilled with the tapped word.
        assertEquals("apple", ((com.rey.material.widget.EditText) dialog.findViewById(R.id.word)).getText().toString());
    }

    @Test
    public void theLessonIsSharedAsText() {
        LessonDetaiActivity lesson = lesson("Nouns", "Plural Nouns", false);
        shadowOf(lesson).clickMenuItem(R.id.action_share_lesson);
        Intent send = next(lesson);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is plain: the page's "<b>-s</b>" arrives as "-s", and the title comes
        // first.
        assertTrue(text, text.startsWith("Plural Nouns") && text.contains("Most nouns add -s"));
        // The on-screen "Share" button must send exactly the same text as the menu item.
        click(lesson, "Share");
        assertEquals(text, next(lesson).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineALessonWithoutContentAsksToConnect() {
        LessonDetaiActivity lesson = lesson("Nouns", "Compound Nouns", false);
        // With the connection off and no stored content, the page shows a connect prompt instead
        // of the lesson.
        assertTrue(page(lesson).contains("Please connect to internet and load this stories first."));
    }
}
