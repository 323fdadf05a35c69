/*
 * Android screen for listening lessons. It builds a navigation drawer from the local greenDAO
 * database, shows a lesson-list fragment for the chosen drawer row, and pulls new or changed
 * lessons from a web API into that database. onCreate wires up the DAOs and preferences, reads the
 * last-update date and may show an ad. It then calls initViews, which fills the drawer and selects
 * a row, and, when the network is up, starts a lesson sync and fetches an ad-rate setting. Drawer
 * rows 0 and 1 are fixed entries for favorites and new lessons. Row n of 2 or more maps to
 * categories.get(n-2), so populateDrawer must fill drawerItems and categories together.
 */
package com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welvotor.dictionarylibrary.DictionaryDialog;
import com.peltenor.english.grammar.in.use.test.listen.adapter.IconTextAdapter;
import com.peltenor.english.grammar.in.use.test.listen.fragment.ListeningLessonFragment;
import com.peltenor.english.grammar.in.use.test.listen.fragment.LessonListFragment;
import com.peltenor.english.grammar.in.use.test.listen.util.text.TextCasing;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCat;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCatDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCatWithLesson;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoSession;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLesson;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLessonDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioQuestion;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioQuestionDao;
import com.peltenor.english.grammar.in.use.test.listen.model.JoinAudioCatWithLessonDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioResult;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeningActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Shared random source for the ad decisions in maybeShowInterstitial and lookUpWord.
     */
    Random random = new Random();
    /**
     * Counts completed lesson fetches; it is incremented before the other checks, so the
     * new-lessons toast can appear only on the first three (values 0, 1 and 2).
     */
    int promptCount = 0;
    /**
     * Static, so it outlives this instance; loadLastUpdated sets it to the Updated time of the
     * 22nd-newest lesson, or to now when that fails.
     */
    public static Date lastUpdated;
    private IconTextAdapter drawerAdapter;
    /**
     * Drawer rows in display order: index 0 favorites, index 1 new lessons, then one row per entry
     * of categories at index i+2.
     */
    private ArrayList<AudioResult> drawerItems;
    private ListView listView;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Shown while the drawer is open; currentTitle keeps the page title so onDrawerClosed can
     * restore it.
     */
    private CharSequence originalTitle;
    private CharSequence currentTitle;
    private ActivityUtils prefs;
    /**
     * Categories in drawer order (Ordered, then Id); rebuilt together with drawerItems by
     * populateDrawer.
     */
    private List<AudioCat> categories;
    AudioCatDao catDao;
    AudioLessonDao lessonDao;
    AudioDaoSession daoSession;
    MyApp app;
    DictionaryDialog dictionary;
    AudioQuestionDao questionDao;
    /**
     * Last drawer row picked; onBackPressed reselects it after closing a lesson.
     */
    private int selectedPosition = 0;
    private androidx.appcompat.app.ActionBar actionBar;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    /**
     * called when category is selected.
     *
     * @param position idx of category
     */
    private void selectCategory(int position) {
        // A banner ad is requested on every category selection.
        app.showBannerAd(this, prefs);
        // Clamps a stale saved position to the last row; with 4 categories there are 6 rows, so a
        // saved 9 becomes 5.
        if (position >= this.drawerItems.size()) {
            position = this.drawerItems.size() - 1;
        }
        this.selectedPosition = position;
        this.listView.setItemChecked(position, true);
        this.listView.setSelection(position);
        this.drawerLayout.closeDrawer(this.listView);
        // The stored "saudio" value resets to 0 only when the category really changes; picking the
        // same row again keeps it.
        if (this.prefs.getIntPref("scat") != position) { //new category
            this.prefs.setIntPref("saudio", 0);
            this.prefs.setIntPref("scat", position);
        }
        String title = "";
        LessonListFragment lessonListFragment = new LessonListFragment();
        // The two fixed rows pass ids 0 and -1 to the fragment, the same ids populateDrawer gives
        // their drawer rows.
        if (position == 0) {
            lessonListFragment.setCategoryId(0L);
            title = "Favorite Lessons!";
        } else if (position == 1) {
            lessonListFragment.setCategoryId(-1L);
            title = "New Lessons!";
        } else {
            // Skips the two fixed rows; drawer position 3 becomes categories.get(1).
            position = position - 2;
            lessonListFragment.setCategoryId(this.categories.get(position).getId());
            title = this.categories.get(position).getTitle();
        }
        // Goes through the overridden setTitle, which also records currentTitle for the drawer
        // callbacks.
        this.setTitle(title);
        // Replaces whatever fragment content_frame held with a fresh list for this category.
        this.getFragmentManager().beginTransaction().replace(R.id.content_frame, lessonListFragment).commit();

    }

    /**
     * Rebuilds the drawer rows from the database. It adds the favorites row with a live count and
     * the new-lessons row with a fixed badge of "21", then one row per category sorted by Ordered
     * and then Id.
     */
    private void populateDrawer() {
        //Add favorite
        QueryBuilder<AudioLesson> query = this.lessonDao.queryBuilder();
        query.where(AudioLessonDao.Properties.Favorite.eq(1));
        long favoriteCount = query.count();
        drawerItems.clear();
        drawerItems.add(new AudioResult(ActivityUtils.capitalize("Favorite Lessons"),
                0, true, Integer.toString((int) favoriteCount)));
        drawerItems.add(new AudioResult(ActivityUtils.capitalize("New Lessons"),
                -1, true, Integer.toString(21)));
        // Clearing the session cache makes the category query below return freshly loaded
        // entities, so their lesson lists are read anew instead of reused from earlier loads.
        this.daoSession.clear();
        QueryBuilder<AudioCat> catQuery = this.catDao.queryBuilder();
        catQuery.orderAsc(AudioCatDao.Properties.Ordered);
        catQuery.orderAsc(AudioCatDao.Properties.Id);
        categories = catQuery.list();
        for (AudioCat item : categories) {
            // Above KitKat the badge is the real lesson count, which loads each category's
            // lessons; on older versions every badge shows "1".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                drawerItems.add(new AudioResult(ActivityUtils.capitalize(item.getTitle()), (int) item.getId().longValue(), true,
                        String.valueOf(item.getLessons().size())));
            } else {
                drawerItems.add(new AudioResult(ActivityUtils.capitalize(item.getTitle()), (int) item.getId().longValue(), true,
                        "1"));
            }
            // lessonCount is filled in and saved only while it is still 0; a non-zero stored count
            // is left unchanged.
            if(item.getLessonCount() == 0){
                item.setLessonCount(item.getLessons().size());
                this.catDao.update(item);
            }
        }

    }

    /**
     * Requests a banner and preloads an interstitial. When ads are allowed, it shows the
     * interstitial with roughly adratePercent-5 percent odds, gated by the preference timer.
     */
    private void maybeShowInterstitial() {
        app.showBannerAd(this, prefs);
        app.loadInterstitialAd();
        if(prefs.shouldShowAds()){
            int adratePercent = this.prefs.getIntPrefWithDefault("adratePercent", 30);
            // nextInt(100) gives 0..99; with the default 30 the test passes for 0..25, 26 chances
            // in 100, and a rate below 5 never passes.
            if(random.nextInt(100) <= adratePercent-5) {
                if(prefs.isTimeToShowAd()) {
                    // Records a time 8 seconds ahead as the next allowed show before showing the
                    // ad.
                    Long time = new Date().getTime() + 8000;
                    this.prefs.setNextShowAd(time);
                    app.showInterstitialAd(this, prefs);
                }
            }
        }
    }


    private void initDictionary() {
        dictionary = new DictionaryDialog(this);
    }


    /**
     * Sorts lessons by Updated, newest first, skips 21 rows and takes one, the 22nd-newest lesson.
     * It parses its Updated text in the "yyyy-MM-dd HH:mm:ss" form using the default time zone.
     */
    private void loadLastUpdated(){
        QueryBuilder<AudioLesson> query;
        try {
           SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           query = this.lessonDao.queryBuilder();
           query.orderDesc(AudioLessonDao.Properties.Updated);
           query.limit(1);
           query.offset(21);
           ListeningActivity.lastUpdated = simpleDateFormat.parse(query.list().get(0).getUpdated());
       } catch (IndexOutOfBoundsException e) {
           e.printStackTrace();
           ListeningActivity.lastUpdated = new Date();
       } catch (ParseException e) {
           e.printStackTrace();
           ListeningActivity.lastUpdated = new Date();
       }
    }
    private void initActionBar() {
        actionBar = this.getSupportActionBar();
    }

    Thread updateThread;

    /**
     * Runs an automatic, dialog-free fetchLessons on a worker thread and waits for it. With
     * userCheck false no view is created there, and the join returns once the request has been
     * handed to Ion, whose callback runs later.
     */
    private void syncLessons(){
        final ListeningActivity that = this;



        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                that.fetchLessons(false);
            }
        });
        updateThread.start();
        try {
            updateThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server for lessons after the newest stored Updated time. The callback upserts each
     * lesson with its categories, join rows and questions. With userCheck true a spinner is shown
     * until the answer is handled.
     */
    private void fetchLessons(final boolean userCheck){
        String lastUpdatedString = "";
        try {
            QueryBuilder<AudioLesson> query = lessonDao.queryBuilder();
            query.orderDesc(AudioLessonDao.Properties.Updated);
            query.limit(1);
            // An empty lesson table throws here and leaves the string empty, so the request goes
            // out with an empty max_date.
            lastUpdatedString = query.list().get(0).getUpdated();
        } catch (IndexOutOfBoundsException e) {
        }
        final ProgressDialog progressDialog;
        if(userCheck) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Updating lessons, please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } else{
            progressDialog = null;
        }

        // The space between date and time is turned into '+' so the value fits in the query
        // string.
        Ion.with(this).load("https://api.example/apiv1/api/listening/dialogs?max_date=" + lastUpdatedString.replace(' ', '+'))
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // A failed request gives a null result; only an HTTP 200 answer is parsed.
                if(result != null) {
                    if (result.getHeaders().code() == 200) {

                        String resultString = result.getResult();

                        try {
                            JSONArray array = new JSONArray(resultString);
                            int count = array.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject object = array.getJSONObject(i);
                                AudioLesson l = new AudioLesson();
                                l.setId(object.getLong("id"));
                                l.setTitle(object.getString("title"));
                                l.setAudioUrl(object.getString("audio"));
                                l.setUpdated(object.getString("updated"));
                                l.setText(object.getString("dialog"));
                                l.setQuestion(object.getString("question"));
                                l.setExplanation(object.getString("note"));
                                l.setVocabulary(object.getString("vocabulary"));
                                l.setLiked(object.getInt("liked"));
                                l.setGrammars(object.getString("grammars"));
                                int status = object.getInt("status");
                                // The stored row, if any, supplies the status rule below and the
                                // user fields kept on update.
                                AudioLesson storedLesson = lessonDao.load(l.getId());
                                // a stored status of 2 is only replaced when the server sends 0
                                if (status == 0 || storedLesson == null || storedLesson.getStatus() != 2) {
                                    l.setStatus(status);
                                } else {
                                    l.setStatus(2);
                                }
                                // Without a duration neither durationSec nor size is set; when
                                // duration is present, size must also be present or getLong throws
                                // and parsing stops.
                                if(object.isNull("duration")){
                                }else{
                                    l.setDurationSec(object.getInt("duration"));
                                    l.setSize(object.getLong("size"));
                                    Log.v("lessonSize", "du " + object.getInt("duration"));
                                }


                                // Upsert by id: an existing row takes one call, a new id the
                                // other. Every field is taken from the server, except the user's
                                // favorite, synced and downloaded marks, kept from the stored row.
                                if (storedLesson != null) {
                                    l.setFavorite(storedLesson.getFavorite());
                                    l.setSynced(storedLesson.getSynced());
                                    l.setDownloaded(storedLesson.getDownloaded());
                                    lessonDao.update(l);
                                } else {
                                    lessonDao.insert(l);
                                }
                                // Each category listed for the lesson is upserted by id, taking
                                // its sort key from "ordered", while the per-lesson position comes
                                // from "ordering".
                                JSONArray catsArray = object.getJSONArray("cats");
                                int catCount = catsArray.length();
                                for (int j = 0; j < catCount; j++) {
                                    JSONObject catObject = catsArray.getJSONObject(j);
                                    AudioCat c = new AudioCat();
                                    long id = catObject.getLong("id");
                                    c.setId(id);
                                    c.setTitle(catObject.getString("title"));
                                    c.setOrdering(catObject.getInt("ordered"));
                                    AudioCat storedCat = catDao.load(id);
                                    if (storedCat != null) {
                                        catDao.insertOrReplace(c);
                                    } else {
                                        catDao.insert(c);
                                    }
                                    // This only changes the in-memory lesson list of the new
                                    // entity; the stored link is the join row written below.
                                    c.getLessons().add(l);
                                    //get the join query
                                    int ordering = catObject.getInt("ordering");
                                    JoinAudioCatWithLessonDao joinDao = daoSession.getJoinAudioCatWithLessonDao();
                                    try {
                                        // A join row is written only when none exists for this
                                        // category and lesson, so a changed "ordering" for an
                                        // existing pair is not stored.
                                        QueryBuilder<AudioCatWithLesson> joinQuery = joinDao.queryBuilder();
                                        joinQuery.where(JoinAudioCatWithLessonDao.Properties.CatId.eq(c.getId()));
                                        joinQuery.where(JoinAudioCatWithLessonDao.Properties.DlId.eq(l.getId()));
                                        long jCount = joinQuery.count();
                                        if (jCount == 0) {
                                            AudioCatWithLesson jLesson = new AudioCatWithLesson();
                                            jLesson.setCatId(c.getId());
                                            jLesson.setDlId(l.getId());
                                            jLesson.setOrdering(ordering);
                                            joinDao.insertOrReplace(jLesson);
                                        }
                                    } catch (IndexOutOfBoundsException e1) {
                                    }
                                }
                                // Questions are upserted by id: an existing id is replaced, a new
                                // one inserted.
                                JSONArray qArray = object.getJSONArray("questions");
                                int qCount = qArray.length();
                                for (int k = 0; k < qCount; k++) {
                                    JSONObject questionObject = qArray.getJSONObject(k);
                                    AudioQuestion question = new AudioQuestion();
                                    long qid = questionObject.getLong("id");
                                    question.setId(qid);
                                    question.setQuestion(questionObject.getString("question"));
                                    question.setAnswers(questionObject.getString("answers"));
                                    question.setCorrect(questionObject.getString("correct"));
                                    AudioQuestion storedQuestion = questionDao.load(qid);
                                    if (storedQuestion != null) {
                                        questionDao.insertOrReplace(question);
                                    } else {
                                        questionDao.insert(question);
                                    }
                                }

                            }
                            //announce new lessons unless a lesson is open
                            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.lesson_frag);
                            // The toast counts every lesson in the response, then the last-update
                            // date is reloaded so it reflects the new rows.
                            if((promptCount++<3) && count>=1 && !(currentFragment instanceof ListeningLessonFragment) ){
                                prefs.showToast(count+" new lessons are added!!");
                                loadLastUpdated();
                            }

                            // Dismissing can throw IllegalArgumentException when the dialog's
                            // window is already gone; that case is ignored.
                            try{
                                if(progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e0){

                            }
                            // Automatic syncs chain: a batch of more than 15 lessons starts
                            // another sync, which now uses the newer max_date, until a batch of 15
                            // or fewer arrives. A user-started fetch never chains.
                            if(!userCheck) {
                                if(count>15) {
                                    syncLessons();
                                }
                            }

                        } catch (NullPointerException e0){
                            e0.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // No answer, another status or unreadable data: the spinner closes as well.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * init views after loading data from db
     */
    public void initViews() {
        // The favorites count decides both the ad view's visibility and which row opens first.
        QueryBuilder<AudioLesson> query = lessonDao.queryBuilder();
        query.where(AudioLessonDao.Properties.Favorite.eq(1));
        long favoriteCount = query.count();

        updateAdVisibility((int) favoriteCount);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        this.listView = (ListView) findViewById(R.id.left_drawer);
        // Must exist before populateDrawer fills it and before the adapter is built on it.
        this.drawerItems = new ArrayList<AudioResult>();

        //Sync cats
        this.populateDrawer();
        listView.setOnItemClickListener(new CategoryClickListener());
        drawerAdapter = new IconTextAdapter(getApplicationContext(), drawerItems);
        listView.setAdapter(drawerAdapter);
        // The toggle is tied to the toolbar, so its icon opens and closes the drawer.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar,
                R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerSlide( View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            // Opening the drawer refreshes the favorites badge and shows the original title,
            // saving the page title to restore later.
            @Override
            public void onDrawerOpened(View view) {
                //update the number of favorite
                QueryBuilder<AudioLesson> query = lessonDao.queryBuilder();
                query.where(AudioLessonDao.Properties.Favorite.eq(1));
                long favoriteCount = query.count();
                drawerItems.set(0, new AudioResult(ActivityUtils.capitalize("Favorite Lessons"), 0, true,
                        Long.toString(favoriteCount)));
                drawerAdapter.notifyDataSetChanged();
                currentTitle = actionBar.getTitle();
                actionBar.setTitle(originalTitle);
                invalidateOptionsMenu();
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Restores the saved page title, formatted by TextCasing and read as HTML, as
                // setTitle does.
                actionBar.setTitle(Html.fromHtml(TextCasing.formatTitle(currentTitle.toString())));
                invalidateOptionsMenu();
            }

        };
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
        // A saved position of 0, or none, opens favorites when any exist and New Lessons
        // otherwise; other values open that row, clamped by selectCategory.
        int savedPosition = this.prefs.getIntPrefWithDefault("cat_position", 0);
        if (savedPosition == 0) {
            if (favoriteCount > 0) {
                this.selectCategory(0);
            } else {
                this.selectCategory(1);
            }
        } else
            this.selectCategory(savedPosition);

        try {
            // Makes the volume keys adjust the music stream while this screen is shown.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
    }


    @Override
    public void finish() {

        // A sync thread still running is stopped before the activity finishes.
        if(updateThread != null && updateThread.isAlive()){
            updateThread.stop();
        }
        super.finish();
    }

    public void exitActivity() {

        finish();
    }

    /**
     * Hides admobView whenever ApiUrls.enabled is set. Otherwise it shows the view only when
     * favorites exceed nextRate+5: at nextRate 0 that takes 6 favorites, after one "Remind me
     * later" 11, after "Sure" 5006.
     */
    public void updateAdVisibility(int favoriteCount) {
        if(ApiUrls.enabled) {
            findViewById(R.id.admobView).setVisibility(View.GONE);
        } else if (favoriteCount > this.prefs.getIntPrefWithDefault("nextRate", 0) + 5) {
            this.findViewById(R.id.admobView).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.admobView).setVisibility(View.GONE);
        }
    }

    /**
     * A new dictionary dialog is built for each lookup. When ads are allowed, 20 of 100 draws
     * (0..19) show an interstitial, with no timer check.
     */
    public void lookUpWord(String word) {
        initDictionary();
        dictionary.showWord(word);
        if(prefs.shouldShowAds()){
            if(random.nextInt(100)<20) {
                app.showInterstitialAd(this, prefs);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a lesson open, back removes it and reselects the same category, rebuilding its
        // list; otherwise the activity finishes.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.lesson_frag);

        if ((currentFragment instanceof ListeningLessonFragment)) {
            getFragmentManager().beginTransaction().remove(currentFragment).commit();
            selectCategory(this.selectedPosition);
        } else {
            exitActivity();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's icon state in step with the new configuration.
        this.drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_drawer);
        this.toolbar = (Toolbar) this.findViewById(R.id.app_bar);
        setSupportActionBar(this.toolbar);
        initActionBar();
        Log.v("catId", "cat "+this.getIntent().getIntExtra("cat_id", 0));
        // The DAOs and prefs must be set before loadLastUpdated, maybeShowInterstitial and
        // initViews, which all use them.
        app = (MyApp) this.getApplication();
        daoSession = ((MyApp) this.getApplication()).getDaoSession();
        catDao = this.daoSession.getAudioCatDao();
        lessonDao = daoSession.getAudioLessonDao();
        questionDao = this.daoSession.getAudioQuestionDao();
        prefs = new ActivityUtils(this);
        // Both titles start as the activity title; setTitle later changes only currentTitle.
        originalTitle = currentTitle = getTitle();
        loadLastUpdated();
        maybeShowInterstitial();
        this.initViews();
        if(this.prefs.isNetworkAvailable()) {
            syncLessons();
            // Stores the raw promote response and reads "adrate" from the last array element into
            // adratePercent for later ad decisions. An empty array makes getJSONObject(-1) throw,
            // leaving the rate unchanged.
            Ion.with(this).load("https://api.example/promote/v1?package="+this.getPackageName())
                    .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    if(result != null) {
                        if (result.getHeaders().code() == 200) {
                            prefs.setStringPref("promote", result.getResult());
                            String resultString = result.getResult();
                            try {
                                JSONArray array = new JSONArray(resultString);
                                JSONObject object = array.getJSONObject(array.length()-1);
                                prefs.setIntPref("adratePercent", object.getInt("adrate"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            }
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listening, menu);
        MenuItem proItem = menu.findItem(R.id.buy_pro);
        ApiUrls.enabled.booleanValue();
        // The pro item is always hidden.
        proItem.setVisible(false);

        return true;

    }

    @Override
    protected void onDestroy() {
        try {
            // Deletes the ".temp" files under the storage path's listen folder; any error, such as
            // a missing folder, is ignored.
            File dir = new File(prefs.getStoragePath() + "/listen/");
            for (File file : dir.listFiles()) {
                if (file.isFile() && file.getPath().endsWith(".temp")) {
                    file.delete();
                    Log.v("delete", "delete"+file.toString());
                }
            }
        } catch (Exception e) {
        }
        // Cancels pending Ion requests started with this activity so their callbacks don't run
        // after it is destroyed.
        Ion.getDefault(this).cancelAll(this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sharing does not return, so the later checks still run and the item finally reaches the
        // drawer toggle or super.
        if (item.getItemId() == R.id.action_share) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String shareBody = "This is a  wonderful app for improving listening skill and grammar skill in English ." +
                    " Check it out in playstore" +
                    ": https://play.google.com/store/apps/details?id=com.example.english.grammar.in.use.test.ultimate.englishgrammar";
            share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            share.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(share, "Share this app"));
        }

        if (item.getItemId() == R.id.buy_pro) {

            new AlertDialog.Builder(this)
                    .setTitle("Buy Pro to remove all ads and get more Lessons!!!")
                    .setMessage("Please buy Pro version to remove all ads and get more lessions. This also help us to earn money and keep developing this app.\n Thanks!!!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            prefs.openStorePage("com.example.freeenglishlisteningpro");
                        }
                    })
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .show();

            return true;
        }
        // A user-started fetch shows a spinner and never chains further syncs.
        if(item.getItemId() == R.id.action_get_more) {
            fetchLessons(true);
            return true;
        }
        // Lets the drawer toggle handle the home icon.
        if (this.drawerToggle.onOptionsItemSelected(item)) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
         }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * "Sure" opens the store page and sets nextRate to 5000; "Remind me later" raises nextRate by
     * 5. Both hide admobView, and updateAdVisibility compares the favorites count against this
     * value.
     */
    public void rateUs(View v){
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Rate This 5 Star \n \u2605\u2605\u2605\u2605\u2605")
                .setMessage("It seem you like this app. \nCould you please rate us and leave comment to encourage us to keep developing this?\nThanks!!!!!")
                .setPositiveButton("Sure 5 star!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        prefs.openStorePage(getPackageName());
                        prefs.setIntPref("nextRate", 5000);
                        findViewById(R.id.admobView).setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("Remind me later!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int ratedVal = prefs.getIntPrefWithDefault("nextRate", 0);
                        prefs.setIntPref("nextRate", ratedVal + 5);
                        findViewById(R.id.admobView).setVisibility(View.GONE);
                    }
                })
                .show();
    }

    /**
     * Saves the raw title for onDrawerClosed and displays it formatted by TextCasing and read as
     * HTML; actionBar must already be set, as onCreate does through initActionBar.
     */
    @Override
    public void setTitle(CharSequence title) {

        this.currentTitle = title;
        this.actionBar.setTitle(Html.fromHtml(TextCasing.formatTitle(title.toString())));
    }

    /**
     * The click listener for navigation listview in drawer
     */
    private class CategoryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saving the row as cat_position makes initViews reopen it on the next launch.
            prefs.setIntPref("cat_position", position);
            selectCategory(position);
        }
    }


}
