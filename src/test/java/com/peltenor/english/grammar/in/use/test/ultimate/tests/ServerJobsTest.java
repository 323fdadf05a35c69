/*
 * Exercises the jobs a signed-in user triggers: sending answers, saving and listing notes, the
 * mistakes test offered on home, and that these requests go over https. mistakesOnServer reads the
 * server's state directly, outside the app, so a test can compare it before and after an action.
 * checkedTest is the common start: it signs in, opens a four-question test, answers by a predicate
 * and presses check.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BiPredicate;

import static com.peltenor.english.grammar.in.use.test.ultimate.tests.RandomTestTest.openTest;
import static com.peltenor.english.grammar.in.use.test.ultimate.tests.RandomTestTest.randomTest;
import static com.peltenor.english.grammar.in.use.test.ultimate.tests.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of a signed-in user, answered by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private static String mistakesOnServer(String token) {
        // Fetches up to 1000 of the token's stored mistakes as raw text, which the tests only
        // search for "<id>N</id>" markers. Any failure becomes an AssertionError.
        try (InputStream in = new URL("http://api.example/apiv1/api/grammar/getUserTest?number=1000&api_token=" + token).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static TestActivity checkedTest(BiPredicate<Integer, String> right) {
        // The token must be in prefs before openTest, because the screen reads it as it starts and
        // when checking.
        signIn(RuntimeEnvironment.getApplication(), ALICE);
        TestActivity test = openTest(randomTest(4, 2));
        answer(test.findViewById(R.id.testQuestions), R.id.questionTitle, R.id.answerOptions, R.id.optionText, right);
        test.findViewById(R.id.checkButton).performClick();
        return test;
    }

    @Test
    public void checkingSendsTheAnswersToTheServer() {
        // Each question is answered so that the server's record of it (a mistake or not) must change.
        String before = mistakesOnServer(ALICE);
        // Questions already recorded as mistakes are answered rightly and the rest wrongly, so
        // every one of the four records must flip.
        TestActivity test = checkedTest((i, id) -> before.contains("<id>" + id + "</id>"));
        LinearLayout questions = test.findViewById(R.id.testQuestions);
        // Sending is asynchronous, so the server is polled until each of the four ids' presence
        // differs from before. Any unchanged id keeps the wait going until idleUntil times out.
        idleUntil(() -> {
            String after = mistakesOnServer(ALICE);
            for (int i = 0; i < 4; i++) {
                String id = "<id>" + text(questions.getChildAt(i), R.id.questionTitle) + "</id>";
                if (after.contains(id) == before.contains(id)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void aNoteIsSavedAndListedInTheQuestionsHistory() {
        TestActivity test = checkedTest((i, id) -> true);
        View question = ((LinearLayout) test.findViewById(R.id.testQuestions)).getChildAt(0);
        // Once checked, each question must show a button bar holding the note and history buttons.
        assertEquals(View.VISIBLE, question.findViewById(R.id.buttonBar).getVisibility());
        question.findViewById(R.id.noteButton).performClick();
        AlertDialog noteDialog = ShadowAlertDialog.getLatestAlertDialog();
        // nanoTime makes the note unique, so an entry saved by an earlier run cannot satisfy the
        // listing check.
        String note = "note " + System.nanoTime();
        ((EditText) noteDialog.findViewById(R.id.note_input)).setText(note);
        click(noteDialog, AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> "Your note is added successfully!".equals(latestToast()));

        question.findViewById(R.id.historyButton).performClick();
        // Waits until a new latest AlertDialog, the history list, replaces the note dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != noteDialog);
        AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = history.getListView().getAdapter();
        boolean listed = false;
        for (int i = 0; i < rows.getCount(); i++) {
            // Every row is built through the adapter and its note text compared; one matching row
            // is enough.
            listed |= note.equals(text(rows.getView(i, null, history.getListView()), R.id.test_note_text));
        }
        assertTrue(listed);
    }

    @Test
    public void theJobsThatSendTheTokenGoOverHttps() {
        // Recording starts before anything else so every request of this test is captured. The
        // mistakes test opened with BOB's token triggers getUserTest. checkedTest then signs in
        // ALICE and triggers saveTest, and the note and history buttons trigger saveTestNote and
        // getTestNote.
        List<String> requests = recordRequests(RuntimeEnvironment.getApplication());
        signIn(RuntimeEnvironment.getApplication(), BOB);
        openTest(randomTest(10, 0).putExtra("from_your_mistake", true));
        View question = ((LinearLayout) checkedTest((i, id) -> true).findViewById(R.id.testQuestions)).getChildAt(0);
        question.findViewById(R.id.noteButton).performClick();
        AlertDialog noteDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) noteDialog.findViewById(R.id.note_input)).setText("a note");
        click(noteDialog, AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> "Your note is added successfully!".equals(latestToast()));
        question.findViewById(R.id.historyButton).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != noteDialog);
        for (String job : new String[]{"getUserTest", "saveTest", "saveTestNote", "getTestNote"}) {
            // The whole request list goes into the failure message so a missing job can be seen
            // among the requests.
            assertTrue(job + " " + requests, requestedOverHttps(requests, "api.example/apiv1/api/grammar/" + job));
        }
    }

    @Test
    public void manyMistakesOfferTheTestOfTheUsersMistakes() {
        signIn(RuntimeEnvironment.getApplication(), BOB);
        GrammarMainActivity home = Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
        // The home label changes only after the server's mistakes for the token arrive, so the
        // test waits for it before tapping.
        idleUntil(() -> "Test your mistake!".equals(text(home.getWindow().getDecorView(), R.id.tvTake)));
        home.findViewById(R.id.tvTake).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Unlike the random path in RandomTestTest, this intent must carry from_your_mistake as
        // true.
        assertTrue(started.getBooleanExtra("from_your_mistake", false));

        LinearLayout questions = openTest(started).findViewById(R.id.testQuestions);
        assertEquals(10, questions.getChildCount());
        for (int i = 0; i < 10; i++) {
            // Every question of the mistakes test must have an id between 1 and 16 inclusive.
            int id = Integer.parseInt(text(questions.getChildAt(i), R.id.questionTitle));
            assertTrue(id >= 1 && id <= 16);
        }
    }
}
