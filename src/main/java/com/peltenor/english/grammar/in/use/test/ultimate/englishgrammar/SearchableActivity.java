/*
 * Shows the grammar lessons that match a search query and opens the chosen lesson. onCreate opens
 * a StoryDataSource. For a search intent it starts a loader that queries CountryContentProvider
 * with the query as its one selection argument. onLoadFinished turns the cursor into GrammarLesson
 * objects through dataHelper, sorts them by title and shows them through LessonAdapter. A view
 * intent is instead forwarded to LessonDetaiActivity, and this activity finishes. Once the list
 * has been filled, onResume reruns the search directly through dataHelper.searchStories, and
 * clicking a row opens LessonDetaiActivity with the provider URI plus that lesson's id.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;

import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;
import app.englishgrammar.lesson.LessonAdapter;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchableActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    ArrayList<GrammarLesson> results;
    StoryDataSource dataHelper = null;
    LessonAdapter vocabularyAdapter;
    ListView resultList;
    TextView emptyView;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private String query;

    /**
     * initLoader with id 1 reuses an existing loader of that id and delivers its last data,
     * ignoring the new args.
     */
    private void runQuery(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);

        getSupportLoaderManager().initLoader(1, args, this);
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "This is a  wonderful app for learning English Grammar. Check out this app on playstore:  " + "https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "English Grammar In Use And Test");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share this app"));
    }

    /**
     * Rebuilds the list from scratch on every delivery. The cursor is not closed here because the
     * CursorLoader manages it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Get out of the cursor
        data.moveToFirst();

        results = new ArrayList<GrammarLesson>();

        while (!data.isAfterLast()) {
            GrammarLesson lesson = dataHelper.cursorToStory(data);

            results.add(lesson);
            data.moveToNext();
        }

        // Sorts case-insensitively, so "adverbs" comes before "Articles".
        Collections.sort(results, new Comparator<GrammarLesson>() {
            @Override
            public int compare(GrammarLesson v1, GrammarLesson v2) {
                return v1.getTitle().compareToIgnoreCase(v2.getTitle());
            }
        });


        vocabularyAdapter = new LessonAdapter(SearchableActivity.this, results);
        Log.v("resume", "do search" + this.query);
        resultList.setAdapter(vocabularyAdapter);
        if (results.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("Can not found the vocabulary you requested. :(");
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Projection, selection and sort order are null, so matching depends entirely on how the
        // provider handles the single selection argument.
        Uri uri = CountryContentProvider.contentUri;

        String query = args.getString("query");
        return new CursorLoader(getBaseContext(), uri, null, null,
                new String[]{query}, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        // createDatabase and open must run before any cursorToStory or searchStories call;
        // onDestroy closes this helper.
        dataHelper = new StoryDataSource(this);
        dataHelper.createDatabase();
        dataHelper.open();
        actionBar.setDisplayHomeAsUpEnabled(true);
        resultList = (ListView) findViewById(R.id.list_result);
        emptyView = (TextView) findViewById(R.id.emptyView);

        resultList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Intent intent = new Intent(getApplicationContext(),
                                LessonDetaiActivity.class);

                        // The row position indexes results, which is the same sorted list the
                        // adapter was built from, so the id matches the clicked row.
                        Uri uri = Uri
                                .withAppendedPath(CountryContentProvider.contentUri,
                                        String.valueOf(results.get(position).getId()));
                        intent.setData(uri);

                        startActivity(intent);
                    }
                });

        Intent intent = getIntent();
        // Do search
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            Intent startIntent = new Intent(this, LessonDetaiActivity.class);
            startIntent.setData(intent.getData());

            startActivity(startIntent);
            this.finish();
        } else if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
            this.query = intent.getStringExtra(SearchManager.QUERY);
            runQuery(this.query);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource file.
        getMenuInflater().inflate(R.menu.view_search_menu, menu);
        MenuItem action_note = menu.findItem(R.id.action_settings);
        IconicsDrawable searchIconDrawable = new IconicsDrawable(this);
        searchIconDrawable.icon(Ionicons.Icon.ion_ios_search);
        searchIconDrawable.color(Color.WHITE);
        searchIconDrawable.sizeDp(24);


        // When ApiUrls.enabled is true the settings item is hidden. Otherwise it gets a cart icon
        // cloned from the search drawable, which keeps the 24dp size but is recoloured.
        if (ApiUrls.enabled)
            action_note.setVisible(false);
        else {
            IconicsDrawable buyAdsIconDrawable = searchIconDrawable.clone();
            buyAdsIconDrawable.icon(Ionicons.Icon.ion_ios_cart);
            buyAdsIconDrawable.color(0xFFFF6666);

            action_note.setIcon(buyAdsIconDrawable);
        }


        // Get the search menu.
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchMenu = menu.findItem(R.id.action_search);


        // Get SearchView object.
        SearchView searchView = (SearchView) searchMenu.setIcon(searchIconDrawable).getActionView();

        // Get SearchableInfo.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());


        // Set SearchableInfo to SearchView.
        searchView.setSearchableInfo(searchableInfo);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle your other action bar items...
        int itemId = item.getItemId();

        // Returning true consumes the tap; the SearchView action view handles the search itself.
        if (itemId == R.id.action_search) {
            return true;
        } else if (itemId == R.id.action_share) {
            shareApp();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {

        // The subtitle is set whenever a search query exists, including on the first resume.
        if (this.query != null)
            this.actionBar.setSubtitle("Search: " + query);
        super.onResume();
        // vocabularyAdapter is set only after onLoadFinished or an earlier onResume has run. The
        // first resume therefore leaves loading to the loader, and later resumes requery
        // synchronously and close their own cursor.
        if (this.vocabularyAdapter != null) { //user back
            Cursor result = dataHelper.searchStories(new String[]{this.query});

            // Get out of the cursor
            result.moveToFirst();
            this.results = new ArrayList<GrammarLesson>();

            while (!result.isAfterLast()) {
                GrammarLesson lesson = dataHelper.cursorToStory(result);

                this.results.add(lesson);
                result.moveToNext();
            }
            result.close();


            this.vocabularyAdapter = new LessonAdapter(this, this.results);

            resultList.setAdapter(this.vocabularyAdapter);
            if (this.results.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("Can not found the vocabulary you requested. :(");
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        super.onDestroy();
        dataHelper.close();
    }
}// end class
