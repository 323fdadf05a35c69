/*
 * Drives ListVocDicActivity's dictionary dialog against a running HTTPS dictionary server. Each
 * test seeds the shared preferences and the local vocabulary table, opens the activity and its
 * dialog, and triggers a lookup, a heart click or a sync. It then polls until the asynchronous
 * answer has reached the views or the database. waitFor is the single point where the test waits:
 * it runs queued main-looper work and sleeps so the network threads can progress, so every
 * assertion on a server answer comes after a waitFor. Two tests call the answer callbacks directly
 * with hand-written JSON and need no network, while two others change the shared Ion client and
 * restore it in a finally block.
 */
package com.welvotor.dictionarylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.rey.material.widget.EditText;
import com.welvotor.dictionarylibrary.entities.Vocabulary;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The dictionary's network jobs against the running stub server (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class DictionaryServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test's own session, used for inserts and counting queries; count() reads the table each
     * time, so it sees rows the app writes after a click or a sync.
     */
    private final VocabularyDao dao = new DictionaryDatabase(context).getDaoSession().getVocabularyDao();
    private ListVocDicActivity activity;
    private Dialog dialog;

    /** A returning user who chose French (see WordListTest.chooseLanguage), optionally signed in. */
    private void openDialog(String apiToken) {
        // Must be written before the activity is built, because setup() takes it through create,
        // start and resume in one go; the tests that need no signed-in user pass an empty token.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("langPos", 1).putString("lang", "fr").putString("api_token", apiToken).commit();
        activity = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
        // An empty word only opens the dialog and starts no lookup (the last test checks this),
        // leaving an idle dialog to type into.
        activity.wordLookup.showWord("");
        // Idling runs anything showWord posted to the main looper, so the dialog is up before
        // getLatestDialog picks it.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    private void search(String word) {
        EditText input = dialog.findViewById(R.id.word);
        input.setText(word);
        // Simulates the keyboard's search key on the word field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This wait only shows that an answer arrived if the lookup made the indicator visible
        // before onEditorAction returned; if it is still GONE at that point, the wait ends at
        // once.
        waitFor(() -> dialog.findViewById(R.id.loadingDic).getVisibility() == View.GONE);
    }

    /**
     * Polls done up to 500 times, 20 ms apart, which is about 10 seconds in all. Each round idles
     * the main looper so that callbacks the HTTP threads posted there can run, then sleeps so
     * those threads can progress. A final call to done decides the outcome. An exception thrown by
     * done, such as an IOException from serverWords, is wrapped in an AssertionError. A failing
     * assertTrue is an Error rather than an Exception, so it passes through with its own message.
     */
    private static void waitFor(Callable<Boolean> done) {
        try {
            // The condition is checked before each round, so a condition that is already true
            // costs no sleep.
            for (int i = 0; i < 500 && !done.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no answer from the stub server", done.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads from the current dialog, so dialog must already be set by openDialog or by the test.
     */
    private String texts(int id) {
        return WordListTest.texts(dialog.findViewById(id));
    }

    /**
     * Counts only rows for the word whose Favorite flag is true; non-favourite rows for the same
     * word are ignored.
     */
    private long favourites(String word) {
        return dao.queryBuilder().where(VocabularyDao.Properties.Word.eq(word), VocabularyDao.Properties.Favorite.eq(true)).count();
    }

    /** Read through a new session, so no entity cached in this test's session is handed back. */
    private Vocabulary stored(String word) {
        // unique() gives null when the word is missing, which makes a getter call on the result
        // throw; it also expects no more than one row for the word.
        return new DictionaryDatabase(context).getDaoSession().getVocabularyDao().queryBuilder()
                .where(VocabularyDao.Properties.Word.eq(word)).unique();
    }

    @Test
    public void looksUpATypedWordInTheChosenLanguage() {
        openDialog("");
        ((Spinner) dialog.findViewById(R.id.chooseLanguage)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("es", new AppHelper(activity).getStringPref("lang", ""));
        search("apple");
        LinearLayout meanings = dialog.findViewById(R.id.meaning);
        assertEquals(1, meanings.getChildCount());
        assertTrue(meanings.getChildAt(0) instanceof com.welvotor.dictionarylibrary.views.MeaningView);
        // Worked through texts: the single MeaningView's phrase view gives manzana and a newline,
        // and its meaning view gives the dash line and a newline.
        assertEquals("manzana\n- a round fruit with firm white flesh and red, green or yellow skin\n", texts(R.id.meaning));
        assertEquals("She ate an apple for lunch.\n-> Comió una manzana en el almuerzo.\n", texts(R.id.examples));
        assertEquals("/ˈæp.əl/", ((TextView) dialog.findViewById(R.id.pronUs)).getText().toString());
        assertEquals("/ˈæp.l̩/", ((TextView) dialog.findViewById(R.id.pronUk)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.save).getVisibility());
    }

    @Test
    public void aNewUsersFirstWordIsLookedUp() {
        // Unlike openDialog, nothing is written to the preferences, so this user has chosen no
        // language and holds no token.
        activity = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
        // A non-empty word both opens the dialog and starts a lookup.
        activity.wordLookup.showWord("apple");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.loadingDic).getVisibility() == View.GONE);
        assertTrue(dialog.isShowing());
        // Only part of the English definition is checked; the translated phrase line is not
        // asserted.
        assertTrue(texts(R.id.meaning).contains("- a round fruit with firm white flesh"));
    }

    @Test
    public void aWordOnlyGlosbeHasIsFetchedThereAndParsedByTheApi() {
        openDialog("");
        search("umbrella");
        // French, the language openDialog stored; the meaning and example layouts match those of
        // the first test.
        assertEquals("parapluie\n- a device for protection from the rain\n", texts(R.id.meaning));
        assertEquals("Take an umbrella with you.\n-> Prends un parapluie.\n", texts(R.id.examples));
        assertEquals("/ʌmˈbrel.ə/", ((TextView) dialog.findViewById(R.id.pronUk)).getText().toString());
    }

    @Test
    public void tappingAWordInAMeaningLooksItUp() {
        openDialog("");
        search("kettle");
        // Child 0 of the meaning layout is the first MeaningView; its child 1 is the meaning line
        // made of clickable words, while child 0 is the phrase.
        TextView meaning = (TextView) ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.meaning)).getChildAt(0)).getChildAt(1);
        Spanned text = (Spanned) meaning.getText();
        // Clicks only the span that covers exactly water; if no span does, nothing is clicked and
        // the word assertion below fails.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class))
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals("water")) span.onClick(meaning);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> dialog.findViewById(R.id.loadingDic).getVisibility() == View.GONE);
        // The tapped word replaces the typed one in the input, and its answer replaces the
        // meanings.
        assertEquals("water", ((EditText) dialog.findViewById(R.id.word)).getText().toString());
        assertTrue(texts(R.id.meaning).startsWith("eau\n"));
    }

    @Test
    public void theHeartSavesAndUnsavesTheWordOnTheServer() throws IOException {
        // A token the server knows, so the save below reaches that user's word list.
        openDialog("test-token-bob");
        search("book");
        View heart = dialog.findViewById(R.id.save);
        heart.performClick();
        // Checked right after the click, before any waiting: the local favourite is written
        // synchronously, while the server call finishes later.
        assertEquals(1, favourites("book"));
        // The saved word's JSON is matched as text, so this relies on word being the first key of
        // each entry.
        waitFor(() -> serverWords("test-token-bob").contains("{\"word\":\"book\""));
        heart.performClick();
        // the stored word is deleted once the server has answered the removal
        waitFor(() -> dao.queryBuilder().where(VocabularyDao.Properties.Word.eq("book")).count() == 0);
        assertFalse(serverWords("test-token-bob").contains("{\"word\":\"book\""));
    }

    /** The user's words as the server holds them: the answer to a sync that sends none. */
    private static String serverWords(String apiToken) throws IOException {
        // Uses HttpURLConnection directly rather than Ion, so it blocks the test thread and is
        // unaffected by middleware or proxies set on Ion; setDoOutput(true) makes the request a
        // POST.
        HttpURLConnection sync = (HttpURLConnection) new URL("https://api.dictionary-sync.example/api/looked-up/syncUserWords").openConnection();
        sync.setDoOutput(true);
        // A form body whose token is not URL-encoded, which works for tokens made only of letters,
        // digits and dashes.
        sync.getOutputStream().write(("api_token=" + apiToken + "&lang=&vocWords=").getBytes(StandardCharsets.UTF_8));
        // getInputStream throws an IOException for an error status, and inside waitFor that
        // becomes an AssertionError.
        return new String(sync.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void syncSendsTheListAndSavesTheServersWordsInTheChosenLanguage() {
        // A favourite stored with only its word; every other field is null, so the pronunciation
        // asserted below must come from the sync.
        dao.insert(new Vocabulary(null, "water", null, null, null, null, null, null, true, null));
        // Here openDialog is used only for its preferences and token; the sync itself is started
        // from the activity's menu.
        openDialog("test-token-alice");
        shadowOf(activity).clickMenuItem(R.id.sync);
        ListView list = activity.findViewById(R.id.listVocs);
        // The adapter is read again on every poll, so an adapter swapped in after the sync is
        // still seen; a count of three means water plus at least apple and run.
        waitFor(() -> list.getAdapter().getCount() >= 3);
        // Exactly one favourite apple row, so a word sent by the server is stored once.
        assertEquals(1, favourites("apple"));
        assertEquals("/ˈwɑː.t̬ɚ/", stored("water").getPronUs());
        Vocabulary run = stored("run");
        assertTrue(run.isFavorite());
        // The first group of the stored meanings JSON has a French phrase, the language openDialog
        // chose.
        assertEquals("courir", com.google.gson.JsonParser.parseString(run.getMeaningsJson()).getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonObject("phrase").get("text").getAsString());
        assertEquals("/rʌn/", run.getPronUs());
    }

    @Test
    public void theHeartSendsTheTokenOverHttps() {
        openDialog("test-token-bob");
        search("happy");
        // A thread-safe list, because onRequest runs on Ion's HTTP thread while the test thread
        // reads the list.
        List<String> sent = new CopyOnWriteArrayList<>();
        SimpleMiddleware watch = new SimpleMiddleware() {
            @Override
            public void onRequest(OnRequestData data) {
                sent.add(data.request.getUri().toString());
            }
        };
        // Ion's default instance is shared, so the middleware is removed in finally to keep it out
        // of later tests; it is added after search, so the lookup's requests are not recorded.
        AsyncHttpClient client = Ion.getDefault(activity).getHttpClient();
        client.insertMiddleware(watch);
        try {
            View heart = dialog.findViewById(R.id.save);
            heart.performClick();
            // Save, then unsave; the wait ends only when the removal has gone through, so both
            // requests have been sent.
            heart.performClick();
            waitFor(() -> dao.queryBuilder().where(VocabularyDao.Properties.Word.eq("happy")).count() == 0);
        } finally {
            client.getMiddleware().remove(watch);
        }
        String saveWord = "https://api.dictionary.example/api/looked-up/saveUserWord";
        // Exactly two requests, both to the same HTTPS save endpoint for adding and for removing;
        // any other request sent through Ion in between breaks the equality.
        assertEquals(Arrays.asList(saveWord, saveWord), sent);
    }

    /** A Glosbe page the API finds nothing in: the answer ends the lookup. */
    @Test
    public void anEmptyAnswerForAGlosbePageHidesTheLoadingIndicator() {
        openDialog("");
        // Made visible by hand because no lookup was started here; the callback is what must hide
        // it.
        dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
        // Called directly on the test thread with no network: the first argument is null, and the
        // answer's tuc and examples arrays are empty.
        new ApiCallback(new GlosbeCallback(activity.wordLookup, "zither", "fr", null)).onCompleted(null,
                JsonParser.parseString("{\"result\":\"ok\",\"tuc\":[],\"examples\":[]}").getAsJsonObject());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingDic).getVisibility());
    }

    @Test
    public void anAnswerWithExamplesButNoMeaningsShowsTheExamples() {
        openDialog("");
        // Here tuc is missing altogether rather than empty, and the one example pair still renders
        // as the sentence followed by an arrow line.
        new ApiCallback(new GlosbeCallback(activity.wordLookup, "kettle", "fr", null)).onCompleted(null, JsonParser.parseString(
                "{\"result\":\"ok\",\"examples\":[{\"first\":\"Put the kettle on.\",\"second\":\"Mets la bouilloire.\"}]}").getAsJsonObject());
        assertEquals("Put the kettle on.\n-> Mets la bouilloire.\n", texts(R.id.examples));
    }

    @Test
    public void aSyncTheServerRefusesClosesTheSpinner() {
        // A token the server rejects.
        openDialog("test-token-expired");
        shadowOf(activity).clickMenuItem(R.id.sync);
        // Taken right after the click, when the sync's progress dialog, not the word dialog, is
        // the latest.
        Dialog spinner = ShadowDialog.getLatestDialog();
        // Checked first so that the wait below cannot pass before the spinner has ever been shown.
        assertTrue(spinner.isShowing());
        waitFor(() -> !spinner.isShowing());
    }

    @Test
    public void aSyncThatCannotConnectClosesTheSpinner() {
        openDialog("test-token-alice");
        // Routes Ion's HTTPS requests through this proxy, so the sync's connection fails.
        Ion.getDefault(activity).configure().proxySecure("127.0.0.1", 9); // nothing listens there
        try {
            shadowOf(activity).clickMenuItem(R.id.sync);
            Dialog spinner = ShadowDialog.getLatestDialog();
            waitFor(() -> !spinner.isShowing());
        } finally {
            // Restores direct connections on the shared Ion instance for later tests.
            Ion.getDefault(activity).configure().disableSecureProxy();
        }
    }

    @Test
    public void anEmptyWordOnlyShowsTheDialogAndOfflineNothingIsRequested() {
        openDialog("");
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.word)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingDic).getVisibility());

        // A null active network is how the app is made to see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The empty word is clicked first while offline; nothing checks this click except that no
        // meaning and no indicator appear afterwards.
        dialog.findViewById(R.id.translate).performClick();
        ((EditText) dialog.findViewById(R.id.word)).setText("apple");
        dialog.findViewById(R.id.translate).performClick();
        // The toast uses a custom layout, so its text is read from R.id.text inside the toast's
        // view.
        assertEquals("Please check your internet!",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingDic).getVisibility());
        // No meaning views were added, so the offline click showed no answer.
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.meaning)).getChildCount());
    }
}
