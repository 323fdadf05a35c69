/*
 * Shows the grammar lessons of one category as a vertical list of inflated rows. The rows are read
 * from the local StoryDataSource and sorted by the ordering clause held in orderBy. onCreate opens
 * the database and draws the stored lessons at once. When the category has nothing stored, it
 * calls syncLessons instead, which downloads the category with Ion, saves each lesson and rebuilds
 * the rows inside its callback. Sort menu items change and persist orderBy and then redraw.
 * onResume redraws after a lesson row was tapped or when offline, and the test buttons open test
 * screens for the same categoryId.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ListLessonsActivity extends AppCompatActivity {
    StoryDataSource database;
    SearchView searchView;
    MenuItem searchMenuItem;
    /**
     * Size of lessonList after the latest rebuild. Each rebuild logs it before updating it, so the
     * log shows the previous count.
     */
    private int lessonCount = 0;
    private String sortOrder = null;
    private String lessonId = null;
    /**
     * Set from the "id" extra in onCreate. It keys the database queries, the per-category sync
     * preferences, the download path and the extras sent to the test screens.
     */
    private String categoryId = null;
    private TextView emptyText;
    private RelativeLayout rootLayout;
    private TextView refreshText;
    /**
     * Every lesson parsed from a download is appended here and the list is never cleared. The rows
     * are drawn from the database, not from this list.
     */
    private ArrayList<GrammarLesson> lessons;
    ActivityUtils settings;

    /**
     * Set to true when a row is tapped and never set back to false in this class. From then on,
     * every onResume rebuilds the list.
     */
    private boolean returnedFromLesson = false;
    /**
     * When true, onKeyDown swallows the back key. It starts false and nothing here sets it.
     */
    private boolean backDisabled = false;
    private int scrollPosition = 0;
    private ArrayList<GrammarLesson> lessonList = new ArrayList<>();
    /**
     * Ordering clause passed to getStoriesByType. onCreate replaces it with the stored preference,
     * and the sort menu items overwrite it.
     */
    private String orderBy = "  a.id ASC";
    MyApp app;

    private ActionBar actionBar;
    private Toolbar toolbar;

    // Helpers ///////////////////////////////////////////////////////
    @SuppressLint("HandlerLeak")
    private void syncLessons(boolean force) {

        // Offline, this returns before any dialog is shown, so nothing is downloaded and the list
        // is left as it is.
        if (!settings.isNetworkAvailable()) {
            return;
        }

        Long currentTime = System.currentTimeMillis();
        // Per-category time, in epoch milliseconds, before which an unforced sync is skipped. For
        // example, if the stored value is 5000 and now is 4000, only force=true lets the download
        // run.
        Long nextSync = settings.getLongPref("nextSyncGrammarLessons_" + categoryId);

        // The empty branch is the go-ahead: the code continues only when the sync is due or
        // forced.
        if (currentTime > nextSync || force) {
        } else {
            return;
        }

        // The indeterminate spinner stays up until the callback finishes, whatever the outcome.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading lessons, please wait...");
        int icon = R.mipmap.ic_launcher;
        progressDialog.setIcon(icon);
        int maxCount = lessons.size();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The request is asynchronous, so control returns to the caller at once. The parsing and
        // row rebuilding below happen later, in onCompleted.
        Ion.with(this)
                .load(ApiUrls.grammarApiUrl + "/lessons/" + categoryId)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // Only an HTTP 200 response is processed. A null response or any other code only
                // dismisses the dialog and leaves the next-sync time unchanged, so the next
                // unforced call tries again.
                if (response != null && response.getHeaders().code() == 200) {
                    // Next sync two days from now, in milliseconds since epoch.
                    Long nextSync = System.currentTimeMillis() + 1000L * 60L * 60L * 24L * 2L;
                    // The next-sync time is stored before the body is parsed. A body that fails to
                    // parse still postpones automatic syncs by two days.
                    settings.setLongPref("nextSyncGrammarLessons_" + categoryId, nextSync);
                    try {
                        String body = response.getResult();
                        // The body must be a JSON array of objects with id, title, vote, content,
                        // intro_img and published. A missing key throws JSONException, which ends
                        // the loop, and lessons saved before that point stay saved.
                        JSONArray lessonArray = new JSONArray(body);
                        int count = lessonArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject element = lessonArray.getJSONObject(i);
                            GrammarLesson lesson = new GrammarLesson();
                            lesson.setId(element.getLong("id"));
                            String title = element.getString("title");
                            String vote = element.getString("vote");
                            String content = element.getString("content");
                            lesson.setTitle(title);
                            lesson.setIntroImg(element.getString("intro_img"));
                            lessons.add(lesson);

                            String sId = element.getString("id");
                            int published = element.getInt("published");
                            // The image address is the fixed base path followed by the intro_img
                            // value.
                            String sImageUrl = "http://android.lessons.example/english_grammar/" + element.getString("intro_img");

                            // Downloads for category 0 are not written to the database, so they
                            // never show up in the list, which is rebuilt from the database.
                            if (Integer.parseInt(categoryId) != 0) {
                                database.saveStory(Long.parseLong(sId, 10), title, sImageUrl, content, Integer.parseInt(vote));
                                // Links the lesson to this category; getStoriesByType finds
                                // lessons through this link.
                                database.saveStoryType(categoryId, sId);
                            }
                        }
                        // The rows are rebuilt only when the download held at least one lesson.
                        // They are read back from the database, so orderBy and the stored vote and
                        // read flags apply.
                        if (count > 0) {
                            LinearLayout container = (LinearLayout) findViewById(R.id.list_lessons_id);
                            container.removeAllViews();
                            lessonList = database.getStoriesByType(categoryId, orderBy);
                            Log.v("stories", Integer.toString(lessonCount));

                            lessonCount = lessonList.size();
                            if (lessonList.size() != 0) {
                                Iterator<GrammarLesson> iterator = lessonList.iterator();
                                int index = 0;
                                while (iterator.hasNext()) {
                                    GrammarLesson lesson = iterator.next();
                                    String id = Long.toString(lesson.getId());
                                    String title = lesson.getTitle();

                                    // index grows from 0 after removeAllViews, so the rows appear
                                    // in the order the query returned.
                                    addLessonView(title, index, id, lesson.getIntroImg(), lesson);
                                    index++;
                                }
                            }
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e2) {

                    }
                }

                // Runs after success and after failure alike, so the spinner always closes once
                // the request completes.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Inflates one item_lesson row and fills it with the title rendered from HTML, the lesson id
     * as text, the vote count and a read mark. It then inserts the row at position index in the
     * list container and attaches a click handler. The click handler reads the id and title back
     * from the tapped row's views, so the hidden id text is what carries the lesson id to the
     * detail screen.
     */
    @SuppressLint("DefaultLocale")
    private void addLessonView(String title, int index, String id, String description, GrammarLesson lesson) {

        int vote = lesson.getVote();
        int isRead = lesson.getIsRead();

        LinearLayout container = (LinearLayout) findViewById(R.id.list_lessons_id);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lessonRow = inflater.inflate(R.layout.item_lesson, container, false);
        @SuppressLint({"NewApi", "LocalSuppress"})
        Spanned htmlTitle = Html.fromHtml(title);
        TextView lessonTitle = (TextView) lessonRow.findViewById(R.id.lessontitle);
        lessonTitle.setText(htmlTitle);

        TextView lessonCatId = (TextView) lessonRow.findViewById(R.id.lessoncatid);
        lessonCatId.setText(id);

        TextView textView = (TextView) lessonRow.findViewById(R.id.votes);
        textView.setText(Integer.toString(vote));

        // The read mark is set only when getIsRead returns 1; otherwise the row keeps the image
        // from its layout.
        if (isRead == 1) {
            ImageView okImage = (ImageView) lessonRow.findViewById(R.id.okimage);
            okImage.setImageResource(R.drawable.icon_small_ok02);
        }
        container.addView(lessonRow, index);

        lessonRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Makes onResume rebuild the list when the user comes back, so the read marks and
                // votes reflect any changes.
                returnedFromLesson = true;
                TextView catIdTextView = (TextView) view.findViewById(R.id.lessoncatid);
                String catId = catIdTextView.getText().toString();
                TextView title_tv = (TextView) view.findViewById(R.id.lessontitle);
                // This is the text of the HTML-rendered title, so any markup in the original title
                // is lost.
                String catName = title_tv.getText().toString();
                Intent lessonDetails = new Intent(view.getContext(), LessonDetaiActivity.class);
                lessonDetails.putExtra("id", catId);
                lessonDetails.putExtra("title", catName);
                startActivity(lessonDetails);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
    }

    private void setupActionBar() {
        // Must run after setSupportActionBar, which onCreate does just before calling this;
        // actionBar is used later for the title.
        actionBar = getSupportActionBar();

    }

    // On Finish
    @Override
    public void finish() {
        super.finish();
        // The database is closed only on this path, after super.finish().
        database.close();
    }

    public void myClickHandler(View view) {
        // Forces a download, bypassing the next-sync time but not the network check.
        syncLessons(true);
    }

    // Create
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings is created before super.onCreate and is used throughout this method.
        settings = new ActivityUtils(this);
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        settings.getLongPref("hide_read_story");

        setContentView(R.layout.activity_story_category_list);

        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();

        emptyText = (TextView) findViewById(R.id.empty);

        Intent intent = getIntent();
        lessonId = intent.getStringExtra("id");
        // categoryId is the same string as the lesson id extra.
        categoryId = lessonId;

        String categoryName = intent.getStringExtra("title");

        // Reads the same key that the sort menu writes, so the chosen order survives restarts. It
        // defaults to id order.
        orderBy = settings.getStringPrefWithDefault("inOrderString_off", "  a.id ASC");
        sortOrder = settings.getStringPref("inOrder");
        actionBar.setTitle(categoryName);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        refreshText = (TextView) findViewById(R.id.refreshtext);
        lessons = new ArrayList<GrammarLesson>();
        try {
            database = new StoryDataSource(this);
            database.createDatabase();
            database.open();
            emptyText.setText("");
            lessonList = database.getStoriesByType(categoryId, orderBy);
            Log.v("stories", Integer.toString(lessonCount));
            int index = 0;

            if (lessonList.size() != 0) {

                Long currentTime = System.currentTimeMillis();
                // A separate per-category time gate from the one inside syncLessons. Both must
                // allow it before an automatic download starts here.
                Long nextUpdateTime = settings.getLongPref("update" + categoryId);
                if (settings.isNetworkAvailable() && currentTime >= nextUpdateTime) {
                    // The sync runs in the background while the cached rows are drawn below. If it
                    // finishes with new lessons, its callback clears the container and redraws.
                    syncLessons(false);
                }
                lessonCount = lessonList.size();
                Iterator<GrammarLesson> iterator = lessonList.iterator();
                while (iterator.hasNext()) {
                    GrammarLesson lesson = iterator.next();
                    String id = Long.toString(lesson.getId());
                    String title = lesson.getTitle();

                    addLessonView(title, index, id, lesson.getIntroImg(), lesson);
                    index++;
                }
                if (settings.isNetworkAvailable()) {
                    refreshText.setText("Refresh!");
                } else {
                    // Offline, the whole rootLayout is made invisible.
                    rootLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // With nothing cached, the rows appear only after the download's callback. If a
                // sync is not due, or the device is offline, the list stays empty.
                syncLessons(false);
            }

        } catch (Exception e) {
            // Any failure while opening or reading the database is shown as a toast, and the
            // database is replaced through AssetDatabaseHelper. No rows are built in this pass.
            settings.showToast(e.toString());
            AssetDatabaseHelper databaseHelper = new AssetDatabaseHelper(this);
            databaseHelper.replaceDatabase();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar

        MenuInflater inflater = getMenuInflater();
        // Inflates the menu and always hides the more-apps item. It then gives the search item a
        // white 24dp icon and ties its SearchView to this activity's searchable configuration,
        // with a submit button.
        inflater.inflate(R.menu.catlessonlist, menu);

        MenuItem menuItemMoreApps = menu.findItem(R.id.action_more_apps);
        boolean show_removeads = ApiUrls.enabled;
        menuItemMoreApps.setVisible(false);

        IconicsDrawable searchIcon = new IconicsDrawable(this);
        searchIcon.icon(Ionicons.Icon.ion_ios_search);
        searchIcon.color(Color.WHITE);
        searchIcon.sizeDp(24);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setIcon(searchIcon);

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        return true;
    }

    // On key down
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed only while backDisabled is true; every other key goes to
            // the default handling.
            if (backDisabled) { // Disable the back button
                return true;
            } else { // Else let it through
                return super.onKeyDown(keyCode, event);
            }
        } else { // Only worry about back buttons here
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean refresh = false;
        // Each sort item sets a sort tag and the matching ordering clause, then marks the list for
        // a redraw. The other items open another screen or package and leave the list unchanged.
        switch (item.getItemId()) {
            case R.id.order_by_title_asc:
                if (sortOrder != "title_a_z") {
                    sortOrder = "title_a_z";
                    orderBy = " title ASC";
                    refresh = true;
                }
                break;
            case R.id.order_by_title_desc:
                if (sortOrder != "title_z_a") {
                    sortOrder = "title_z_a";
                    orderBy = " title DESC";
                    refresh = true;
                }
                break;
            case R.id.order_by_vote_asc:
                if (sortOrder != "vote_a_z") {
                    sortOrder = "vote_a_z";
                    orderBy = " vote ASC";
                    refresh = true;
                }
                break;
            case R.id.order_by_vote_desc:
                if (sortOrder != "vote_z_a") {
                    sortOrder = "vote_z_a";
                    orderBy = " vote DESC";
                    refresh = true;
                }
                break;
            case R.id.order_by_id:
                if (sortOrder != "sort_by_id") {
                    sortOrder = "sort_by_id";
                    orderBy = " a.id ASC";
                    refresh = true;
                }
                break;
            case R.id.action_more_apps:
                settings.openPackage("com.example.englishgrammarpro");
                break;
            case R.id.action_more_listens:
                Intent intent = new Intent(this, ListeningActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

        if (refresh) {
            // The redraw is local: it queries the database with the new ordering and makes no
            // network call.
            LinearLayout container = (LinearLayout) findViewById(R.id.list_lessons_id);
            container.removeAllViews();
            lessonList = database.getStoriesByType(categoryId, orderBy);
            Log.v("stories", Integer.toString(lessonCount));
            int index = 0;
            lessonCount = lessonList.size();
            if (lessonList.size() != 0) {
                Iterator<GrammarLesson> iterator = lessonList.iterator();
                while (iterator.hasNext()) {
                    GrammarLesson lesson = iterator.next();
                    String id = Long.toString(lesson.getId());

                    String title = lesson.getTitle();

                    addLessonView(title, index, id, lesson.getIntroImg(), lesson);
                    index++;
                }
            }

            // Saved under the key that onCreate reads, so the next launch starts with this order.
            ActivityUtils.saveStringPref("inOrderString_off", orderBy);
        }

        // Handled items are also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // On pause
    @Override
    protected void onPause() {
        super.onPause();
        ScrollView sv = (ScrollView) findViewById(R.id.crollviewer);
        // Records the list ScrollView's vertical offset each time the activity pauses.
        scrollPosition = sv.getScrollY();
        Log.v("scroll", Integer.toString(scrollPosition));
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings.getLongPref("hide_read_story");
        // Rebuilds after a lesson was opened, or whenever the device is offline. Offline, this
        // also runs right after onCreate, replacing the rows drawn there.
        if (returnedFromLesson || !settings.isNetworkAvailable()) {
            emptyText.setText("");
            LinearLayout container = (LinearLayout) findViewById(R.id.list_lessons_id);
            container.removeAllViews();
            lessonList = database.getStoriesByType(categoryId, orderBy);
            Log.v("stories", Integer.toString(lessonCount));
            lessonCount = lessonList.size();
            if (lessonList.size() != 0) {
                int index = 0;
                Iterator<GrammarLesson> iterator = lessonList.iterator();
                while (iterator.hasNext()) {
                    GrammarLesson lesson = iterator.next();
                    String id = Long.toString(lesson.getId());

                    String title = lesson.getTitle();

                    addLessonView(title, index, id, lesson.getIntroImg(), lesson);
                    index++;
                }
            } else {
                // An empty query result here shows the all-stories-read message instead of rows.
                emptyText.setText(R.string.all_stories_read);
            }
        }
        // Shown on every resume, whether or not the list was rebuilt.
        app.showBannerAd(this, settings);
    }

    // On start
    @Override
    protected void onStart() {
        super.onStart();
    }

    public void takeTest(View view) {
        // Opens the test list for this category, passing the current action bar title as the title
        // extra.
        Intent intent = new Intent(this, ListTestActivity.class);
        intent.putExtra("id", categoryId);
        intent.putExtra("title", actionBar.getTitle());
        startActivity(intent);
    }

    public void takeTestBk(View view) {
        Intent intent = new Intent(this, TestActivity.class);
        int numquestions = settings.getIntPrefWithDefault("testnumber", 10);
        int category = 0;
        int level = settings.getIntPrefWithDefault("category", 0);
        int levelnewpro = settings.getIntPrefWithDefault("level", 0);
        // Map the lesson category id to a test category.
        switch (Integer.valueOf(categoryId)) {
            case 1:
            case 15:
            case 17:
                category = 1;
                break;
            case 11:
                category = 2;
                break;
            case 13:
            case 14:
                category = 3;
                break;
            case 2:
            case 3:
                category = 4;
                break;
            case 9:
            case 10:
                category = 5;
                break;
            case 5:
            case 6:
                category = 6;
                break;
            case 12:
                category = 7;
                break;
            case 7:
            case 8:
                category = 10;
                break;
            case 4:
                category = 12;
                break;
            case 23:
                category = 1;
                break;
            case 16:
                category = 15;
                break;
            case 201:
                category = 13;
                break;
            case 30:
                category = 14;
                break;
            case 31:
                category = 9;
                break;
            default:
                break;
        }

        intent.putExtra("number", numquestions);
        intent.putExtra("category", category);
        intent.putExtra("level", levelnewpro);

        startActivity(intent);
    }
}
