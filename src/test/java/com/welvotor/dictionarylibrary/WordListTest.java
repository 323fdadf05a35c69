/*
 * Runs ListVocDicActivity against its local vocabulary table alone. Each test inserts rows through
 * the DAO and builds the activity. The tests then check the list, the word dialog opened from a
 * list item, the heart in that dialog and the options menu. None of them needs the network,
 * because a stored word opens with its saved meanings, examples and pronunciation. The static
 * texts helper, which flattens nested text views into lines, is also used by DictionaryServerTest.
 */
package com.welvotor.dictionarylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import org.robolectric.RuntimeEnvironment;

import com.welvotor.dictionarylibrary.entities.Vocabulary;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The word list screen and the dictionary dialog it opens on a stored word (issue 2, jobs 1-3). */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final VocabularyDao dao = new DictionaryDatabase(context).getDaoSession().getVocabularyDao();

    private void store(String word, String meanings, String examples, String pronUs) {
        // Inserts a favourite row; meanings and examples hold the JSON the dialog renders, the
        // fifth and sixth fields stay null, and the audio field is built from the word.
        dao.insert(new Vocabulary(null, word, meanings, examples, null, null, pronUs,
                "http://audio.example/" + word + ".mp3", true, null));
    }

    /** A returning user: French was chosen before. */
    private void chooseLanguage() {
        // No token is written here.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("langPos", 1).putString("lang", "fr").commit();
    }

    private ListVocDicActivity open() {
        ListVocDicActivity activity = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
        // Idled so that work the activity posts while starting up has run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View view) {
        // Sends only ACTION_DOWN at 0, 0, with no UP or click after it, so the tabs must switch on
        // the down event itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * A TextView, EditText included, gives its text plus a newline, and a LinearLayout gives its
     * children's texts in order, recursively. Any other view, with everything nested inside it,
     * gives nothing. Example: a MeaningView holding pomme and - a round fruit gives pomme,
     * newline, - a round fruit, newline.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof LinearLayout)
            for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) out.append(texts(((LinearLayout) view).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void listsTheStoredFavouritesOrShowsTheEmptyText() {
        store("apple", "[]", "[]", null);
        store("run", "[]", "[]", null);
        // A stored but non-favourite word; only the two favourites are listed, hence the count of
        // 2.
        dao.insert(new Vocabulary(null, "book", "[]", "[]", null, null, null, null, false, null));
        ListVocDicActivity activity = open();
        ListView list = activity.findViewById(R.id.listVocs);
        assertEquals("Word Lists!", activity.getTitle().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Reads row 0 through the adapter's own item view and the standard text1 id.
        assertEquals("apple", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());

        // A second activity is built on the emptied table; with no rows the list is hidden and the
        // noData text is shown instead.
        dao.deleteAll();
        activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.listVocs).getVisibility());
        TextView noData = activity.findViewById(R.id.noData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertTrue(noData.getText().toString().startsWith("No word is added in the list"));
    }

    @Test
    public void tappingAWordShowsItsStoredMeaningsAndExamplesAndTabsSwitch() {
        // The stored JSON holds an array of groups, each with a phrase and a meanings list, and an
        // array of first and second example pairs; they render as pomme with a dash line, and as
        // the sentence with an arrow line.
        store("apple", "[{\"phrase\":{\"text\":\"pomme\",\"language\":\"fr\"},\"meanings\":[{\"text\":\"a round fruit\",\"language\":\"en\"}]}]",
                "[{\"first\":\"She ate an apple.\",\"second\":\"Elle a mangé une pomme.\"}]", "/ˈæp.əl/");
        chooseLanguage();
        ListVocDicActivity activity = open();
        // Runs the list's item click listener for row 0, which opens the dialog; idling lets the
        // dialog show.
        shadowOf((ListView) activity.findViewById(R.id.listVocs)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("apple", ((com.rey.material.widget.EditText) dialog.findViewById(R.id.word)).getText().toString());
        assertEquals("pomme\n- a round fruit\n", texts(dialog.findViewById(R.id.meaning)));
        assertEquals("She ate an apple.\n-> Elle a mangé une pomme.\n", texts(dialog.findViewById(R.id.examples)));
        assertEquals("/ˈæp.əl/", ((TextView) dialog.findViewById(R.id.pronUs)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pronUsWrapper).getVisibility());
        // The stored word is shown from the database, so the loading indicator never appears.
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingDic).getVisibility());

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tabWrapper).getVisibility());
        touch(dialog.findViewById(R.id.tab2));
        assertEquals(View.GONE, dialog.findViewById(R.id.meaningWrapper).getVisibility());
        assertTrue(dialog.findViewById(R.id.tab2).isPressed());
        // Switching back to tab1 also clears tab2's pressed state.
        touch(dialog.findViewById(R.id.tab1));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.meaningWrapper).getVisibility());
        assertFalse(dialog.findViewById(R.id.tab2).isPressed());
    }

    @Test
    public void theHeartTogglesTheOpenedWordWithoutDuplicates() {
        // The opened word is already a favourite, so the first click removes it.
        store("apple", "[{\"phrase\":{\"text\":\"pomme\",\"language\":\"fr\"}}]", "[]", null);
        chooseLanguage();
        ListVocDicActivity activity = open();
        shadowOf((ListView) activity.findViewById(R.id.listVocs)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        View heart = ShadowDialog.getLatestDialog().findViewById(R.id.save);

        heart.performClick();
        // The row is deleted rather than marked as non-favourite, so the whole table is empty.
        assertEquals(0, dao.queryBuilder().count());
        heart.performClick();
        // The second click stores the word again as one favourite row, and the third deletes it
        // once more.
        assertEquals(1, dao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).count());
        heart.performClick();
        assertEquals(0, dao.queryBuilder().count());
    }

    @Test
    public void deleteClearsTheListAndSyncNeedsAToken() {
        store("apple", "[]", "[]", null);
        ListVocDicActivity activity = open();
        // A fresh MenuBuilder for each check, so visibility set by an earlier call cannot carry
        // over; onCreateOptionsMenu reads the token at the moment it is called.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.sync).isVisible());

        // Delete empties the table and updates the open activity's list and empty text without
        // rebuilding the activity.
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertEquals(0, dao.queryBuilder().count());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listVocs)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());

        // Visibility follows the stored token: a two-character token still hides sync, while a
        // three-character token shows it.
        new AppHelper(activity).putStringPref("api_token", "ab");
        menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.sync).isVisible());
        new AppHelper(activity).putStringPref("api_token", "abc");
        menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.sync).isVisible());
    }
}
