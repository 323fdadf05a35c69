/*
 * Starts the grammar home screen and checks that its category rows come from the database shipped
 * with the app. It reads the rows' visible title and hidden type fields. It then opens the same
 * database through StoryDataSource to confirm that every type has lessons and that test results
 * can be saved and read back.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.core;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherListsTheCategoriesOfTheShippedDatabase() {
        GrammarMainActivity home = Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
        assertTrue(home.getApplication() instanceof MyApp);

        LinearLayout categories = home.findViewById(R.id.story_container);
        // The shipped database has 22 categories, one row each, from "Nouns" to "Verb -
        // Vocabularies".
        assertEquals(22, categories.getChildCount());
        assertEquals("Nouns", text(categories, 0, R.id.textView_title));
        assertEquals("Verb - Vocabularies", text(categories, 21, R.id.textView_title));

        // The launcher copied the shipped database where the app opens it: every category has
        // lessons, and the table test results go to was made on opening.
        StoryDataSource database = new StoryDataSource(home);
        database.open();
        for (int i = 0; i < categories.getChildCount(); i++) {
            // Each row keeps its category type in the story_id view, which is the key used to
            // query its lessons.
            String type = text(categories, i, R.id.story_id);
            assertFalse("category " + type, database.getStoriesByType(type, "a.id ASC").isEmpty());
        }
        // One saved result yielding one history row shows that the results table exists and
        // started empty.
        database.saveTestResult(7, 10);
        assertEquals(1, database.getTestHistory().size());
        database.close();
    }

    /**
     * Reads a text view inside category row `row` of the container.
     */
    private static String text(LinearLayout categories, int row, int id) {
        return ((TextView) categories.getChildAt(row).findViewById(id)).getText().toString();
    }
}
