/*
 * Exercises the test screens: the page list for a category, a category test, a lesson test, and
 * the offline retry path, all fed by server replies. The tests open screens from intents and poll
 * with idleUntil until server data fills a list. They then answer with answerAlternately, press
 * check, and compare the score shown with the percentage saved in preferences. The helpers come
 * from this package's own Screens class.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.ListTestActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.TestByCatActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.TestByLessonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.peltenor.english.grammar.in.use.test.ultimate.tests.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {

    @Test
    public void categoryPagesOpenTheirTestAndShowTheSavedScore() {
        GrammarMainActivity home = Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
        // The row at index 2 is expected to be "Present Tenses", and its test button starts the
        // page list.
        child(home.getWindow().getDecorView(), R.id.story_container, 2).findViewById(R.id.test_learning).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("Present Tenses", open.getStringExtra("title"));
        // The controller is kept so that the list can be paused and resumed later.
        ActivityController<ListTestActivity> controller = Robolectric.buildActivity(ListTestActivity.class, open).setup();
        ListTestActivity list = controller.get();
        ListView pages = list.findViewById(R.id.test_list_view);
        assertEquals(1, banners(list));
        // The pages arrive from the server, and this category is expected to have two of them.
        idleUntil(() -> pages.getChildCount() == 2);
        assertEquals("Present Tenses - Test 2", text(pages.getChildAt(1), R.id.test_page_title));
        assertEquals("Not tested", text(pages.getChildAt(1), R.id.test_page_score));

        // Taps the second page (position 1), which must start the category test.
        pages.performItemClick(pages.getChildAt(1), 1, 1);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TestByCatActivity.class.getName(), started.getComponent().getClassName());
        TestByCatActivity test = Robolectric.buildActivity(TestByCatActivity.class, started).setup().get();
        LinearLayout questions = test.findViewById(R.id.questions_layout);
        assertEquals(1, banners(test));
        idleUntil(() -> questions.getChildCount() > 0);
        // The page is expected to show three questions.
        assertEquals(18 - 15, questions.getChildCount());
        // The returned count is used below as the number of right answers.
        int right = answerAlternately(questions, R.id.question_key, R.id.optionsLayout, R.id.option_content);
        test.findViewById(R.id.checkButton).performClick();

        // The score text ends with the count; for example, it ends with "(2/3)" when right is 2.
        assertTrue(text(test.getWindow().getDecorView(), R.id.scoreTxt).endsWith("(" + right + "/3)"));
        // The percentage is rounded: 2 of 3 gives 66.67, which is stored as 67. The default of -1
        // makes a missing key fail.
        assertEquals(Math.round(right * 100f / 3), prefs(test).getInt("cat_test_11_1", -1));
        // Pausing and resuming makes the list reload, and the page row must then show the saved
        // percentage, for example "67%".
        controller.pause().resume();
        idleUntil(() -> pages.getChildCount() == 2);
        assertEquals(Math.round(right * 100f / 3) + "%", text(pages.getChildAt(1), R.id.test_page_score));
    }

    @Test
    public void lessonTestRunsThatLessonsQuestionsAndStoresItsScore() {
        // Opens lesson 8 directly, and its "Test" button must start the lesson test.
        Intent open = intent(RuntimeEnvironment.getApplication(), LessonDetaiActivity.class).putExtra("id", "8");
        LessonDetaiActivity lesson = Robolectric.buildActivity(LessonDetaiActivity.class, open).setup().get();
        viewWithText(lesson.getWindow().getDecorView(), "Test").performClick();
        Intent started = shadowOf(lesson).getNextStartedActivity();
        assertEquals(TestByLessonActivity.class.getName(), started.getComponent().getClassName());

        TestByLessonActivity test = Robolectric.buildActivity(TestByLessonActivity.class, started).setup().get();
        LinearLayout questions = test.findViewById(R.id.questions);
        assertEquals(1, banners(test));
        idleUntil(() -> questions.getChildCount() > 0);
        // With seven questions, 4 right answers are stored as 57 (57.14 rounded).
        assertEquals(7, questions.getChildCount());
        int right = answerAlternately(questions, R.id.question_id, R.id.options, R.id.option);
        test.findViewById(R.id.checkButton).performClick();

        assertTrue(text(test.getWindow().getDecorView(), R.id.score_result).endsWith("(" + right + "/7)"));
        assertEquals(Math.round(right * 100f / 7), prefs(test).getInt("lesson_test_8_0", -1));
    }

    @Test
    public void offlineThePageListOffersRetryWhichLoadsThePagesOnceOnline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Intent open = intent(RuntimeEnvironment.getApplication(), ListTestActivity.class).putExtra("id", "11");
        ListTestActivity list = Robolectric.buildActivity(ListTestActivity.class, open).setup().get();
        // With no network, the retry block shows and the spinner stays hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.retry_btnContainer).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.progressloading).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // Once the network is back, tapping retry must load the two pages and hide the retry
        // block.
        list.findViewById(R.id.retry_button).performClick();
        ListView pages = list.findViewById(R.id.test_list_view);
        idleUntil(() -> pages.getChildCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.retry_btnContainer).getVisibility());
    }

    @Test
    public void aSignedInLessonTestSendsTheTokenOverHttps() {
        // Requests are recorded from here on, so the endpoints called can be checked at the end.
        List<String> requests = recordRequests(RuntimeEnvironment.getApplication());
        signIn(RuntimeEnvironment.getApplication(), ALICE);
        Intent open = intent(RuntimeEnvironment.getApplication(), TestByLessonActivity.class).putExtra("lesson_id", "8");
        TestByLessonActivity test = Robolectric.buildActivity(TestByLessonActivity.class, open).setup().get();
        LinearLayout questions = test.findViewById(R.id.questions);
        idleUntil(() -> questions.getChildCount() > 0);
        answerAlternately(questions, R.id.question_id, R.id.options, R.id.option);
        test.findViewById(R.id.checkButton).performClick();
        // Asking on the first question opens a note dialog, and saving the note must bring up the
        // success toast.
        questions.getChildAt(0).findViewById(R.id.questionAsk).performClick();
        AlertDialog noteDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) noteDialog.findViewById(R.id.note_input)).setText("a note");
        click(noteDialog, AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> "Your note is added successfully!".equals(latestToast()));
        questions.getChildAt(0).findViewById(R.id.questionHistory).performClick();
        // The history button must open a new alert dialog, and the wait ends once a dialog other
        // than the note dialog is the latest.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != noteDialog);
        // While signed in, each of the three API jobs must have been requested over HTTPS.
        for (String job : new String[]{"saveTest", "saveTestNote", "getTestNote"}) {
            assertTrue(job + " " + requests, requestedOverHttps(requests, "service.example/apiv1/api/grammar/" + job));
        }
    }
}
