/*
 * Covers the random test path: from the home buttons to a TestActivity, then the layout of the
 * downloaded questions, then checking through score, marks, the local history store, the result
 * screen and a fresh fetch. The two static helpers are shared with the other test classes.
 * randomTest builds the intent with number, category and level extras, and openTest creates the
 * screen and blocks until questions appear, since they arrive asynchronously on the main looper.
 * Any test that reads question views must open the screen through openTest rather than a plain
 * setup.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.ResultActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.TestActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.DayScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.peltenor.english.grammar.in.use.test.ultimate.tests.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RandomTestTest {

    /**
     * Sets up the screen and then polls with Screens.idleUntil until testQuestions has a child. If
     * the download never lands, an AssertionError is thrown after about 20 seconds.
     */
    static TestActivity openTest(Intent intent) {
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        LinearLayout questions = test.findViewById(R.id.testQuestions);
        idleUntil(() -> questions.getChildCount() > 0);
        return test;
    }

    /**
     * Level is always 0 here; callers that need another level overwrite it with putExtra.
     */
    static Intent randomTest(int number, int category) {
        return intent(org.robolectric.RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("number", number).putExtra("category", category).putExtra("level", 0);
    }

    @Test
    public void homeRandomButtonOpensADownloadedTestWithOptionsAndLessonLinks() {
        GrammarMainActivity home = Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
        // tvTake must open TestActivity with from_your_mistake absent or false, in contrast with
        // ServerJobsTest, where a signed-in token with mistakes sets it.
        home.findViewById(R.id.tvTake).performClick();
        Intent viaTakeTest = shadowOf(home).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), viaTakeTest.getComponent().getClassName());
        assertFalse(viaTakeTest.getBooleanExtra("from_your_mistake", false));
        // The Random view is found by its text because the layout wires it only through
        // android:onClick.
        viewWithText(home.getWindow().getDecorView(), "Random").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());

        TestActivity test = openTest(started);
        LinearLayout questions = test.findViewById(R.id.testQuestions);
        // The intent from the Random button must still yield ten questions and exactly one banner
        // in adLayout.
        assertEquals(10, questions.getChildCount());
        assertEquals(1, banners(test));
        int links = 0;
        for (int i = 0; i < 10; i++) {
            View question = questions.getChildAt(i);
            // Each question's text is numbered from 1, as in "1. ", and its title is an id from
            // the server's bank. Each has four options, the second titled "B. ", and the ten
            // questions together must carry at least ten lesson links.
            assertTrue(text(question, R.id.question).startsWith((i + 1) + ". "));
            assertTrue(rightAnswers().containsKey(text(question, R.id.questionTitle)));
            assertEquals(4, ((ViewGroup) question.findViewById(R.id.answerOptions)).getChildCount());
            assertEquals("B. ", text(child(question, R.id.answerOptions, 1), R.id.optionTitle));
            links += ((ViewGroup) question.findViewById(R.id.articleContainer)).getChildCount();
        }
        assertTrue(links >= 10);
    }

    @Test
    public void checkingMarksScoresStoresAndOpensTheResultThenTestAgainFetchesAnother() {
        TestActivity test = openTest(randomTest(5, 2));
        LinearLayout questions = test.findViewById(R.id.testQuestions);
        // Even indexes are answered rightly and odd ones wrongly, so with five questions indexes
        // 0, 2 and 4 are right and right is 3.
        int right = answerAlternately(questions, R.id.questionTitle, R.id.answerOptions, R.id.optionText);

        test.findViewById(R.id.checkButton).performClick();

        // With that example the score text must end in "(3/5)".
        assertTrue(text(test.getWindow().getDecorView(), R.id.score).endsWith("(" + right + "/5)"));
        for (int i = 0; i < 5; i++) {
            View question = questions.getChildAt(i);
            int marks = 0;
            // Counts visible correct marks in each question. A rightly answered question must show
            // one and a wrongly answered one two, hence i % 2 == 0 ? 1 : 2.
            for (int k = 0; k < 4; k++) {
                marks += child(question, R.id.answerOptions, k).findViewById(R.id.correctImage).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(i % 2 == 0 ? 1 : 2, marks);
            boolean explained = question.findViewById(R.id.explanation).getVisibility() == View.VISIBLE;
            // The explanation and its block must be visible together or hidden together; either
            // state passes.
            assertEquals(explained, question.findViewById(R.id.explanationBlock).getVisibility() == View.VISIBLE);
        }
        // The local store is opened on its own and read back. Its last DayScore must carry a total
        // of 5 and the same right count the taps produced.
        StoryDataSource stored = new StoryDataSource(test);
        stored.open();
        List<DayScore> days = stored.getTestHistory();
        assertEquals(5, days.get(days.size() - 1).getTotal());
        assertEquals(right, days.get(days.size() - 1).getCorrect());

        // Checking also starts ResultActivity. For the example it must show "3/5", and its first
        // history row must end the same way.
        Intent result = shadowOf(test).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals(right + "/5", text(screen.getWindow().getDecorView(), R.id.result_score));
        TextView today = (TextView) child(screen.getWindow().getDecorView(), R.id.result_history, 0);
        assertTrue(today.getText().toString().endsWith(right + "/5"));

        // Test again fetches a fresh set, so the wait is for exactly five questions again. After
        // it, the score layer is hidden and the action layer is shown again.
        test.findViewById(R.id.testAgainButton).performClick();
        idleUntil(() -> questions.getChildCount() == 5);
        assertEquals(View.INVISIBLE, test.findViewById(R.id.score_layer).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.actionLayer).getVisibility());
    }
}
