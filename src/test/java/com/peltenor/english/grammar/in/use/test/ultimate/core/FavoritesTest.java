/*
 * Checks that lessons marked by the vote call show up under "Favorite Lessons" and open in the
 * lesson screen. It writes the votes straight into the database through StoryDataSource. It then
 * follows the intent from the home screen to MyStoriesActivity, which it builds from that intent.
 * Last, it taps a row and reads the extras of the lesson intent.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.core;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyStoriesActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favoriteLessonsListsTheVotedLessonsAndOpensOne() {
        GrammarMainActivity home = Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
        // Two lessons the user voted for, stored as the lesson screen's vote stores them.
        StoryDataSource database = new StoryDataSource(home);
        // The data source must be opened before the vote calls and closed afterwards.
        database.open();
        database.updateStoryVote(5, 12, 1);
        database.updateStoryVote(44, 3, 1);
        database.close();

        home.openFavorite(null);
        Intent favorites = shadowOf(home).getNextStartedActivity();
        assertEquals(MyStoriesActivity.class.getName(), favorites.getComponent().getClassName());
        // Building the favorites screen from the captured intent runs it the way the app would
        // start it.
        MyStoriesActivity screen = Robolectric.buildActivity(MyStoriesActivity.class, favorites).setup().get();
        assertEquals("Favorite Lessons", screen.getSupportActionBar().getTitle());

        ListView list = screen.findViewById(R.id.favorite_list);
        // The list is filled by work posted to the main looper, so that work is run before the
        // adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is lesson 44, the second lesson voted for above.
        GrammarLesson second = (GrammarLesson) list.getAdapter().getItem(1);
        assertEquals("Passive Voice: Present and Past", second.getTitle());

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(LessonDetaiActivity.class.getName(), open.getComponent().getClassName());
        // The lesson id travels as a string extra next to the title.
        assertEquals("44", open.getStringExtra("id"));
        assertEquals("Passive Voice: Present and Past", open.getStringExtra("title"));
    }
}
