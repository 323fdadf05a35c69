/*
 * Shows listening categories from the local greenDAO database in a grid, with two synthetic
 * entries, favorites and new lessons, placed at the top. On creation it reads every stored
 * category sorted by ordering and then id. If there are none, or the first one is unpublished, it
 * asks the listening API for the list in the background. Each entry received is inserted or
 * updated, then the published rows are reloaded. The cats list is the same instance the adapter
 * holds, so sync changes it in place. Tapping a cell saves its position and opens the lesson
 * screen for that category.
 */
package com.peltenor.english.grammar.in.use.test.listen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltenor.english.grammar.in.use.test.listen.adapter.CategoryAdapter;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCat;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCatDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoSession;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeningMainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Used only for the interstitial ad roll in maybeShowAd.
     */
    Random random = new Random();
    private ActivityUtils prefs;
    AudioCatDao catDao;
    GridView gridView;
    private CategoryAdapter adapter = null;
    /**
     * Shared with CategoryAdapter by reference, so it must be cleared and refilled rather than
     * reassigned, or the grid would keep showing the old list.
     */
    private List<AudioCat> cats;
    MyApp app;
    AudioDaoSession daoSession;

    /**
     * A banner is shown and an interstitial loaded on every call. The interstitial is shown only
     * when ads are enabled, the roll passes and the time gate allows it. With the default adrate
     * of 30, nextInt(100) must be at most 25, which is 26 of 100 outcomes. Any adrate below 5
     * never passes.
     */
    private void maybeShowAd() {
        app.showBannerAd(this, prefs);
        app.loadInterstitialAd();
        if (prefs.shouldShowAds()) {

            int adrate = prefs.getIntPrefWithDefault("adratePercent", 30);
            if (random.nextInt(100) <= adrate - 5 && prefs.isTimeToShowAd()) {
                // Pushes the next allowed interstitial 8 seconds ahead so repeated opens cannot
                // show one again at once.
                Long nextShowTime = System.currentTimeMillis() + 8000;
                prefs.setNextShowAd(nextShowTime);
                app.showInterstitialAd(this, prefs);

            }
        }

    }

    /**
     * Returns early when offline, or when the stored next-sync time has not passed and force is
     * false. The request is asynchronous, and the dialog is dismissed in the callback.
     */
    private void syncCats(final boolean force) {
        if (!prefs.isNetworkAvailable()) return;
        if (System.currentTimeMillis() <= prefs.getLongPref("nextSynListeningcCats") && !force) return;


        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Called from onCreate before the special entries are added, an empty database gives size
        // 0 here. After onCreate the list always holds the two special entries, so a sync from the
        // menu shows the please-wait text.
        progressDialog.setMessage(cats.size() == 0 ? getResources().getString(R.string.check_new_ver) : getResources().getString(R.string.please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        Ion.with(this).load(ApiUrls.listeningApiUrl + "/cats")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {

            @Override
            public void onCompleted(Exception e, Response<String> r) {

                // A null response or any status other than 200 changes nothing and just closes the
                // dialog.
                if (r != null && r.getHeaders().code() == 200) {
                    // next automatic sync in two days
                    prefs.setLongPref("nextSynListeningcCats", System.currentTimeMillis() + 172800000L);
                    String result = r.getResult();
                    Log.v("result", result);
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            Long tmpId = js.getLong("id");
                            // Loading the existing row first keeps any stored fields that the JSON
                            // does not set when the row is updated.
                            AudioCat cat = catDao.load(tmpId);
                            if (cat == null)
                                cat = new AudioCat();

                            cat.setId(js.getLong("id"));
                            cat.setTitle(js.getString("title"));
                            cat.setOrdering(js.getInt("ordered"));
                            // Every synced entry is marked published so it passes the published
                            // filter in the reload below.
                            cat.setPublished(1);
                            if (catDao.load(cat.getId()) == null) {
                                catDao.insert(cat);
                            } else {
                                catDao.update(cat);
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Clears greenDAO's cached entities so the reload returns fresh objects
                    // instead of stale cached ones.
                    daoSession.clear();
                    cats.clear();
                    List<AudioCat> tmp = catDao.
                            queryBuilder().
                            where(AudioCatDao.Properties.Published.eq(1))
                            .orderAsc(AudioCatDao.Properties.Ordered).list();
                    cats.addAll(tmp);

                    // The clear above also removed the synthetic entries, so they are added back
                    // before the adapter refreshes.
                    addSpecialCats();
                    adapter.notifyDataSetChanged();

                }
                // An IllegalArgumentException thrown while dismissing is ignored.
                try {
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                } catch (IllegalArgumentException e2) {

                }

            }
        });


    }

    /**
     * Inserting both at index 0 leaves favorites (id 0) first and new lessons (id -1) second.
     * These ids are sent as cat_id when the entries are tapped.
     */
    private void addSpecialCats() {
        AudioCat c_fav = new AudioCat();
        c_fav.setId(0L);
        c_fav.setTitle("Favorite Lessons");

        AudioCat c_new = new AudioCat();
        c_new.setId(-1L);
        c_new.setTitle("New Lessons");


        cats.add(0, c_new);
        cats.add(0, c_fav);
    }

    private void setUpData() {


        getSupportActionBar();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_main);
        toolbar = (Toolbar) findViewById(R.id.lis_cat_toolbar);
        setSupportActionBar(toolbar);

        setUpData();

        prefs = new ActivityUtils(this);

        app = (MyApp) getApplication();


        daoSession = app.getDaoSession();
        catDao = daoSession.getAudioCatDao();


        // No published filter applies here, unlike the post-sync reload, so unpublished rows also
        // appear. The check below reads the first row's published flag.
        QueryBuilder<AudioCat> allcatsQuery = catDao.queryBuilder();

        allcatsQuery.orderAsc(AudioCatDao.Properties.Ordered);
        allcatsQuery.orderAsc(AudioCatDao.Properties.Id);

        cats = allcatsQuery.list();

        if (cats == null || cats.size() == 0 || cats.get(0).getPublished() == 0) {
            // Not forced, so the two-day schedule applies. The callback runs after the adapter
            // below is assigned, so notifyDataSetChanged has an adapter to call.
            syncCats(false);
        }
        addSpecialCats();

        gridView = (GridView) findViewById(R.id.lesson_grid);
        adapter = new CategoryAdapter(this, cats);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Saved so the grid can scroll back to this cell the next time the screen is
                // created.
                prefs.setIntPref("scrollCatPos", position);
                Intent intent = new Intent(ListeningMainActivity.this, ListeningActivity.class);
                // Positions index cats directly, including the two synthetic entries at 0 and 1.
                intent.putExtra("cat_id", cats.get(position).getId());
                intent.putExtra("cat_position", position);
                startActivity(intent);
                prefs.setIntPref("cat_position", position);
                ListeningMainActivity.this
                        .overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_right
                        );
            }
        });


        // Restores the position saved by the last tap.
        gridView.setSelection(prefs.getIntPref("scrollCatPos"));


        setTitle("English Listening");
        maybeShowAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quiz_home, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        switch (id) {

            case R.id.action_prepositions:
                // Opens another app by its package name through the ActivityUtils helper.
                prefs.openPackage("com.example.englishgrammarpro");
                break;
            case R.id.action_lis_sync:
                // Forced, so it ignores the next-sync time, but it still needs a network
                // connection.
                syncCats(true);
                break;


        }

        return super.onOptionsItemSelected(item);
    }


}
