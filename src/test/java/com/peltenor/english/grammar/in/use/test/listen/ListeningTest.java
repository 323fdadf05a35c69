/*
 * Robolectric tests drive the listening part of the app end to end: the home grid, the category
 * screen with its drawer and lesson list, the lesson fragment with its player, quiz, download,
 * favorite and report actions, and the syncing of lessons. Each test first opens a screen through
 * openListening, which launches once to sync and then again on the chosen drawer row. The tests
 * then reach views through the lessonList, row and openLesson helpers. Waiting is done in two
 * ways: idleFor advances the simulated clock, while idleUntil polls in real time so that
 * background network and database work can finish. Results are checked in views, toasts, shared
 * preferences and the app's own DAO.
 */
package com.peltenor.english.grammar.in.use.test.listen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.listen.fragment.LessonListFragment;
import com.peltenor.english.grammar.in.use.test.listen.fragment.ListeningLessonFragment;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLesson;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7's, 11's and 19's listening jobs (and issue 3's first listening screen), against the running stub server. */
@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
    /**
     * The remote audio that lesson 0 of the "Daily Life" row plays before it has been downloaded;
     * tests compare it with the sources recorded in played.
     */
    static final String AUDIO = "http://audio.example/audios/listening/coffee_shop.wav";
    /**
     * Every data source the shadowed media player was asked to describe, in order, filled by the
     * provider registered in registerMedia.
     */
    final List<DataSource> played = new ArrayList<>();
    /**
     * Set by openListening, or directly by a test; lessonList, row, listed and openLesson all read
     * it, so one of these must run first.
     */
    ListeningActivity screen;

    /**
     * Runs before every test, so any media the app plays is known to the shadow player instead of
     * failing as unknown.
     */
    @Before
    public void registerMedia() {
        // the host's part: the device player gets a 3 s medium for whatever the app plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A duration of 3000 ms and a preparation delay of 0, so prepare completes as soon as
            // the looper runs.
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
    }

    /**
     * Polls for up to 60 s of real time, running the main looper each pass and sleeping 20 ms
     * between passes so that background threads can post their results back to it.
     */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * Advances only the simulated clock and runs the tasks that fall due; no real time passes, so
     * this cannot wait for work on other threads.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The DAO of the app's own database, so rows written here are the ones the screens read.
     */
    static AudioLessonDao lessons() {
        return ((MyApp) RuntimeEnvironment.getApplication()).getDaoSession().getAudioLessonDao();
    }

    /**
     * The shared preferences file named after the package, which holds "cat_position" and
     * "nextRate".
     */
    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The app's own toasts (ActivityUtils) have a custom view; plain ones have a text. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() != null ? text(t.getView(), R.id.text) : ShadowToast.getTextOfLatestToast();
    }

    static void touch(View view) {
        // Sends only an ACTION_DOWN at (0, 0) with no ACTION_UP, so listeners that act on the
        // press fire but no click is produced.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Opens the listening screen on drawer row `row`, after a first launch synced the lessons. */
    ListeningActivity openListening(int row) {
        // The first launch on a new database syncs with the server, and its "1 new lessons are
        // added!!" toast marks the sync as done.
        Robolectric.buildActivity(ListeningActivity.class).setup();
        idleUntil(() -> "1 new lessons are added!!".equals(toast()));
        // The row is committed before the second launch so that its setup reads it and opens that
        // category.
        prefs().edit().putInt("cat_position", row).commit();
        screen = Robolectric.buildActivity(ListeningActivity.class).setup().get();
        // Lets the list work that setup posted run before callers read the list.
        idleFor(100);
        return screen;
    }

    ListView lessonList() {
        return screen.findViewById(R.id.list);
    }

    View row(int position) {
        // Builds a fresh row from the adapter, with no recycled view, so a row can be read even if
        // the ListView never laid out its children.
        return lessonList().getAdapter().getView(position, null, lessonList());
    }

    /**
     * Returns titles as the rows show them, which can differ in case from the stored title: the
     * stored "Booking a Hotel Room" is listed as "Booking A Hotel Room".
     */
    List<String> listed() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lessonList().getAdapter().getCount(); i++) {
            titles.add(text(row(i), R.id.lesson_title));
        }
        return titles;
    }

    /** Taps lesson `position` of the list and answers the lesson screen, its audio prepared. */
    View openLesson(int position) {
        // The second of simulated time covers the fragment transaction and the zero-delay audio
        // preparation.
        shadowOf(lessonList()).performItemClick(position);
        idleFor(1000);
        Fragment lesson = screen.getFragmentManager().findFragmentById(R.id.lesson_frag);
        assertTrue(lesson instanceof ListeningLessonFragment);
        return lesson.getView();
    }

    AudioLesson stored(long id) {
        AudioLesson lesson = lessons().load(id);
        // load can hand back the session's cached object; refresh rereads the row, so values the
        // app wrote meanwhile are seen.
        lesson.refresh();
        return lesson;
    }

    @Test
    public void homeOpensWithFavoriteAndNewAndTheShippedCategoriesThenSyncsThem() {
        // The grid holds Favorite, New and then the three shipped categories: 2 + 3 = 5 cells,
        // plus one ad view in adLayout.
        ListeningMainActivity home = Robolectric.buildActivity(ListeningMainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.lesson_grid);
        assertEquals("Favorite Lessons", cell(grid, 0));
        assertEquals("New Lessons", cell(grid, 1));
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.adLayout)).getChildCount());
        assertEquals("Daily Life", cell(grid, 2));
        assertEquals("Work", cell(grid, 4));

        // the menu syncs again, even before the two days are over
        MyApp app = (MyApp) home.getApplication();
        // Emptying the category table makes the count going back to 3 proof that the menu sync
        // ran.
        app.getDaoSession().getAudioCatDao().deleteAll();
        shadowOf(home).clickMenuItem(R.id.action_lis_sync);
        idleUntil(() -> app.getDaoSession().getAudioCatDao().count() == 3);

        // a cell opens the lessons of its category
        shadowOf(grid).performItemClick(3);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ListeningActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, prefs().getInt("cat_position", 0));
    }

    static String cell(GridView grid, int position) {
        return text(grid.getAdapter().getView(position, null, grid), R.id.cat_title);
    }

    @Test
    public void aCategoryListsItsLessonsAndTheDrawerCountsThem() {
        // Row 2 is the "Daily Life" category, whose two lessons most of the tests use.
        openListening(2);
        assertEquals("Daily Life", screen.getSupportActionBar().getTitle().toString());
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LessonListFragment);
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.adLayout)).getChildCount());
        assertEquals(List.of("At The Coffee Shop", "Asking For Directions"), listed());
        assertEquals("Accent: British", text(row(0), R.id.lesson_description));
        assertEquals("Accent: American", text(row(1), R.id.lesson_description));

        ListView drawer = screen.findViewById(R.id.left_drawer);
        // Drawer row 3 is "Travel", and its count of 2 matches the lessons stored for it after the
        // first sync.
        View travel = drawer.getAdapter().getView(3, null, drawer);
        assertEquals("Travel", text(travel, R.id.title));
        assertEquals("2", text(travel, R.id.drawer_count));

        // the newest lesson is missing: the menu fetches what came after the newest stored one
        lessons().deleteByKey(4L);
        // Without the reset, the same toast left over from openListening would end the wait at
        // once.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_get_more);
        idleUntil(() -> "1 new lessons are added!!".equals(toast()));
        assertEquals("Booking a Hotel Room", lessons().load(4L).getTitle());
    }

    @Test
    public void aFreshInstallListsTheShippedLessonsAtOnceAndTheSyncAddsTheNewest() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, the first launch cannot sync, so the "Travel" row shows only the lessons
        // shipped with the app.
        shadowOf(network).setActiveNetworkInfo(null);
        prefs().edit().putInt("cat_position", 3).commit();
        screen = Robolectric.buildActivity(ListeningActivity.class).setup().get();
        assertEquals(List.of("Asking For Directions"), listed());

        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, openListening's first launch syncs and adds the newest lesson to the same
        // row.
        openListening(3);
        assertEquals(List.of("Asking For Directions", "Booking A Hotel Room"), listed());
    }

    @Test
    public void theNewRowListsTheNewestLessons() {
        // Row 1 is "New Lessons", which lists the newest lesson first.
        openListening(1);
        assertEquals("New Lessons!", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Booking A Hotel Room", listed().get(0));
    }

    @Test
    public void aLessonShowsItsSectionsEachWithItsOwnArrow() {
        openListening(2);
        View lesson = openLesson(0);
        assertEquals("At The Coffee Shop", screen.getSupportActionBar().getTitle().toString());
        assertTrue(text(lesson, R.id.content_text).contains("Hi, can I have a large latte, please?"));
        assertEquals("She works in a bank.", text(lesson.findViewById(R.id.sentences_layout), R.id.sentence));
        ViewGroup questions = lesson.findViewById(R.id.questions_container);
        assertEquals("1. What does Anna order?", ((TextView) questions.getChildAt(0)).getText().toString());
        assertEquals(4, ((RadioGroup) questions.getChildAt(1)).getChildCount());
        // In an open lesson the intro section is hidden and the sentences section is open, shown
        // by the open-arrow drawable.
        assertEquals(View.GONE, lesson.findViewById(R.id.intro_layout).getVisibility());
        assertEquals(R.drawable.abc_btn_check_to_on_mtrl_000, arrow(lesson, R.id.sentences_arrow));

        lesson.findViewById(R.id.explanation_toggle).performClick();
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.explanation_text).getVisibility());
        assertTrue(text(lesson, R.id.explanation_text).contains("to order politely"));
        assertEquals(R.drawable.abc_btn_check_to_on_mtrl_000, arrow(lesson, R.id.explanation_arrow));

        // sections close and open again, turning their arrows
        idleFor(100);
        lesson.findViewById(R.id.sentences_toggle).performClick();
        assertEquals(R.drawable.abc_btn_radio_to_on_mtrl_015, arrow(lesson, R.id.sentences_arrow));
        // Two simulated seconds let the collapse run to the end, leaving the section at height 0.
        idleFor(2000);
        assertEquals(0, lesson.findViewById(R.id.sentences_layout).getHeight());
        lesson.findViewById(R.id.sentences_toggle).performClick();
        assertEquals(R.drawable.abc_btn_check_to_on_mtrl_000, arrow(lesson, R.id.sentences_arrow));
    }

    /**
     * Reports which drawable resource the arrow image was created from, which is how open and
     * closed arrows are told apart.
     */
    static int arrow(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseAndSeekDriveThePlayer() {
        openListening(2);
        View lesson = openLesson(0);
        // The audio reaches the player when the lesson opens, before play is pressed.
        assertTrue(played.contains(DataSource.toDataSource(AUDIO)));
        touch(lesson.findViewById(R.id.play_btn));
        // After 1500 ms of play the clock shows 0:01 and the 3000 ms medium shows 0:03, so times
        // are shown in whole seconds.
        idleFor(1500);
        assertEquals("0:01", text(lesson, R.id.current_time));
        assertEquals("0:03", text(lesson, R.id.duration));

        // A second press pauses the player, so another simulated second leaves the clock at 0:01.
        touch(lesson.findViewById(R.id.play_btn));
        idleFor(1000);
        assertEquals("0:01", text(lesson, R.id.current_time));

        SeekBar seekBar = lesson.findViewById(R.id.seek_bar);
        seekBar.setProgress(900);
        // The seek is applied when tracking stops; a progress of 900 puts the 3 s medium at 0:02.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleFor(50);
        assertEquals("0:02", text(lesson, R.id.current_time));

        touch(lesson.findViewById(R.id.repeat_btn));
        // The repeat button reports its new state with a toast.
        assertEquals("Repeat is ON", toast());
    }

    @Test
    public void downloadSavesTheAudioAndPlaysItFromTheFile() throws Exception {
        openListening(2);
        View lesson = openLesson(0);
        lesson.findViewById(R.id.download_btn).performClick();
        // The progress layout is visible while the download runs and gone once the completion
        // toast has appeared.
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.progress_layout).getVisibility());
        idleUntil(() -> "Congratulation, audio downloaded completely!".equals(toast()));
        // The file is named after the last segment of the audio URL; its first four bytes "RIFF"
        // show that real WAV bytes were saved.
        File file = new File(new ActivityUtils(screen).getStoragePath(), "coffee_shop.wav");
        assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
        assertEquals(1, stored(1).getDownloaded());
        assertEquals(View.GONE, lesson.findViewById(R.id.progress_layout).getVisibility());
        idleFor(100);
        // Once downloaded, the lesson plays from the local path instead of the URL.
        assertTrue(played.contains(DataSource.toDataSource(file.getPath())));

        // again: it asks, deletes and downloads anew
        ShadowToast.reset();
        // A second download of an audio that is already stored asks for confirmation first;
        // confirming deletes the file and downloads it again.
        lesson.findViewById(R.id.download_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.delete_audio_confirm), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Congratulation, audio downloaded completely!".equals(toast()));
        assertTrue(file.exists());
    }

    @Test
    public void theHeartMakesTheLessonAFavorite() {
        openListening(2);
        View lesson = openLesson(0);
        touch(lesson.findViewById(R.id.favorite_btn));
        // The server answers the like with the count of others who like the lesson, and the toast
        // quotes the count stored in getLiked.
        idleUntil(() -> toast() != null && toast().startsWith("You and "));
        AudioLesson liked = stored(1);
        assertEquals(1, liked.getFavorite());
        assertEquals("You and " + liked.getLiked() + " people like this lesson.", toast());

        // the open drawer shows the new count
        ListView drawer = screen.findViewById(R.id.left_drawer);
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        idleFor(100);
        assertEquals("1", text(drawer.getChildAt(0), R.id.drawer_count));
        shadowOf(drawer).performItemClick(0);
        idleFor(100);
        assertEquals(List.of("At The Coffee Shop"), listed());
    }

    @Test
    public void aLikeMadeOfflineIsSentOnceOnTheNextOpeningOnline() {
        openListening(2);
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, the heart only marks the lesson locally and shows the plain favorites toast.
        shadowOf(network).setActiveNetworkInfo(null);
        touch(openLesson(0).findViewById(R.id.favorite_btn));
        assertEquals("This lesson is added to your favorites.", toast());

        shadowOf(network).setActiveNetworkInfo(online);
        // Reopening the lesson while online sends the pending like once and marks it synced.
        screen.onBackPressed();
        idleFor(100);
        openLesson(0);
        idleUntil(() -> toast().startsWith("You and "));
        assertEquals(1, stored(1).getSynced());

        // opened again, it sends no like
        ShadowToast.reset();
        screen.onBackPressed();
        idleFor(100);
        openLesson(0);
        // An absent toast cannot be polled for, so this waits a fixed 1.5 s of real time before
        // checking that none came.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(toast());
    }

    @Test
    public void backFromALessonReturnsToTheList() {
        openListening(2);
        openLesson(1);
        // The first back press pops only the lesson fragment and keeps the list; the second
        // finishes the activity.
        screen.onBackPressed();
        idleFor(100);
        assertNull(screen.getFragmentManager().findFragmentById(R.id.lesson_frag));
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LessonListFragment);
        assertFalse(screen.isFinishing());
        assertEquals(2, listed().size());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    static RadioButton option(ViewGroup questions, int question, String text) {
        // The questions container holds, for each question, its text at child 2q and its
        // RadioGroup at 2q + 1, with the check button as the last child.
        RadioGroup group = (RadioGroup) questions.getChildAt(2 * question + 1);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) return button;
        }
        // Fails with the missing option's text, so a wrong option label is easy to spot.
        throw new AssertionError(text);
    }

    @Test
    public void theQuizScoresAndEightyPercentPasses() {
        openListening(2);
        ViewGroup questions = openLesson(0).findViewById(R.id.questions_container);
        View check = questions.getChildAt(questions.getChildCount() - 1);
        // The status is read before checking, so the test can show that a failing score leaves it
        // unchanged.
        int synced = stored(1).getStatus();
        option(questions, 0, "A large latte").performClick();
        option(questions, 1, "Two fifty").performClick();
        check.performClick();
        // One right answer out of two is 50%, below the pass mark, so the status stays as it was.
        assertEquals("Your Score is: 1/2  (50%)", toast());
        assertEquals(synced, stored(1).getStatus());

        option(questions, 1, "Three fifty").performClick();
        check.performClick();
        // Two out of two is 100%, which passes and sets the status to 2.
        assertEquals("Your Score is: 2/2  (100%)", toast());
        assertEquals(2, stored(1).getStatus());
    }

    @Test
    public void aSentenceOpensItsGrammarLessonAndAWordTheDictionary() {
        openListening(2);
        View lesson = openLesson(0);
        ((ViewGroup) lesson.findViewById(R.id.sentences_layout)).getChildAt(0).performClick();
        Intent grammar = shadowOf(screen).getNextStartedActivity();
        assertEquals(LessonDetaiActivity.class.getName(), grammar.getComponent().getClassName());
        assertEquals("8", grammar.getStringExtra("id"));

        TextView content = lesson.findViewById(R.id.content_text);
        Spanned spanned = (Spanned) content.getText();
        // Clicks the span under the first letter of "latte", which opens the dictionary dialog
        // with that word filled in.
        int at = content.getText().toString().indexOf("latte");
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
        idleFor(100);
        Dialog dictionary = ShadowDialog.getLatestDialog();
        assertTrue(dictionary.isShowing());
        assertEquals("latte", ((com.rey.material.widget.EditText) dictionary.findViewById(R.id.word)).getText().toString());
    }

    @Test
    public void theReportButtonSendsAReport() throws Exception {
        openListening(2);
        View lesson = openLesson(0);
        // the host's part: a device always has an ANDROID_ID, which the report sends
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c1a2b3c4d5e6f");
        lesson.findViewById(R.id.report_btn).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // The nanoTime suffix makes the text unique, so finding it in the reports file proves that
        // this run's report arrived.
        String words = "audio stops early " + System.nanoTime();
        ((EditText) report.findViewById(R.id.email_address)).setText("anna@example.com");
        ((EditText) report.findViewById(R.id.report)).setText(words);
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> screen.getString(R.string.report_sent).equals(toast()));
        // Reports are read back from the file the server writes, relative to the test's working
        // directory.
        String stored = new String(Files.readAllBytes(Paths.get("stubs/server/work/reports.txt")), "UTF-8");
        assertTrue(stored.contains(words));
        assertTrue(stored.contains("anna@example.com"));
    }

    @Test
    public void shareAndRateOpenTheirIntents() {
        openListening(2);
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the app's store listing address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        screen.findViewById(R.id.rate_us_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals("market://details?id=" + screen.getPackageName(),
                shadowOf(screen).getNextStartedActivity().getDataString());
        // After rating, the next prompt is pushed to 5000 and the ad view is hidden.
        assertEquals(5000, prefs().getInt("nextRate", 0));
        assertEquals(View.GONE, screen.findViewById(R.id.admobView).getVisibility());
    }

    @Test
    public void harmlessMistakesTellTheUser() {
        openListening(2);
        ViewGroup questions = openLesson(0).findViewById(R.id.questions_container);
        // Only one of the two questions is answered, so checking asks for all answers instead of
        // scoring.
        option(questions, 0, "A large latte").performClick();
        questions.getChildAt(questions.getChildCount() - 1).performClick();
        assertEquals("Please answer all questions first!", toast());

        screen.onBackPressed();
        idleFor(100);
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        View lesson = openLesson(1);
        touch(lesson.findViewById(R.id.play_btn));
        // Offline, playing a lesson whose audio is not downloaded shows a toast instead of
        // starting the player.
        assertEquals("Please connect to internet to get audio!", toast());
    }

    @Test
    public void anUpdatedLessonKeepsItsPassedQuizAndItsFavorite() {
        openListening(2);
        // the stored copy of lesson 4 is older than the server's, and its quiz was passed
        AudioLesson hotel = stored(4);
        hotel.setStatus(2);
        hotel.setFavorite(1);
        hotel.setUpdated("2024-04-01 00:00:00");
        lessons().update(hotel);
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_get_more);
        idleUntil(() -> "1 new lessons are added!!".equals(toast()));
        assertEquals("2024-04-20 16:45:00", stored(4).getUpdated());
        assertEquals(2, stored(4).getStatus());
        assertEquals(1, stored(4).getFavorite());
    }

    @Test
    public void anUpdateThatFailsClosesItsSpinner() {
        openListening(2);
        // the host's part: the device is offline, so no connection opens
        AsyncHttpClient client = Ion.getDefault(screen).getHttpClient();
        // Fails every socket request at once with UnknownHostException, as if the host could not
        // be resolved.
        SimpleMiddleware offline = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                data.connectCallback.onConnectCompleted(new UnknownHostException(data.request.getUri().getHost()), null);
                return new SimpleCancellable();
            }
        };
        // Inserted at the front of the chain, so it answers before any real connection is tried.
        client.insertMiddleware(offline);
        try {
            shadowOf(screen).clickMenuItem(R.id.action_get_more);
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner.isShowing());
            long end = System.currentTimeMillis() + 3000;
            // Gives the failed request 3 s of real time to close the spinner; the assertion then
            // tells a spinner left open apart from a slow one.
            idleUntil(() -> !spinner.isShowing() || System.currentTimeMillis() > end);
            assertFalse(spinner.isShowing());
        } finally {
            // Removed in finally so that later requests through the same default Ion client can
            // connect again.
            client.getMiddleware().remove(offline);
        }
    }

    @Test
    public void leavingALessonWhoseAudioIsStillPreparingReleasesThePlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player the app creates, including any created before the lesson's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the host's part: this medium takes long to prepare
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 60000));
        openListening(2);
        openLesson(0);
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(players.size() - 1).getState());
        screen.onBackPressed();
        idleFor(100);
        // Every player must reach END, meaning each was released, even the one that never finished
        // preparing.
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void aLessonWithoutQuestionsScoresItsCheck() {
        openListening(2);
        AudioLesson coffee = stored(1);
        // An empty question list leaves only the check button in the container.
        coffee.setQuestion("[]");
        lessons().update(coffee);
        ViewGroup questions = openLesson(0).findViewById(R.id.questions_container);
        questions.getChildAt(questions.getChildCount() - 1).performClick();
        // With no questions the score is 0/0, shown as 0%, and checking raises no error.
        assertEquals("Your Score is: 0/0  (0%)", toast());
    }
}
