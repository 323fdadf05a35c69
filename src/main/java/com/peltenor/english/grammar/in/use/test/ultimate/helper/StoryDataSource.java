/*
 * Wraps an SQLite database prepared by AssetDatabaseHelper that holds lessons in the stories
 * table, lesson-to-type links in stories_types and test scores in tested. createDatabase has the
 * helper prepare the database file, and open must run before any query, because every method uses
 * the handle it sets. Readers map rows to GrammarLesson objects by column position, and the search
 * methods return live cursors that the caller must close. The save methods look a row up first, so
 * they update or skip instead of inserting a duplicate.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.helper;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.AssetDatabaseHelper;
import com.peltenor.english.grammar.in.use.test.ultimate.model.DayScore;

import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StoryDataSource {
    /**
     * Null until open() is called; all reads and writes go through this handle.
     */
    private SQLiteDatabase database;
    private AssetDatabaseHelper dbHelper;

    // for getting suggested story
    private HashMap<String, String> suggestProjectionMap;

    public StoryDataSource(Context context) {
        dbHelper = new AssetDatabaseHelper(context);

        suggestProjectionMap = new HashMap<String, String>();
        suggestProjectionMap.put("_ID", "id as _id");
        suggestProjectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "title as suggest_text_1");
        suggestProjectionMap.put(SearchManager.SUGGEST_COLUMN_ICON_1, "title as suggest_icon_1");
        suggestProjectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "id as suggest_intent_data_id");
    }

    public void close() {
        // Closing the helper also closes the handle obtained in open(), so open() must be called
        // again before further queries.
        dbHelper.close();
    }

    public StoryDataSource createDatabase() {
        try {
            // An IOException here is turned into an Error, so a database that cannot be prepared
            // stops the app instead of returning a half-ready source; on success, this is returned
            // so calls can be chained.
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            Log.e("database", e.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Expects the column order id, title, intro_img, content, tacgia, is_voted, vote that the
     * query methods select; index 4 (tacgia) is read into nothing.
     */
    public GrammarLesson cursorToStory(Cursor cursor) {
        GrammarLesson story = new GrammarLesson();
        story.setId(cursor.getLong(0));
        story.setTitle(cursor.getString(1));

        story.setIntroImg(cursor.getString(2));
        story.setContent(cursor.getString(3));
        story.setIsVoted(cursor.getInt(5));
        story.setVote(cursor.getInt(6));

        return story;
    }

    /**
     * Returns every lesson whose is_voted flag is 1, in the order the database yields them, or an
     * empty list if there are none.
     */
    public ArrayList<GrammarLesson> getVotedStories(String type) {
        ArrayList<GrammarLesson> stories = new ArrayList<GrammarLesson>();

        String selectQuery = "SELECT a.id,a.title,a.intro_img,a.content,a.tacgia,a.is_voted,a.vote FROM stories a where a.is_voted = 1";

        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GrammarLesson story = cursorToStory(cursor);
            stories.add(story);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return stories;
    }

    /**
     * Joins through stories_types so that only lessons linked to the given type are returned;
     * orderBy is appended as raw SQL, so it must be a valid ORDER BY expression or rawQuery
     * throws.
     */
    public ArrayList<GrammarLesson> getStoriesByType(String type, String orderBy) {
        ArrayList<GrammarLesson> stories = new ArrayList<GrammarLesson>();
        String selectQuery = "SELECT a.id,a.title,a.intro_img,a.content,a.tacgia," +
                "a.is_voted,a.vote FROM stories a  INNER JOIN stories_types b " +
                "on a.id = b.story_id WHERE b.type_id = ?" +
                " ORDER BY " + orderBy;

        Cursor cursor = database.rawQuery(selectQuery, new String[]{type});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GrammarLesson story = cursorToStory(cursor);
            stories.add(story);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return stories;
    }

    /**
     * Returns a cursor already moved to the first matching row, or past the end if the id is
     * unknown, and returns null if the query throws; the caller closes it.
     */
    public Cursor getStoryCursorById(String id) {
        GrammarLesson story = new GrammarLesson();
        story.setId(0L);
        story.setTitle("");

        Cursor cursor = null;

        try {
            cursor = database.rawQuery("SELECT * FROM stories WHERE id = ?", new String[]{id});
            cursor.moveToNext();
        } catch (Exception ex) {
            cursor = null;
        }

        return cursor;
    }

    /**
     * whereArgs[0] is the typed text; results come in three groups: exact title matches, prefix
     * matches that are not exact, and substring matches that are not prefixes, each capped at 10
     * and sorted by title.
     */
    public Cursor searchSuggestions(String[] whereArgs) {

        String[] likeArgs = {whereArgs[0], ""};
        String query = whereArgs[0];

        if (whereArgs != null) {
            query = whereArgs[0];
        } else {
            query = "";
        }

        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setProjectionMap(suggestProjectionMap);
        qb.setTables("stories");

        String[] columns = {"_ID", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

        Cursor exactMatches = qb.query(database, columns,
                "title = ? ",
                whereArgs, null, null, "title asc ", "10");

        // The second argument excludes the exact title so that the prefix group does not repeat
        // the first group.
        likeArgs[0] = query + "%";
        likeArgs[1] = query;
        Cursor prefixMatches = qb.query(database, columns, "title like ? and title != ?", likeArgs, null, null, "title asc ", "10");

        likeArgs[0] = "%" + query + "%";
        // Excluding the prefix pattern keeps the substring group disjoint from the prefix group.
        likeArgs[1] = query + "%";
        Cursor substringMatches = qb.query(database, columns, "title like ? and title NOT LIKE ?", likeArgs, null, null, "title asc ", "10");

        int size = exactMatches.getCount() + prefixMatches.getCount();
        exactMatches.moveToFirst();
        prefixMatches.moveToFirst();
        substringMatches.moveToFirst();
        // Example: with 2 exact and 5 prefix matches, size is 7, so up to 10 substring matches are
        // appended; with 4 exact and 6 prefix matches, size is 10, and the substring cursor is
        // closed and dropped.
        if (size < 10) {
            Cursor[] cs = {exactMatches, prefixMatches, substringMatches};
            MergeCursor mc = new MergeCursor(cs);

            return mc;
        } else {
            substringMatches.close();
            Cursor[] cs = {exactMatches, prefixMatches};
            MergeCursor mc = new MergeCursor(cs);
            return mc;
        }
    }

    /**
     * Reads columns by position from SELECT *, so the indices depend on the table's column order;
     * if there is no row or any read throws, it returns a lesson with id 0 and an empty title,
     * which the save methods treat as not found.
     */
    public GrammarLesson getStoryById(Long id) {
        GrammarLesson story = new GrammarLesson();
        story.setId(0L);
        story.setTitle("");

        Cursor cursor = null;
        try {
            // build the sql query
            String query = "SELECT * FROM stories WHERE id = " + id;

            // execute it
            cursor = database.rawQuery(query, null);

            cursor.moveToNext();

            story.setIntroImg(cursor.getString(1));

            story.setTitle(cursor.getString(2));

            story.setContent(        cursor.getString(4));
            story.setId(         id);
            story.setVote(        cursor.getInt(5));
            story.setIsVoted( cursor.getInt(6));
            story.setStatus(cursor.getInt(9));
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
        }

        return story;
    }

    /**
     * If no link row exists, getString throws on the empty cursor; the catch closes it and leaves
     * the result false.
     */
    public boolean isStoryInType(String type_id, String story_id) {
        boolean res = false;

        Cursor cursor = null;
        try {
            // build the sql query
            String query = "SELECT * FROM stories_types " +
                    "WHERE type_id = ?" +
                    " AND story_id = ?";
            // execute it
            cursor = database.rawQuery(query, new String[]{type_id, story_id});
            cursor.moveToNext();
            String linkedStoryId = cursor.getString(1);

            if (linkedStoryId != "") res = true;

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
        }

        return res;
    }

    /**
     * Lấy lịch sử test
     *
     * @return danh sách điểm các ngày test
     */
    public List<DayScore> getTestHistory() {
        List<DayScore> res = null;
        Cursor cursor = null;
        String query = "SELECT SUM(correct) as corrected, " +
                "SUM(total) as totaled, " +
                "date " +
                "FROM \"tested\" " +
                "WHERE 1 " +
                "GROUP BY date " +
                "order by date desc limit 10";
        cursor = database.rawQuery(query, null);

        res = new ArrayList<>();

        // The query picks the 10 newest dates in descending order, and walking from the last row
        // back reverses them to oldest-first; for example, with 12 dates stored, the list runs
        // from the 3rd newest date ... no, from the 10th newest date to the newest. With no rows,
        // moveToLast leaves the cursor before the first row, so the list is empty.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            DayScore scoreItem = new DayScore();
            scoreItem.setCorrect(cursor.getInt(0));
            scoreItem.setTotal(cursor.getInt(1));
            scoreItem.setDate(cursor.getString(2));

            res.add(scoreItem);
            cursor.moveToPrevious();
        }
        cursor.close();

        return res;
    }


    /**
     * Collects every type_id linked to the lesson; if the query throws, the error is swallowed and
     * whatever ids were read, possibly none, are returned as an array.
     */
    public String[] getTypesOfStory(String story_id) {
        String[] types = null;
        ArrayList<String> typeIds = new ArrayList<String>();
        int i = 0;
        Cursor cursor = null;
        try {
            // build the sql query
            String query = "SELECT type_id FROM stories_types " +
                    "WHERE  story_id = ?";
            // execute it
            cursor = database.rawQuery(query, new String[]{story_id});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                typeIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
        }
        types = new String[typeIds.size()];
        for (String typeId : typeIds) {
            types[i] = typeId;
            i++;
        }

        return types;
    }

    // Seach stories by title
    public Cursor searchStories(String[] whereArgs) {

        // The ORDER BY ranks titles that start with the text (1) ahead of titles that only contain
        // it (2), then sorts alphabetically, case-insensitively, and caps the result at 40; for
        // example, with "go", "Going" sorts before "Ago".
        String sql = "SELECT * from (" +
                "SELECT  a. id,a.title,a.intro_img,a.content,a.tacgia,a.is_voted,a.vote from stories as a  where a.title like ? " +
        "ORDER BY  CASE  WHEN a.title like ? THEN 1 " +
        "WHEN a.title like ? THEN 2  END , LOWER(title), title" +
        " asc  LIMIT 40)";

        return database.rawQuery(sql, new String[]{"%" + whereArgs[0] + "%", whereArgs[0] + "%", "%" + whereArgs[0] + "%"});
    }

    public void open() {
        Log.v("database", "open");
        database = dbHelper.getWritableDatabase();
    }

    public void saveStory(long id,
                          String title,
                          String introImg,
                          String content,
                          int vote) {
        ContentValues values = new ContentValues();
        values.put("id",
                id);
        values.put("title",
                title);
        values.put("intro_img",
                introImg);
        values.put("content",
                content);

        values.put("vote",
                vote);

        // Because 0 doubles as the not-found marker from getStoryById, an id of 0 always goes to
        // insert.
        GrammarLesson existing = this.getStoryById(id);
        if (existing.getId() != 0) {
            database.update("stories", values, "id=" + id, null);
        } else {
            database.insert("stories", null, values);
        }
    }

    public void saveStoryType(String type_id,
                              String story_id) {
        ContentValues values = new ContentValues();
        values.put("type_id",
                type_id);
        values.put("story_id",
                story_id);

        // Checking first keeps stories_types free of duplicate links when the same pair is saved
        // again.
        if (!this.isStoryInType(type_id, story_id)) {
            database.insert("stories_types", null, values);
            Log.v("save the loai", "okd");
        }
    }

    public void updateStoryVote(long id,
                                int vote, int isvoted) {
        ContentValues values = new ContentValues();

        values.put("vote",
                vote);

        values.put("is_voted",
                isvoted);

        // An unknown id is silently skipped, and an update error is logged rather than thrown.
        GrammarLesson existing = this.getStoryById(id);
        if (existing.getId() != 0) {
            try {
                database.update("stories", values, "id=" + id, null);
                System.out.println("updated vote successfully with story id: " + id);
            } catch (Exception e) {

                Log.e("LessonDataSource", "updateStoryVote fail \n" + e.toString());
            }
        }
    }

    public void saveTestResult(int correct, int total) {
        ContentValues values = new ContentValues();
        values.put("correct",
                correct);
        values.put("total",
                total);

        // The yyyy-MM-dd format sorts as text in date order, which getTestHistory relies on, and
        // several tests on one day are summed there; for example, 7/10 and 8/10 give 15/20.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        values.put("date",
                formatter.format(today));

        database.insert("tested", null, values);
    }

}
