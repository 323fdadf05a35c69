/*
 * Shows one grammar lesson in a web view and lets the user vote on it, share it, look up a tapped
 * word or open a test for it. The activity first reads the lesson id from the launching intent,
 * either as an extra or as the last path segment of its data URI. loadLesson then renders a cached
 * copy from the local store, or falls back to downloadLesson, which fetches the lesson from the
 * grammar API, saves it and renders it. The vote fields are shared by loadLesson, voteLesson and
 * updateVoteUi. The store is opened in onCreate before any lesson is read and is closed in finish.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvotor.dictionarylibrary.DictionaryDialog;
import com.welvotor.dictionarylibrary.JsBridge;
import com.welvotor.dictionarylibrary.WebViewBase;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak"})
@TargetApi(11)
public class LessonDetaiActivity extends AppCompatActivity {
    // Built at the end of onCreate, so translateWord only works once creation has finished.
    DictionaryDialog dictionaryHelper;
    MyApp myApp;
    private Map<String, String> extraLinks;
    private Toolbar toolbar;
    private ActionBar supportActionBar;
    private String lessonId = null;
    private StoryDataSource lessonDatabase;
    private String[] relatedIds = null;
    // True when the lesson came from the local store, so vote changes are also written back to it.
    private boolean isSaved = false;
    protected String lessonContent;
    protected String lessonTitle;
    // Vote total shown next to the thumb icon, taken from the store, the download or the vote
    // response.
    private int voteCount = 0;
    // 0 means the user has not voted and 1 means they have; it also picks the thumb icon and the
    // value sent to the vote API.
    private int voteState = 0;
    // Set only after a successful vote in this session, and it blocks any further vote request.
    private boolean hasVoted = false;
    private Uri dataUri;
    WebViewBase webView;
    ActivityUtils appPreferences;

    // Bridge between the page script and the activity: script errors go to stderr, and a selected
    // word is passed to the dictionary.
    private JsBridge javascriptBridge = new JsBridge() {
        @Override
        @JavascriptInterface
        public void jsError(String error) {
            System.err.println("Javascript error: " + error);
        }

        // Methods marked @JavascriptInterface are called off the UI thread, so translateWord moves
        // the dialog work onto it.
        @Override
        @JavascriptInterface
        public void jsSelectWord(String word) {
            System.out.println("Activity translate " + word);
            translateWord(word);
        }
    };

    // The interstitial path runs only when ApiUrls.enabled is false, while the banner is always
    // requested.
    private void loadAds() {
        if (!ApiUrls.enabled) {
            myApp.loadInterstitialAd();
            Random random = new Random();
            if (appPreferences.isTimeToShowAd()) {
                int adRatePercent = appPreferences.getIntPrefWithDefault("adratePercent", 30);
                // nextInt(100) gives 0 to 99 and the test is <=, so with the default rate of 30 an
                // interstitial shows for 31 of the 100 values.
                if (random.nextInt(100) <= adRatePercent) {
                    myApp.showInterstitialAd(this, appPreferences);
                    // After an interstitial, the next one is held back by storing a time 20
                    // seconds from now.
                    long newTime = System.currentTimeMillis() + (20 * 1000);
                    appPreferences.setLongPref("nextShowAd", newTime);
                }
            }

        }
        myApp.showBannerAd(this, appPreferences);
    }

    // The showDialog argument is not read, and offline calls return before any dialog or request
    // is made.
    private void downloadLesson(boolean showDialog) {
        if (!appPreferences.isNetworkAvailable()) {
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading lesson, please wait...");
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // Asynchronous GET for the lesson by id; the callback below runs when it completes,
        // whether it succeeded or failed.
        Ion.with(this).load(ApiUrls.grammarApiUrl + "/lesson/" + lessonId)
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception paramException, Response<String> response) {
                if ((response != null) && (response.getHeaders().code() == 200)) {
                    // Stores the next sync time two days ahead, since 172800000 ms is 48 hours.
                    appPreferences.setLongPref("nextSyncGrammarLessons_" + relatedIds,
                            System.currentTimeMillis() + 172800000L);
                    String result = response.getResult();
                    Log.v("result", result);
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        GrammarLesson lesson = new GrammarLesson();
                        lesson.setId(jsonResult.getLong("id"));
                        String title = jsonResult.getString("title");
                        String vote = jsonResult.getString("vote");
                        String content = jsonResult.getString("content");
                        lesson.setTitle(title);
                        lesson.setIntroImg(jsonResult.getString("intro_img"));
                        String id = jsonResult.getString("id");
                        int published = jsonResult.getInt("published");
                        String imageThumbnailUrl = "http://android.acmeedu.example/english_grammar/"
                                + jsonResult.getString("intro_img");
                        // Caches the lesson with its thumbnail URL and vote total, so later opens
                        // can render it without the network.
                        lessonDatabase.saveStory(Long.parseLong(id, 10), title, imageThumbnailUrl, content,
                                Integer.parseInt(vote));
                        // The page below shows the lesson just downloaded.
                        lessonContent = content;
                        lessonTitle = title;
                        supportActionBar.setTitle(lessonTitle);
                        voteCount = Integer.parseInt(vote);
                        // Refreshes the vote count label from the downloaded value; voteState
                        // itself is left unchanged.
                        updateVoteUi();
                    } catch (JSONException e) {
                    }
                    // Runs even when parsing threw, in which case the page is rebuilt from
                    // whatever lessonContent held before.
                    webView.loadDataWithBaseURL(null,
                            "<html><head> <link href='file:///android_asset/style.css' type='text/css' rel='stylesheet' /> <link href='file:///android_asset/grammar.css' type='text/css' rel='stylesheet' /><script src='file:///android_asset/android.js'></script></head><body><div id=\"main_content\">"
                                    + lessonContent + "</div></body></html>",
                            "text/html", "UTF-8", null);
                }
                // Reached on every completion, including errors and non-200 responses, so the
                // spinner never stays up.
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    private void voteLesson() {
        if (!appPreferences.isNetworkAvailable()) {
            appPreferences.showToast("Please connect to internet for voting this!");

            return;
        }

        if (hasVoted) {
            appPreferences.showToast(getResources().getString(R.string.toast_voted));
            return;
        }

        // The vote value sent is the opposite of voteState: with voteState 0 it sends vote=1, and
        // with 1 it sends 0.
        Ion.with(this).load(ApiUrls.grammarApiUrl + "/vote?id=" + lessonId + "&vote=" + ((voteState + 1) % 2))
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                if ((response != null) && (response.getHeaders().code() == 200)) {
                    try {
                        // The server replies with the new total as plain text; a body that is not
                        // a number throws and is ignored, so no state changes.
                        voteCount = Integer.parseInt(response.getResult());
                        if (voteState == 0) {
                            voteState = 1;
                            hasVoted = true;
                            if (isSaved) {

                                // Only a cached lesson has a row to update, which is why this
                                // depends on isSaved.
                                lessonDatabase.updateStoryVote(Long.parseLong(lessonId), voteCount, 1);
                            }
                        } else {
                            voteState = 0;
                            hasVoted = false;
                            if (isSaved) {
                                lessonDatabase.updateStoryVote(Long.parseLong(lessonId), voteCount, 0);
                            }

                        }
                        updateVoteUi();
                        if (voteState == 1) {
                            if (voteCount == 1) {
                                appPreferences.showToast(getResources().getString(R.string.toast_vote_first));
                            } else {
                                // The message counts the other voters: a reply of 5 gives
                                // voteCount 5 and shows 4.
                                appPreferences.showToast(String.format(getResources().getString(R.string.toast_vote_following),
                                        Integer.toString(voteCount - 1)));
                            }
                        } else {
                            appPreferences.showToast("This lession was removed from your favorite lesson. :(");
                        }
                    } catch (Exception ex) {

                    }

                }
            }
        });

    }

    private void initActionBar() {
        supportActionBar = getSupportActionBar();
    }

    // Html.fromHtml removes the tags and leaves plain text, and the store link is appended after
    // it.
    private String buildShareText(String lessonContent) {
        String link = "https://play.google.com/store/apps/details?id=com.janedev.english.grammar.in.use.test.ultimate.englishgrammar";

        String shareText = Html.fromHtml(lessonTitle + "<br>____o0o____" + "<br>" + lessonContent).toString() + "This Lesson is shared from \"English Grammar In Use\" application (link below) \n "
                + link;

        // Removes that fixed heading text wherever it appears in the shared text.
        return shareText.replace("Bi Quyet Lam Dep \n\n", "");

    }

    private void shareLesson() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(lessonContent));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }

    private void updateVoteUi() {
        ((TextView) findViewById(R.id.tv_number_vote)).setText(Integer.toString(voteCount));
        ((ImageView) findViewById(R.id.iv_vote)).setImageResource(voteState == 0
                ? R.drawable.ic_thumb_up_active_btn : R.drawable.ic_thumb_up_full_active_btn);
    }

    // Decides between the cached copy and a download, using the stored row for this id.
    protected void loadLesson() {

        GrammarLesson lesson = lessonDatabase.getStoryById(Long.parseLong(lessonId, 10));
        relatedIds = lessonDatabase.getTypesOfStory(lessonId);
        // Goes to the download when the stored row has id 0, or when its state is not 1, the
        // network is up and its content is the empty string.
        if ((lesson.getState() != 1 && appPreferences.isNetworkAvailable() && lesson.getContent() == "") || lesson.getId() == 0) {
            isSaved = false;
        } else {

            supportActionBar.setTitle(lesson.getTitle());
            isSaved = true;
            lessonContent = lesson.getContent();
            // Content of 50 characters or fewer is treated as not downloaded yet, so the lesson is
            // downloaded again.
            if (lessonContent.length() > 50) {
                lessonTitle = lesson.getTitle();
                supportActionBar.setTitle(lessonTitle);
                webView = ((WebViewBase) findViewById(R.id.webView));

                webView.loadDataWithBaseURL(null,
                        "<html><head> <link href='file:///android_asset/style.css' type='text/css' rel='stylesheet' /> <link href='file:///android_asset/grammar.css' type='text/css' rel='stylesheet' /><script src='file:///android_asset/android.js'></script></head><body><div id=\"main_content\">"
                                + lessonContent + "</div></body></html>",
                        "text/html", "UTF-8", null);

                // Vote state and count come from the stored row, so the thumb icon matches what
                // was saved before.
                voteState = lesson.getVoted();
                voteCount = lesson.getVote();
                updateVoteUi();
                return;
            } else {
                isSaved = false;
                // Offline with no usable copy, a message is shown in place of the lesson; when
                // online, control falls through to downloadLesson.
                if (!appPreferences.isNetworkAvailable()) {
                    webView = ((WebViewBase) findViewById(R.id.webView));

                    webView.loadDataWithBaseURL(null,
                            "<html><head> <link href='file:///android_asset/style.css' type='text/css' rel='stylesheet' /><link href='file:///android_asset/grammar.css' type='text/css' rel='stylesheet' /><script src='file:///android_asset/android.js'></script> </head><body><div id=\"main_content\">Please connect to internet and load this stories first. </div></body></html>",
                            "text/html", "UTF-8", null);

                    return;
                }

            }

        }
        downloadLesson(true);

    }

    @Override
    public void finish() {
        super.finish();
        // Closed here after super.finish, so no read or write on lessonDatabase should come after
        // finish.
        lessonDatabase.close();
    }

    // Called from the bridge's worker thread; the dictionary dialog is a UI component, so it is
    // posted to the main thread.
    public void translateWord(String word) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dictionaryHelper.showWord(word);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before setContentView, and the store is opened before loadLesson
        // needs it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appPreferences = new ActivityUtils(LessonDetaiActivity.this);
        lessonDatabase = new StoryDataSource(this);
        lessonDatabase.open();
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();
        setContentView(R.layout.activity_lesson_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initActionBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent mIntent = getIntent();
        // A launch with extras supplies the id and title directly.
        lessonId = mIntent.getStringExtra("id");
        lessonTitle = mIntent.getStringExtra("title");

        // With no id extra, the id is the last path segment of the intent's data URI.
        if (lessonId == null) {
            dataUri = mIntent.getData();
            String scheme = dataUri.getAuthority();
            lessonId = dataUri.getLastPathSegment();
        }
        webView = ((WebViewBase) findViewById(R.id.webView));

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // The bridge is attached before loadLesson, so a page loaded right away can already reach
        // jsSelectWord.
        webView.setJsBridge(javascriptBridge);
        loadLesson();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extraLinks = new HashMap<String, String>();
            extraLinks.put("IELTS Vocabularies",
                    "https://play.google.com/store/apps/details?id=com.acmeapps.ieltsvocabularies");
        }
        loadAds();
        if (extras != null) {
            extraLinks = new HashMap<String, String>();
            extraLinks.put("IELTS Vocabularies",
                    "https://play.google.com/store/apps/details?id=com.acmeapps.ieltsvocabularies");
        }

        // Created last, after the lesson load has started.
        dictionaryHelper = new DictionaryDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_lesson_fragment, menu);
        ApiUrls.enabled.booleanValue();
        // The action_more item is always hidden, so its branch in onOptionsItemSelected is not
        // reached from this menu.
        menu.findItem(R.id.action_more).setVisible(false);

        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getPackageName();
        // Returning true marks the item as handled, and false leaves it to the default handling.
        switch (item.getItemId()) {
            case R.id.action_share_lesson:
                shareLesson();
                return true;
            case R.id.action_more:
                appPreferences.openPackage("com.johndev.englishgrammarpro");
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Offline, the ad container is made non-clickable.
        RelativeLayout loadedAdView = (RelativeLayout) findViewById(R.id.adLayout);

        if (!appPreferences.isNetworkAvailable()) {
            loadedAdView.setClickable(false);

        }

        // The vote click listener is set again on every resume, and each new one replaces the one
        // before.
        findViewById(R.id.vote_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                voteLesson();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void shareFaceButton(View view) {
        shareLesson();
    }

    // Downloads again only when online; downloadLesson also checks this itself.
    public void syncData(View view) {
        if (appPreferences.isNetworkAvailable()) {
            downloadLesson(true);

        }
    }

    // Starts the test screen for this lesson id, beginning at position 0.
    public void takeTest(View view) {
        Intent intent = new Intent(this, TestByLessonActivity.class);
        intent.putExtra("lesson_id", lessonId);
        intent.putExtra("position", 0);
        startActivity(intent);
    }
}
