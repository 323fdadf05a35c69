package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.content.Intent;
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

import static com.peltenor.english.grammar.in.use.test.ultimate.tests.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {

    @Test
    public void categoryPagesOpenTheirTestAndShowTheSavedScore() {
        GrammarMainActivity home = Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
        child(home.getWindow().getDecorView(), R.id.story_container, 2).findViewById(R.id.test_learning).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("Present Tenses", open.getStringExtra("title"));
        ActivityController<ListTestActivity> controller = Robolectric.buildActivity(ListTestActivity.class, open).setup();
        ListTestActivity list = controller.get();
        ListView pages = list.findViewById(R.id.test_list_view);
        assertEquals(1, banners(list));
        idleUntil(() -> pages.getChildCount() == 2);
        assertEquals("Present Tenses - Test 2", text(pages.getChildAt(1), R.id.test_page_title));
        assertEquals("Not tested", text(pages.getChildAt(1), R.id.test_page_score));

        pages.performItemClick(pages.getChildAt(1), 1, 1);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TestByCatActivity.class.getName(), started.getComponent().getClassName());
        TestByCatActivity test = Robolectric.buildActivity(TestByCatActivity.class, started).setup().get();
        LinearLayout questions = test.findViewById(R.id.questions_layout);
        assertEquals(1, banners(test));
        idleUntil(() -> questions.getChildCount() > 0);
        assertEquals(18 - 15, questions.getChildCount());
        int right = answerAlternately(questions, R.id.question_key, R.id.optionsLayout, R.id.option_content);
        test.findViewById(R.id.checkButton).performClick();

        assertTrue(text(test.getWindow().getDecorView(), R.id.scoreTxt).endsWith("(" + right + "/3)"));
        assertEquals(right * 100 / 3, prefs(test).getInt("cat_test_11_1", -1));
        controller.pause().resume();
        idleUntil(() -> pages.getChildCount() == 2);
        assertEquals((right * 100 / 3) + "%", text(pages.getChildAt(1), R.id.test_page_score));
    }

    @Test
    public void lessonTestRunsThatLessonsQuestionsAndStoresItsScore() {
        Intent open = intent(RuntimeEnvironment.getApplication(), LessonDetaiActivity.class).putExtra("id", "8");
        LessonDetaiActivity lesson = Robolectric.buildActivity(LessonDetaiActivity.class, open).setup().get();
        viewWithText(lesson.getWindow().getDecorView(), "Test").performClick();
        Intent started = shadowOf(lesson).getNextStartedActivity();
        assertEquals(TestByLessonActivity.class.getName(), started.getComponent().getClassName());

        TestByLessonActivity test = Robolectric.buildActivity(TestByLessonActivity.class, started).setup().get();
        LinearLayout questions = test.findViewById(R.id.questions);
        assertEquals(1, banners(test));
        idleUntil(() -> questions.getChildCount() > 0);
        assertEquals(7, questions.getChildCount());
        int right = answerAlternately(questions, R.id.question_id, R.id.options, R.id.option);
        test.findViewById(R.id.checkButton).performClick();

        assertTrue(text(test.getWindow().getDecorView(), R.id.score_result).endsWith("(" + right + "/7)"));
        assertEquals(right * 100 / 7, prefs(test).getInt("lesson_test_8_0", -1));
    }
}
