/*
 * Tests lesson search in two ways: suggestions read straight from the content provider, and
 * SearchableActivity started with search or view intents. Suggestions come from querying the
 * provider's suggestion path, and each cursor is read and closed by column. Search results arrive
 * through a loader off the main thread, so search polls until the list has an adapter. Opening a
 * lesson is checked through the intent the screen starts, whose data is the provider's content URI
 * followed by the lesson id.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.core;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.CountryContentProvider;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.SearchableActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The provider's authority is its fully qualified class name, used to build every URI here.
     */
    private static final String AUTHORITY = CountryContentProvider.class.getName();

    @Test
    public void providerSuggestsLessonsAsTheUserTypes() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // As the user types: the exact title, then titles starting with the text, then the others.
        assertEquals(Arrays.asList("Past Simple"), column(suggest(resolver, "Past Simple"), 1));
        assertEquals(Arrays.asList("Verbs Followed by Gerund", "Verbs Followed by Infinitive", "Adjectives after Linking Verbs"),
                column(suggest(resolver, "verbs"), 1).subList(0, 3));
    }

    @Test
    public void searchListsMatchingLessonsByTitleAndOpensTheChosenOne() {
        SearchableActivity screen = search("past");
        ListView list = screen.findViewById(R.id.list_result);
        ListAdapter adapter = list.getAdapter();
        // "past" matches four titles, ordered so that "Past Simple" comes last.
        assertEquals(4, adapter.getCount());
        assertEquals("Passive Voice: Present and Past", ((GrammarLesson) adapter.getItem(0)).getTitle());
        assertEquals("Past Simple", ((GrammarLesson) adapter.getItem(3)).getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyView).getVisibility());

        shadowOf(list).performItemClick(3);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(LessonDetaiActivity.class.getName(), open.getComponent().getClassName());
        long id = ((GrammarLesson) adapter.getItem(3)).getId();
        // The lesson is passed as the provider's content URI with the lesson id appended, not as
        // extras.
        assertEquals(Uri.withAppendedPath(CountryContentProvider.contentUri, String.valueOf(id)), open.getData());
    }

    @Test
    public void aChosenSuggestionOpensItsLesson() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor suggestion = suggest(resolver, "relative");
        assertTrue(suggestion.moveToFirst());
        // The search framework builds the VIEW intent from res/xml/searchable and the suggestion row.
        Uri data = Uri.parse("content://" + AUTHORITY + "/countries/"
                + suggestion.getString(suggestion.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        Intent view = new Intent(Intent.ACTION_VIEW, data);
        ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class, view).setup();

        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LessonDetaiActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(data, open.getData());
        // For a VIEW intent the screen starts the lesson and finishes at once without showing
        // results.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aSearchNothingMatchesShowsTheEmptyView() {
        SearchableActivity screen = search("xylophone");
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_result)).getAdapter().getCount());
        TextView empty = screen.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view is shown with a non-empty message when the adapter holds no rows.
        assertTrue(empty.getText().length() > 0);
    }

    private static SearchableActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchableActivity screen = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list_result);
        // The results come through a CursorLoader, which queries the provider off the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no search results arrived", list.getAdapter());
        return screen;
    }

    private static Cursor suggest(ContentResolver resolver, String typed) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The typed text is the single selection argument, and the projection and sort order are
        // left to the provider.
        return resolver.query(uri, null, " ?", new String[]{typed}, null);
    }

    private static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) values.add(cursor.getString(index));
        cursor.close();
        return values;
    }
}
