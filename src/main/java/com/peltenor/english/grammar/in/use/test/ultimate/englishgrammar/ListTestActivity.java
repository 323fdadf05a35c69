/*
 * Lists the test pages for one grammar category. onCreate reads the id and title extras, falling
 * back to "1" and "Nouns", and attaches a TestListAdapter that starts with zero pages.
 * fetchPageCount then asks the server how many questions the category holds and gives the adapter
 * one page per 15 questions. A count of zero jumps straight to openTest. Tapping a page opens
 * TestByCatActivity with the category id and the page position, and the retry button calls
 * loadTests to fetch the count again.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.englishgrammar.model.TestCategory;
import com.englishgrammar.model.TestListAdapter;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class ListTestActivity extends AppCompatActivity {

    StoryDataSource database;
    SearchView searchView;
    MenuItem searchMenuItem;

    MyApp app;
    ActivityUtils settings;
    private ActionBar actionBar;
    private Toolbar toolbar;
    String categoryId;
    ListView listView;

    private ArrayList<GrammarLesson> lessons = new ArrayList<>();
    /**
     * Stays 0 until a fetch succeeds. onResume refreshes the adapter only when this is positive.
     */
    int pageCount = 0;
    private TestListAdapter adapter = null;

    private void setupActionBar() {
        actionBar = getSupportActionBar();

    }

    /**
     * Shows the interstitial whenever settings.isTimeToShowAd() is true; rand and the random
     * number do not change the outcome.
     */
    private void showAd(int rand) {
        if (settings.isTimeToShowAd()) {

            Random rn = new Random();
            int randomThreshold = rn.nextInt(100);

            app.showInterstitialAd(ListTestActivity.this, settings);
        }
    }

    private void loadAd() {
        // Called once, from onCreate, so an interstitial is loaded before maybeShowAd can show
        // one.
        app.loadInterstitialAd();
    }

    // On Finish
    @Override
    public void finish() {
        super.finish();
        // Closes the database after the superclass finishes the activity.
        database.close();
    }

    public void openTest() {
        // Starts a test using only stored preferences: testnumber (default 15), category (default
        // 0) and level (default 0). categoryId is not passed.
        Intent intent = new Intent(this, TestActivity.class);
        int numquestions = settings.getIntPrefWithDefault("testnumber", 15);
        int category = settings.getIntPrefWithDefault("category", 0);
        int levelnew = settings.getIntPrefWithDefault("level", 0);

        intent.putExtra("number", numquestions);
        intent.putExtra("category", category);
        intent.putExtra("level", levelnew);
        startActivity(intent);
    }

    // Helpers ///////////////////////////////////////////////////////
    @SuppressLint("HandlerLeak")
    private void maybeShowAd() {
        // Draws a number from 0 to 99 and compares it with the adratePercent preference, which
        // defaults to 30. With 30, draws 0–20 (30/2+5 = 20) show the ad directly, 21–30 go through
        // showAd, which checks the time again and shows it, and 31–99 show nothing, so 31 of 100
        // draws show an ad. Even a rate of 0 shows for draws 0–5.
        if (settings.isTimeToShowAd()) {
            Random rn = new Random();
            int adRate = settings.getIntPrefWithDefault("adratePercent", 30);
            int randomThreshold = rn.nextInt(100);

            if (randomThreshold <= adRate / 2 + 5) {
                app.showInterstitialAd(ListTestActivity.this, settings);
            } else if (randomThreshold <= adRate) {
                showAd(2);
            }
        }
    }

    private void fetchPageCount() {
        // Resets the screen to the loading state, with the list hidden and the retry button gone,
        // before each fetch.
        listView.setVisibility(View.GONE);
        findViewById(R.id.progressloading).setVisibility(View.VISIBLE);
        findViewById(R.id.retry_btnContainer).setVisibility(View.GONE);
        // When offline, this returns with the loader hidden and the retry button showing.
        if (!settings.isNetworkAvailable()) {
            findViewById(R.id.progressloading).setVisibility(View.GONE);
            findViewById(R.id.retry_btnContainer).setVisibility(View.VISIBLE);
            return;
        }
        // Asynchronous request for this category's question count. The screen changes below happen
        // in the callback.
        Ion.with(this)
                .load("http://lessons.example/apiv1/api/grammar/numb-cat-questions/" + categoryId)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // A null response or a status other than 200 shows the retry button while the
                // loader stays visible and the list stays hidden.
                if (response != null && response.getHeaders().code() == 200) {
                    try {
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.progressloading).setVisibility(View.GONE);
                        // The body must be a bare integer. If it is not, the retry button is
                        // shown, the list is already visible and pageCount keeps its old value.
                        int questionCount = Integer.valueOf(response.getResult());
                        // With zero questions the test opens directly. The adapter keeps its page
                        // count, and no ad check runs.
                        if (questionCount == 0) {
                            openTest();
                            return;
                        }
                        // Tests hold 15 questions each; the last page may be partial.
                        pageCount = (int) Math.ceil(questionCount / 15.0);
                        adapter.setPageCount(pageCount);
                        // Tells the ListView to redraw with the new page count.
                        adapter.notifyDataSetChanged();
                        maybeShowAd();
                    } catch (NumberFormatException e2) {
                        findViewById(R.id.retry_btnContainer).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.retry_btnContainer).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void shareApp() {
        String packageName = getPackageName();
        // Opens a chooser to share plain text with a subject, where the body ends with a store
        // listing link built from getPackageName().
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareBody = "This is a  wonderful app for learning English Grammar. Check out this app on google playstore:  https://play.google.com/store/apps/details?id=" + packageName;
        String shareSub = "English Grammar In Use And Test";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, "Share this app"));
    }


    // Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings is created before super.onCreate, as in the lesson list screen.
        settings = new ActivityUtils(this);
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        HttpPostTask httpTask = new HttpPostTask();
        setContentView(R.layout.activity_list_test);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();

        // Any failure while opening the database is ignored, so the screen still loads.
        try {
            database = new StoryDataSource(this);
            database.createDatabase();
            database.open();

        } catch (Exception e) {
        }
        // Get parameter id
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("id");
        // A missing or empty id falls back to "1", and a missing title to "Nouns" just below.
        if (categoryId == null || categoryId.equals("")) {
            categoryId = "1";
        }
        String categoryName = intent.getStringExtra("title");
        if (categoryName == null || categoryName.equals("")) {
            categoryName = "Nouns";
        }
        actionBar.setTitle("Test - " + categoryName);

        listView = (ListView) findViewById(R.id.test_list_view);
        TestCategory testCategory = new TestCategory(categoryId, categoryName);

        // The adapter starts with pageCount 0; fetchPageCount fills in the real count.
        adapter = new TestListAdapter(this, pageCount);
        adapter.setCategory(testCategory);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListTestActivity.this, TestByCatActivity.class);
                intent.putExtra("cat_id", categoryId);
                // position is the zero-based row of the tapped page.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        // Also runs again from loadTests when the retry button is pressed.
        fetchPageCount();

        loadAd();
    }

    // On create options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the test menu and always hides the more-apps item. It then gives the search
        // item a white 24dp icon and a SearchView tied to this activity's searchable
        // configuration, with a submit button.
        inflater.inflate(R.menu.test_acticivities, menu);
        MenuItem menuItemMoreApps = menu.findItem(R.id.action_more_apps);
        IconicsDrawable searchIcon = new IconicsDrawable(this);
        searchIcon.icon(Ionicons.Icon.ion_ios_search);
        searchIcon.color(Color.WHITE);
        searchIcon.sizeDp(24);
        boolean show_removeads = ApiUrls.enabled;
        menuItemMoreApps.setVisible(false);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setIcon(searchIcon);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        return true;
    }

    // On options selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // Every branch, handled or not, ends by returning super.onOptionsItemSelected(item).
            case R.id.action_more_listens:
                Intent intent = new Intent(this, ListeningActivity.class);
                startActivity(intent);
                break;
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_more_apps:
                settings.openPackage("com.example.englishgrammarpro");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    // On pause
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On return from a test, the adapter redraws only once a page count has been loaded.
        if (pageCount > 0) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
        // Shown on every resume.
        app.showBannerAd(this, settings);
    }

    // On start
    @Override
    protected void onStart() {
        super.onStart();
    }

    public void loadTests(View view) {
        // Its View parameter fits a layout click handler. It reruns the whole fetch, which resets
        // the loader and the retry button first.
        fetchPageCount();
    }
}
