package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;

/**
 * Provides search suggestions and search results from the local database.
 */
public class CountryContentProvider extends ContentProvider {

    // used for the UriMatcher
    UriMatcher uriMatcher;

    // The content URI for this table.
    public static final Uri contentUri = Uri.parse("content://"
            + CountryContentProvider.class.getName() + "/countries");

    StoryDataSource dbHelper = null;

    /**
     * The matcher is built once here and only read by query().
     */
    public CountryContentProvider() {
        uriMatcher = buildUriMatcher();
    }

    private UriMatcher buildUriMatcher() {
        Log.v("search", "Created");

        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is this class's full name, the same one contentUri uses, so renaming or
        // moving the class changes both.
        final String authority = CountryContentProvider.class.getName();

        // return 1 in the case that the incoming Uri is a search suggestion query
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, 1);

        // and return 2 in the case that the incoming Uri matches this pattern
        matcher.addURI(authority, "countries", 2);

        // and return 3 in the case that the incoming Uri matches this pattern
        matcher.addURI(authority, "countries/#", 3);

        return matcher;
    }

    /**
     * The provider is read-only: delete, getType, insert and update all throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        Log.v("search", "Created");
        // The database is created and opened once here and stays open for every query.
        dbHelper = new StoryDataSource(getContext());
        dbHelper.createDatabase();
        dbHelper.open();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Used only for logging; null when there are no selection arguments.
        String firstArg = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null;
        Log.v("search", firstArg + "uri " + uri.toString());
        // Use the UriMatcher to see what kind of query we have and format the
        // db query accordingly
        switch (uriMatcher.match(uri)) {
            case 1:
                // The whole selectionArgs array is passed on, and it may be null.
                cursor = dbHelper.searchSuggestions(selectionArgs);
                break;

            case 2:
                cursor = dbHelper.searchStories(selectionArgs);

                break;

            case 3:
                // The "countries/#" pattern ensures this segment is numeric, but it is passed on
                // as a string.
                String id = uri.getLastPathSegment();
                cursor = dbHelper.getStoryCursorById(id);

                break;

            // Unknown URIs give a null cursor rather than an exception.
            default:
                // If the URI doesn't match any of the known patterns, return null.
                cursor = null;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
