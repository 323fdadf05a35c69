/*
 * Shows the vocabulary entries marked favorite in the local greenDAO database. The user can open
 * any word in a DictionaryDialog, delete every entry, or sync with a remote service. onCreate
 * opens the database, loads the favorites and builds the adapter over that list. The dialog
 * callback, the delete action and the sync response later refill that list in place and notify the
 * adapter. Syncing posts the current words, then inserts or updates each returned word as a
 * favorite.
 */
package com.welvotor.dictionarylibrary;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.dictionarylibrary.adapter.VocabularyAdapter;
import com.welvotor.dictionarylibrary.entities.DaoSession;
import com.welvotor.dictionarylibrary.entities.Vocabulary;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.welvotor.dictionarylibrary.listeners.OnWordListChangedListener;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVocDicActivity extends AppCompatActivity {
    VocabularyDao vocabularyDao;
    DictionaryDialog wordLookup;
    VocabularyAdapter adapter = null;
    /**
     * This list object is passed to the adapter in onCreate. While it is non-null, later refreshes
     * clear and refill it rather than replacing it.
     */
    List<Vocabulary> vocabularies;
    DaoSession daoSession;
    ListView wordListView;
    TextView noDataView;
    AppHelper appHelper;
    /**
     * Holds the comma-joined, URI-encoded words for the current sync request. It is reset at the
     * start of each sync and read again by the response callback's log line.
     */
    String encodedWords = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_voc_dic);
        DictionaryDatabase database = new DictionaryDatabase(this);
        daoSession = database.getDaoSession();
        vocabularyDao = daoSession.getVocabularyDao();
        appHelper = new AppHelper(this);
        setTitle("Word Lists!");
        org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
        query.where(VocabularyDao.Properties.Favorite.eq(true));
        vocabularies = query.list();
        wordListView = (ListView) findViewById(R.id.listVocs);
        noDataView = (TextView) findViewById(R.id.noData);
        if (vocabularies.size() <= 0) {

            noDataView.setText("No word is added in the list, please look up and add word to list first!");
            noDataView.setVisibility(View.VISIBLE);
        } else {
            wordListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        wordLookup = new DictionaryDialog(this);
        // Runs when the dialog reports a change to the word list. It reloads the favorites from
        // the database into the existing list and notifies the adapter.
        wordLookup.setCallback(new OnWordListChangedListener() {
            @Override
            public void onWordListChanged(String status) {
                if(vocabularies != null){
                    vocabularies.clear();
                    org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
                    query.where(VocabularyDao.Properties.Favorite.eq(true));
                    vocabularies.addAll(query.list());
                }else{
                    org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
                    query.where(VocabularyDao.Properties.Favorite.eq(true));
                    vocabularies = query.list();
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The adapter is built over the vocabularies list, so refilling that list and calling
        // notifyDataSetChanged updates the rows.
        adapter = new VocabularyAdapter(this, vocabularies);
        wordListView.setAdapter(adapter);
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes into vocabularies, the same list the adapter was built over.
                wordLookup.showWord(vocabularies.get(position).getWord());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_voc_dic, menu);
        // The sync item is hidden when the stored api_token is shorter than three characters,
        // including when none is stored and the empty default is returned.
        if(appHelper.getStringPref("api_token", "").length() < 3) {
            menu.findItem(R.id.sync).setVisible(false);
        }else{
            menu.findItem(R.id.sync).setVisible(true);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.delete){
            // deleteAll removes every Vocabulary row, favorite or not. daoSession.clear then drops
            // cached entity instances, so later queries read from the database again.
            vocabularyDao.deleteAll();
            daoSession.clear();
            if(vocabularies != null){
                // Cleared in place, so the list object held by the adapter is empty when it is
                // notified.
                vocabularies.clear();
            }
            adapter.notifyDataSetChanged();
            noDataView.setText("No word is added in the list, please look up and add word to list first!");
            noDataView.setVisibility(View.VISIBLE);
            return true;
        }else if(id == R.id.sync){
           syncVocabularies();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        // Redraws the rows from the current contents of vocabularies each time the activity
        // returns to the foreground.
        if(adapter != null) adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Returns without doing anything when no network is connected or when the api_token is not
     * longer than three characters. Otherwise it shows a spinner and posts the token, the trimmed
     * lang preference and the current words. The JSON reply is handled asynchronously in the
     * callback below.
     */
    public void syncVocabularies() {
        if (!appHelper.isNetworkAvailable()) {
            return;
        }
        if (appHelper.getStringPref("api_token", "").length() > 3) {
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage("Getting vocabularies, please wait!");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.show();
            encodedWords = "";
            // Each word is URI-encoded and followed by a comma, so the words "cat" and "ice cream"
            // give "cat,ice%20cream,", trailing comma included.
            for (Vocabulary vocabulary: vocabularies) {
                encodedWords += Uri.encode(vocabulary.getWord()) + ",";
            }
            Ion.with(this).load("https://api.dictionary-sync.example/api/looked-up/syncUserWords")
                .setHeader("Accept", "application/json")
                .setHeader("Connection", "close")
                .setBodyParameter("api_token", appHelper.getStringPref("api_token", ""))
                .setBodyParameter("lang", appHelper.getStringPref("lang", "").trim())
                .setBodyParameter("vocWords", encodedWords)
                .asString()
                .withResponse()

                .setCallback(new com.koushikdutta.async.future.FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // The status code is read only when result is non-null, so a failed
                        // request logs null in its place.
                        Log.v("anserst", (result == null ? null : result.getHeaders().code()) + " code  " + encodedWords);
                        // A missing response or any status other than 200 closes the spinner and
                        // returns, leaving the database and the list untouched.
                        if (result == null || result.getHeaders().code() != 200) {
                            pDialog.dismiss();
                            return;
                        }
                        try {
                            Log.v("anserst", result.getResult());
                            // Expects a JSON array of objects, each with a "word" object holding
                            // the text, pronunciations and audio, plus "mean", "example" and
                            // "note" keys. A missing key throws JSONException, which stops the
                            // loop at that item while keeping the items already saved.
                            JSONArray jsonArray = new JSONArray(result.getResult());
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject vocab = jsonArray.getJSONObject(i);
                                JSONObject word = vocab.getJSONObject("word");
                                String word_text = word.getString("word");
                                // Entries whose word text is empty or is the literal string "null"
                                // are skipped entirely.
                                if (word_text != null && !word_text.equals("") && !word_text.equals("null")) {
                                    String mean = vocab.getString("mean");
                                    String exam = vocab.getString("example");
                                    String uk_pro = word.getString("en_uk_pro");
                                    String uk_audio = word.getString("en_uk_audio");
                                    String us_pro = word.getString("en_us_pro");
                                    String us_audio = word.getString("en_us_audio");
                                    String note = vocab.getString("note");
                                    org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
                                    // Looks for an existing row with the same word so that the
                                    // entry is updated rather than duplicated. If several rows
                                    // match, the first one in the query list is used.
                                    query.where(VocabularyDao.Properties.Word.eq(word_text));
                                    long count = query.count();
                                    Vocabulary vocabulary;
                                    if (count > 0) {
                                        vocabulary = query.list().get(0);
                                    } else {
                                        vocabulary = new Vocabulary();
                                    }
                                    vocabulary.setWord(word_text);
                                    // Meanings and examples are stored only when longer than five
                                    // characters, so short values such as "[]" or "null" leave the
                                    // existing data in place.
                                    if (mean != null && mean.length() > 5) {
                                        vocabulary.setMeaningsJson(mean);
                                    }
                                    if (exam != null && exam.length() > 5) {
                                        vocabulary.setExamplesJson(exam);
                                    }
                                    if (uk_pro != null && !uk_pro.equals("null") && uk_pro.length() > 0) {
                                        // Pronunciations are wrapped in slashes, so "kat" is
                                        // stored as "/kat/". An empty value or the string "null"
                                        // keeps the existing pronunciation.
                                        vocabulary.setPronUk("/" + uk_pro + "/");
                                    }
                                    if (us_pro != null && !us_pro.equals("null") && us_pro.length() > 0) {
                                        vocabulary.setPronUs("/" + us_pro + "/");
                                    }
                                    if (uk_audio != null && !uk_audio.equals("null") && uk_audio.length() > 0) {
                                        vocabulary.setAudioUk(uk_audio);
                                    }
                                    if (us_audio != null && !us_audio.equals("null") && us_audio.length() > 0) {
                                        vocabulary.setAudioUs(us_audio);
                                    }
                                    // Every synced word is marked favorite, so it appears in the
                                    // list reloaded below.
                                    vocabulary.setFavorite(true);
                                    // count from the lookup above decides between insert and
                                    // update, matching whether the row was loaded or newly
                                    // created.
                                    if (count <= 0) {
                                        vocabularyDao.insert(vocabulary);
                                    } else {
                                        vocabularyDao.update(vocabulary);
                                    }
                                }
                            }
                            // Reloads the favorites, including words added by this sync, into the
                            // same list object. It then shows the list or the placeholder
                            // depending on whether any entries remain.
                            if(vocabularies != null){
                                vocabularies.clear();
                                org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
                                query.where(VocabularyDao.Properties.Favorite.eq(true));
                                vocabularies.addAll(query.list());
                            }else{
                                org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
                                query.where(VocabularyDao.Properties.Favorite.eq(true));
                                vocabularies = query.list();
                            }
                            if(vocabularies != null && vocabularies.size() > 0){
                                wordListView.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                            }else{
                                noDataView.setText("No word is added in the list, please look up and add word to list first!");
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            pDialog.dismiss();
                        } catch (JSONException err) {
                            err.printStackTrace();
                        } catch (NullPointerException e2) {
                            Log.v("anserst", e2.toString());
                        } catch (Exception e2) {
                            Log.v("anserst", e2.toString());
                        }
                        // Runs after success and after every caught exception, so the list redraws
                        // with whatever was saved and the spinner closes.
                        pDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
        }

    }
}
