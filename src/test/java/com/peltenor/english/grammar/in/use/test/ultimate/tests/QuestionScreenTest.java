/*
 * Checks three behaviours of a question screen opened through RandomTestTest.openTest, which waits
 * until the downloaded questions are laid out. The behaviours are lesson links and word taps
 * inside a question, checking while one question is unanswered, and the back key. Each test builds
 * its own screen, so they share nothing but the Screens helpers.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.peltenor.english.grammar.in.use.test.ultimate.tests.RandomTestTest.openTest;
import static com.peltenor.english.grammar.in.use.test.ultimate.tests.RandomTestTest.randomTest;
import static com.peltenor.english.grammar.in.use.test.ultimate.tests.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest {

    @Test
    public void aLessonLinkOpensThatLessonAndATappedWordTheDictionary() {
        // putExtra replaces the level of 0 that randomTest sets, so this screen opens at level 1.
        TestActivity test = openTest(randomTest(3, 2).putExtra("level", 1));
        View question = ((LinearLayout) test.findViewById(R.id.testQuestions)).getChildAt(0);
        View link = child(question, R.id.articleContainer, 0);
        link.performClick();
        Intent started = shadowOf(test).getNextStartedActivity();
        assertEquals(LessonDetaiActivity.class.getName(), started.getComponent().getClassName());
        // The lesson id must be one of two values. The title extra must equal the link's shown
        // title, which the lesson screen then puts in its action bar.
        assertTrue(started.getStringExtra("id").matches("8|9"));
        assertEquals(text(link, R.id.articleTitle), started.getStringExtra("title"));
        LessonDetaiActivity lesson = Robolectric.buildActivity(LessonDetaiActivity.class, started).setup().get();
        assertEquals(text(link, R.id.articleTitle), lesson.getSupportActionBar().getTitle().toString());

        TextView asked = question.findViewById(R.id.question);
        Spanned words = (Spanned) asked.getText();
        // Word taps are ClickableSpans inside the question text, so the test takes the first span,
        // reads the word it covers and calls onClick itself. The looper is then idled because the
        // dictionary dialog appears through it.
        ClickableSpan firstWord = words.getSpans(0, words.length(), ClickableSpan.class)[0];
        String word = words.subSequence(words.getSpanStart(firstWord), words.getSpanEnd(firstWord)).toString();
        firstWord.onClick(asked);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dictionary = ShadowDialog.getLatestDialog();
        assertTrue(dictionary.isShowing());
        assertNotNull(viewWithText(dictionary.getWindow().getDecorView(), word));
    }

    @Test
    public void checkingWithAnUnansweredQuestionSaysSoAndScrollsToIt() {
        TestActivity test = openTest(randomTest(10, 2));
        LinearLayout questions = test.findViewById(R.id.testQuestions);
        // Taps option 0 of the first nine of ten questions, leaving the tenth unanswered.
        for (int i = 0; i < 9; i++) {
            child(questions.getChildAt(i), R.id.answerOptions, 0).performClick();
        }
        test.findViewById(R.id.checkButton).performClick();
        assertEquals("Please answer all questions before check your result.", latestToast());
        // The scroll to the unanswered question lands through the looper, so 400 ms are run before
        // the offset is read. The delta of 1 allows rounding, and the getTop() > 0 check stops the
        // assert from passing merely because both values are zero.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(questions.getChildAt(9).getTop(), ((ScrollView) test.findViewById(R.id.scrollView1)).getScrollY(), 1);
        assertTrue(questions.getChildAt(9).getTop() > 0);
        // A hidden score layer and no started result screen show that the check stopped before
        // marking anything.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.score_layer).getVisibility());
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void backDuringATestAsksBeforeLeaving() {
        TestActivity test = openTest(randomTest(3, 2));
        // A dispatched back key-down must raise the quit dialog without finishing the screen; only
        // its positive button finishes it.
        test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = dialogSaying(test.getString(R.string.quit_test));
        assertNotNull(ask);
        assertFalse(test.isFinishing());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());
    }
}
