/*
 * Checks one category's lesson list. The first test shows that the chosen sort order is saved and
 * reused by a fresh list screen. The second shows that a manual refresh pulls a lesson that only
 * the stub server has into both the list and the database. Both tests reach the list through
 * Screens.category, which starts from the launcher.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.home;

import android.content.Intent;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.ListLessonsActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.peltenor.english.grammar.in.use.test.ultimate.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonListTest {

    @Test
    public void theChosenSortOrderIsUsedAgainNextTime() {
        online(false);
        ListLessonsActivity list = category("Nouns");
        shadowOf(list).clickMenuItem(R.id.order_by_title_desc);
        List<String> expected = new ArrayList<>(Arrays.asList("Countable and Uncountable Nouns", "Plural Nouns",
                "Possessive Nouns", "Compound Nouns"));
        // Sorts the titles in descending natural String order; for example, "Possessive Nouns"
        // comes before "Plural Nouns" because 'o' sorts after 'l'.
        expected.sort(Collections.reverseOrder());
        assertEquals(expected, lessonTitles(list));

        // The new screen is built from a copy of the same intent after the first one is finished,
        // so only stored state can carry the order across.
        Intent again = new Intent(list.getIntent());
        list.finish();
        assertEquals(expected, lessonTitles(Robolectric.buildActivity(ListLessonsActivity.class, again).setup().get()));
    }

    @Test
    public void refreshFetchesTheCategoryFromTheServerAndStoresIt() {
        online(true);
        // Pushing the next sync time one day (86400000 ms) ahead stops the list from syncing on
        // its own when it opens, so only the refresh button can bring in "Collective Nouns".
        app().getSharedPreferences(app().getPackageName(), 0).edit()
                .putLong("nextSyncGrammarLessons_1", System.currentTimeMillis() + 86400000L).commit();
        ListLessonsActivity list = category("Nouns");
        assertFalse(lessonTitles(list).contains("Collective Nouns"));
        click(list, "Refresh!");
        idleUntil(() -> lessonTitles(list).contains("Collective Nouns"));

        // Reads back through a new data source, so the check sees the database rather than the
        // screen. The fetched lesson must be stored under id 70 and linked to type "1".
        StoryDataSource stored = new StoryDataSource(app());
        stored.open();
        assertEquals("Collective Nouns", stored.getStoryById(70L).getTitle());
        assertTrue(Arrays.asList(stored.getTypesOfStory("70")).contains("1"));
        stored.close();
    }
}
