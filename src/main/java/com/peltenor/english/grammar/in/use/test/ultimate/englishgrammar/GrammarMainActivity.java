/*
 * Builds the app's home screen around a lesson database and a set of stored preferences. onCreate
 * opens the StoryDataSource, inflates a fixed list of grammar category rows and starts ad and
 * promotion loading. onResume redraws the login and test buttons from the "api_token" and
 * "fail_question" preferences. Promotions downloaded as a JSON array are cached in the "promote"
 * preference and read back by loadPromotions and showPromoDialog to fill promo views and dialogs.
 * The back key opens either a rate dialog or a promo dialog whose cancel button finishes the
 * activity, and finish and onDestroy close the data source.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.peltenor.english.grammar.in.use.test.listen.ListeningMainActivity;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.LoginActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class GrammarMainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    ActivityUtils utils;
    // Opened in onCreate before the category rows are added, and closed in finish and onDestroy.
    StoryDataSource dataSource;
    SearchView searchView;
    MenuItem searchMenuItem;
    MyApp myApp;
    // Default target of listening(); loadPromotions replaces it with the "package" of the second
    // cached promotion when one is available.
    private String listeningPackage = "com.exampledev.englishlistening";
    // Set to 0 or 1 at random in onCreate. With 1, ourApp opens the video app and the native_ad
    // image is hidden; with 0, ourApp opens the developer page.
    int ourAppChoice = 1;

    // Acts only when ApiUrls.enabled is false, asking MyApp to load an interstitial ad before the
    // ad-rate checks.
    private void initAds() {
        if (!ApiUrls.enabled) {
            myApp.loadInterstitialAd();
            myApp.loadInterstitialAd();
            if (utils.shouldShowAds()) {
                utils.getIntPrefWithDefault("adratePercent", 30);

                new Random().nextInt(100);
            }
        }
    }

    // Nothing happens without a network. The download is asynchronous, so the block after it reads
    // whatever "promote" was cached earlier, possibly on a previous launch. A fresh download
    // therefore changes the promo views and ad settings only on a later call.
    private void loadPromotions() {
        if (utils.isNetworkAvailable()) {
            Ion.with(this).load("https://edu.example/promote/v1?package=" + getPackageName())
                    .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> response) {
                    // A failed request can deliver a null response. Only a 200 reply replaces the
                    // cached promotions.
                    if (response != null && response.getHeaders().code() == 200) {
                        utils.setStringPref("promote", response.getResult());
                        String promote = response.getResult();
                        try {
                            JSONArray jsonArray = new JSONArray(promote);
                            // Ad settings come from the last array element, so a three-element
                            // array is read at index 2.
                            JSONObject object = jsonArray.getJSONObject(jsonArray.length() - 1);
                            // "adratePercent" is read back in initAds with a default of 30.
                            // "key_startapp" is compared with "face" before the promo dialog may
                            // show an interstitial.
                            utils.setIntPref("adratePercent", object.getInt("adrate"));
                            utils.setStringPref("key_startapp", object.getString("key_startapp"));
                            Log.v("adrate", "adrate" + object.getInt("adrate"));
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        } catch (Exception e3) {

                        }
                    }
                }
            });
            // Runs right after the request is queued, before its callback, so it uses the previous
            // cache.
            try {
                String promote = utils.getStringValue("promote");
                if (promote != null) {
                    JSONArray jsonArray = new JSONArray(promote);
                    // Uses the second entry. A cached array with fewer than two entries throws
                    // JSONException, which is printed and leaves the promo views unchanged.
                    JSONObject object = jsonArray.getJSONObject(1);
                    String image = object.getString("image");
                    String title = object.getString("title");
                    TextView titleTv = (TextView) findViewById(R.id.promo_title);
                    ImageView imageView = (ImageView) findViewById(R.id.promo_image);
                    titleTv.setText(title);
                    // From here on, listening() opens this package instead of the default.
                    listeningPackage = object.getString("package");
                    // The image value is a path appended to the host; the brush drawable shows
                    // until the bitmap arrives.
                    Ion.with(this).load("https://edu.example" + image)
                            .withBitmap().placeholder(R.drawable.brush).intoImageView(imageView);
                }
            } catch (NullPointerException e2) {

            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
    }

    // An empty or missing "api_token" counts as logged out. That state gets a green button with a
    // log-in icon, and a stored token gets a red button with a log-out icon. Both text views
    // always get the same label.
    private void updateLoginButtons() {
        ImageView logoutIcon = (ImageView) findViewById(R.id.logout_icon);
        ImageView loginImageView = (ImageView) findViewById(R.id.login_image_view);
        TextView loginTv = (TextView) findViewById(R.id.tvLogin);
        TextView tvLogout = (TextView) findViewById(R.id.tvLogout);
        if (utils.getStringPrefWithDefault("api_token", "").equals("")) {
            IconicsDrawable loginIconDrawable = new IconicsDrawable(this);
            loginIconDrawable.icon(Ionicons.Icon.ion_log_in);
            loginIconDrawable.color(Color.WHITE);
            loginIconDrawable.sizeDp(24);
            loginImageView.setImageResource(R.drawable.rounded_green_btn);
            logoutIcon.setImageDrawable(loginIconDrawable);
            loginTv.setText("Login");
            tvLogout.setText("Login");
            return;
        }
        IconicsDrawable logoutIconDrawable = new IconicsDrawable(this);
        logoutIconDrawable.icon(Ionicons.Icon.ion_log_out);
        logoutIconDrawable.color(Color.WHITE);
        logoutIconDrawable.sizeDp(24);
        logoutIcon.setImageDrawable(logoutIconDrawable);
        loginImageView.setImageResource(R.drawable.rounded_red_btn);
        loginTv.setText("Logout");
        tvLogout.setText("Logout");
    }

    // Logged-out users get their failed-question count reset to 0 and the failed-test button
    // hidden first. A stored count above 15 then shows the mistake test at once without any
    // request. Only a logged-in user on a network with a count of 15 or less triggers the server
    // lookup.
    private void updateTestButtons() {
        if (utils.getStringPrefWithDefault("api_token", "").length() == 0) {
            utils.setIntPref("fail_question", 0);
            findViewById(R.id.take_failed_btn).setVisibility(View.GONE);
        }
        // Same threshold as takeTest, so the button label and the kind of test started agree.
        if (utils.getIntPref("fail_question") > 15) {
            ((TextView) findViewById(R.id.tvTake)).setText("Test your mistake!");
            findViewById(R.id.take_failed_btn).setVisibility(View.VISIBLE);
        } else if (utils.getStringPrefWithDefault("api_token", "").length() > 0 && utils.isNetworkAvailable()) {
            // The server receives the stored token as a form parameter and answers with the user's
            // count as plain text.
            Ion.with(this).load("https://edu.example/apiv1/api/grammar/getTotalUserTest")
                    .setHeader("Accept", "application/json").setHeader("Connection", "close")
                    .setBodyParameter("api_token", utils.getStringPref("api_token"))
                    .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> response) {
                    if (response != null) {
                        Log.v("anserst", response.getResult());
                        if (response.getHeaders().code() == 200) {
                            int count = 0;
                            try {
                                // A body that is not an integer leaves count at 0. For example,
                                // "20" stores 20 and shows the mistake button, while "7" or "abc"
                                // shows the random-test label and hides it.
                                count = Integer.valueOf(response.getResult());
                            } catch (Exception ex) {
                            }
                            TextView tvTake = (TextView) findViewById(R.id.tvTake);
                            if (count > 15) {
                                utils.setIntPref("fail_question", count);
                                tvTake.setText("Test your mistake!");
                                findViewById(R.id.take_failed_btn).setVisibility(View.VISIBLE);
                                return;
                            }
                            tvTake.setText("Take a random Test!");
                            findViewById(R.id.take_failed_btn).setVisibility(View.GONE);
                        } else if (response.getHeaders().code() == 403) {
                            // The token was rejected: sign the user out locally
                            Log.v("anserst", response.getResult());
                            // Resets the local count so the mistake button is not offered after
                            // sign-out. The Facebook session is also ended if active, and
                            // updateLoginButtons redraws the logged-out state.
                            utils.setIntPref("fail_question", 0);
                            ActivityUtils.saveStringPref("api_token", "");
                            if (AccessToken.isCurrentAccessTokenActive()) {
                                LoginManager.getInstance().logOut();
                            }
                            ActivityUtils.saveStringPref("api_token", "");
                            ActivityUtils.saveStringPref("name", "");
                            ActivityUtils.saveStringPref("user_id", "");
                            updateLoginButtons();
                        }
                    }
                }
            });
        } else {
            ((TextView) findViewById(R.id.tvTake)).setText("Take a random test!");
        }
    }

    // categoryId must be a decimal number, as it is parsed for the icon lookup and a non-number
    // throws NumberFormatException.
    private void addCategory(final String title, int position, final String categoryId) {
        // The row is inflated without attaching it (false), so it can be inserted at an explicit
        // index. addCategories passes indexes 0 to 21 in ascending order, so each row lands after
        // the previous one.
        LinearLayout storyContainer = findViewById(R.id.story_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.category_view, storyContainer, false);
        ((TextView) view.findViewById(R.id.textView_title)).setText(title);
        ((TextView) view.findViewById(R.id.story_id)).setText(categoryId);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // A result of 0 means no icon was found, and the layout's default image stays.
        int resId = utils.getIconResId(Integer.parseInt(categoryId));
        if (resId != 0) {
            icon.setImageResource(resId);
        }
        storyContainer.addView(view, position);
        // The lessons button and a click on the whole row both open ListLessonsActivity with the
        // category id, title and position 0.
        view.findViewById(R.id.text_learning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(view.getContext(), ListLessonsActivity.class);
                it.putExtra("id", categoryId);
                it.putExtra("title", title);
                it.putExtra("position", 0);
                startActivity(it);
            }
        });
        // The test button opens ListTestActivity with only id and title, no position.
        view.findViewById(R.id.test_learning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(view.getContext(), ListTestActivity.class);
                it.putExtra("id", categoryId);
                it.putExtra("title", title);
                startActivity(it);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id and title are read back from the row's own text views. They hold the same
                // values as categoryId and title.
                String storyId = ((TextView) view.findViewById(R.id.story_id)).getText().toString();
                String storyTitle = ((TextView) view.findViewById(R.id.textView_title)).getText().toString();
                Intent it = new Intent(view.getContext(), ListLessonsActivity.class);
                it.putExtra("id", storyId);
                it.putExtra("title", storyTitle);
                it.putExtra("position", 0);
                startActivity(it);
            }
        });
    }

    // Adds 22 categories whose ids are not sequential. Each id string is the key
    // ListLessonsActivity and ListTestActivity receive as "id", so renumbering an id changes which
    // lessons open.
    private boolean addCategories() {
        addCategory("Nouns", 0, "1");
        addCategory("Pronouns", 1, "199");
        addCategory("Present Tenses", 2, "11");
        addCategory("Future Tenses", 3, "6");
        addCategory("Determiners", 4, "13");
        addCategory("Adjectives", 5, "2");
        addCategory("Adjectives - Comparisons", 6, "3");
        addCategory("Past Tenses", 7, "10");
        addCategory("Adverbs", 8, "12");
        addCategory("Quantifiers", 9, "14");
        addCategory("Question Tags", 10, "201");
        addCategory("Gerund and Present Participle", 11, "7");
        addCategory("Infinitive", 12, "8");
        addCategory("Verbs and Verb Tenses", 13, "4");
        addCategory("Passive Voice", 14, "9");
        addCategory("Conditional (If)", 15, "5");
        addCategory("Relative Clauses", 16, "17");
        addCategory("Direct and Indirect Speech", 17, "16");
        addCategory("Distributives", 18, "15");
        addCategory("Punctuation", 19, "18");
        addCategory("Prepositions", 20, "31");
        addCategory("Verb - Vocabularies", 21, "30");
        return false;
    }

    private void setupBanner() {
        getSupportActionBar();
    }

    // If the video app is missing, its store page opens through the market scheme. When no app
    // handles that scheme, ActivityNotFoundException triggers the web store page instead. If
    // installed, the playlist activity is started directly by component name.
    private void openVideoApp() {
        if (!utils.isPackageInstalled("com.examplecorp.englishvideo")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplecorp.englishvideo")));
                return;
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.examplecorp.englishvideo")));
                return;
            }
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.examplecorp.englishvideo", "com.examplecorp.englishvideo.ActivityListPlaylist"));
        // The category id is sent as a long, so the receiving activity must read it as a long
        // extra.
        intent.putExtra("cat_id", 9L);
        intent.putExtra("cat_title", "English Grammar - Videos");
        startActivity(intent);
    }

    // Shares plain text holding a store link built from this app's own package name, through a
    // chooser so the user picks the target app.
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String stringPackageToShare = "This is a  wonderful app for learning English Grammar. Check out this app on google playstore:  https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "English Grammar In Use And Test");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, stringPackageToShare);
        startActivity(Intent.createChooser(sharingIntent, "Share this app"));
    }

    // Has the public View-parameter signature that a layout onClick attribute requires.
    public void OpenGrammarVideo(View view) {
        openVideoApp();
    }

    // Fallback dialog used when no usable promotion is cached. The listening row and the rate
    // button open the same listening package, and cancel closes the whole activity, because this
    // dialog is reached from the back key.
    public void showInstallDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.promo_dialog);
        dialog.setTitle("Install Learn English by Listening");
        ((RelativeLayout) dialog.findViewById(R.id.promo_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.openPackage("com.exampleauthor.english.grammar.in.use.test.ultimate.englishlistening");
            }
        });
        // Uses the first vocabulary package when it is installed, otherwise the second one.
        final String vocabPackage = !utils.isPackageInstalled("com.examplecorp.ieltsvocabularies") ? "com.examplecorp.ocilvoc" : "com.examplecorp.ieltsvocabularies";
        ((RelativeLayout) dialog.findViewById(R.id.promo_3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.openPackage(vocabPackage);
            }
        });
        ((Button) dialog.findViewById(R.id.rate_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.openPackage("com.exampleauthor.english.grammar.in.use.test.ultimate.englishlistening");
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btn_cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel exits the screen, not just the dialog.
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // The first cached promotion fills the promo_3 row. The second, if present, fills promo_2;
    // otherwise promo_2 opens the full listening app. Every entry used must have "package",
    // "image", "title" and "groups", or the JSONException is printed and no dialog appears.
    public void showPromoDialog() {
        String promote = utils.getStringValue("promote");
        // Null or a string of at most two characters, such as "[]", counts as no promotions.
        if (promote == null || promote.length() <= 2) {
            showInstallDialog();
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(promote);
            int count = jsonArray.length();
            JSONObject object = jsonArray.getJSONObject(0);
            final String packageName = object.getString("package");
            String image = object.getString("image");
            String title = object.getString("title");
            final JSONArray groups = object.getJSONArray("groups");
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.promo_dialog);
            dialog.setTitle("Learn More...");
            RelativeLayout promo3 = (RelativeLayout) dialog.findViewById(R.id.promo_3);
            TextView titleTv = (TextView) promo3.findViewById(R.id.title_tv_green_btn);
            ImageView imageView = (ImageView) promo3.findViewById(R.id.image_view_3);
            titleTv.setText(title);
            Ion.with(this).load("https://edu.example" + image)
                    .withBitmap().placeholder(R.drawable.brush).intoImageView(imageView);
            // Prefer an app of the promoted group that is already installed
            promo3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String packName = packageName;
                    // The loop keeps the last installed package of the group. With groups [A, B]
                    // both installed it opens B; with none installed it opens the promotion's own
                    // package.
                    for (int i = 0; i < groups.length(); i++) {
                        try {
                            String pack = groups.getString(i);
                            if (utils.isPackageInstalled(pack)) {
                                packName = groups.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    utils.openPackage(packName);
                }
            });
            RelativeLayout promo_2 = (RelativeLayout) dialog.findViewById(R.id.promo_2);
            View.OnClickListener promo2Listener = null;
            // The second slot is filled from the data only when the array has at least two
            // entries.
            if (count >= 2) {
                JSONObject secondPromo = jsonArray.getJSONObject(1);
                final String secondPackage = secondPromo.getString("package");
                String secondImage = secondPromo.getString("image");
                String secondTitle = secondPromo.getString("title");
                final JSONArray secondGroups = secondPromo.getJSONArray("groups");
                TextView secondTitleTv = (TextView) promo_2.findViewById(R.id.text);
                ImageView secondImageView = (ImageView) promo_2.findViewById(R.id.image_view_2);
                secondTitleTv.setText(secondTitle);
                Ion.with(this).load("https://edu.example" + secondImage)
                        .withBitmap().placeholder(R.drawable.brush).intoImageView(secondImageView);
                promo2Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String packName = secondPackage;
                        for (int i = 0; i < secondGroups.length(); i++) {
                            try {
                                String pack = secondGroups.getString(i);
                                if (utils.isPackageInstalled(pack)) {
                                    packName = secondGroups.getString(i);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        utils.openPackage(packName);
                    }
                };
            }
            // The fallback listener is set when the array had only one entry.
            if (promo2Listener == null) {
                promo2Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        utils.openPackage("com.examplecorp.englishlisteningfull");
                    }
                };
            }
            promo_2.setOnClickListener(promo2Listener);
            ((Button) dialog.findViewById(R.id.rate_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rate button opens the first promoted package, not this app's store page.
                    utils.openPackage(packageName);
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.btn_cancle)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Random random = new Random();
                    int number = random.nextInt(100);
                    // An interstitial is shown only when isTimeToShowAd is true, the roll is 10 or
                    // less (11 of 100 values), and "key_startapp" equals "face". In every case the
                    // activity finishes and the dialog is cancelled.
                    if (!utils.isTimeToShowAd() || number > 10 || !utils.getStringValueWithDefault("key_startapp", "").equals("face")) {
                        finish();
                        dialog.cancel();
                    } else {
                        try {
                            // Ad errors are swallowed so that finish still runs.
                            myApp.showInterstitialAd(GrammarMainActivity.this, utils);
                        } catch (Exception e) {

                        }
                        finish();
                        dialog.cancel();
                    }
                }
            });
            dialog.show();
        } catch (NullPointerException e) {

        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    // The data source is closed when the activity finishes or is destroyed, so the database stays
    // open across pauses.
    @Override
    public void finish() {
        // super.finish runs first, then the data source is closed.
        super.finish();
        dataSource.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataSource.close();
    }

    // Opens the default listening package or the one taken from the cached promotions.
    public void listening(View view) {
        utils.openPackage(listeningPackage);
    }

    // With a stored token, this logs out locally, ending the Facebook session too, and clears
    // token, name and user id. It also zeroes the failed count and hides the mistake button.
    // Without a token it opens LoginActivity, and onResume redraws the buttons on return.
    public void loginClick(View view) {
        if (utils.getStringPrefWithDefault("api_token", "").length() > 0) {
            if (AccessToken.isCurrentAccessTokenActive()) {
                LoginManager.getInstance().logOut();
            }
            ActivityUtils.saveStringPref("api_token", "");
            ActivityUtils.saveStringPref("name", "");
            ActivityUtils.saveStringPref("user_id", "");
            if (utils.getStringPrefWithDefault("api_token", "").length() == 0) {
                utils.setIntPref("fail_question", 0);
            }
            utils.setIntPref("fail_question", 0);
            ((TextView) findViewById(R.id.tvTake)).setText("Test a Random Test!");
            findViewById(R.id.take_failed_btn).setVisibility(View.GONE);
            utils.showToast("Logout successfully!");
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Redraws at once so the logout shows without waiting for onResume.
        updateLoginButtons();
    }

    @Override
    public void onBackPressed() {
        Random random = new Random();
        // Back never calls super here, so leaving the screen goes through the dialogs; the promo
        // and install dialogs finish the activity from their cancel buttons.
        if (random.nextInt() > 60) {
            utils.showRateDialog(getPackageName());
            return;
        }
        showPromoDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSystemService("activity");
        // utils is created before super.onCreate, so later setup can use it.
        utils = new ActivityUtils(this);
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        setContentView(R.layout.activity_main);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        setupBanner();
        try {
            ImageView videoIcon = (ImageView) findViewById(R.id.icon_open_video);
            IconicsDrawable videoIconDrawable = new IconicsDrawable(this);
            videoIconDrawable.icon(Ionicons.Icon.ion_ios_book);
            videoIconDrawable.color(Color.WHITE);
            videoIconDrawable.sizeDp(24);
            videoIcon.setImageDrawable(videoIconDrawable);
        } catch (NullPointerException e) {

        }
        // When no ad time is stored yet (0), the current time plus 20000 ms (20 seconds) is saved.
        // Later launches keep whatever value is already stored.
        Long time = utils.getLongPref("nextShowAd");
        try {
            if (time == 0L) {
                utils.setLongPref("nextShowAd", System.currentTimeMillis() + 20000);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Any database failure is swallowed, leaving the category list empty.
        try {
            dataSource = new StoryDataSource(this);
            dataSource.createDatabase();
            dataSource.open();
            addCategories();
        } catch (Exception e3) {

        }
        // initAds and loadPromotions both rely on utils and myApp, which are set above.
        initAds();
        loadPromotions();
        Random random = new Random();
        // nextInt(2) gives 0 or 1 with equal odds.
        ourAppChoice = random.nextInt(2);
        if (ourAppChoice == 1) {
            try {
                ImageView nativeAdIv = (ImageView) findViewById(R.id.native_ad);
                nativeAdIv.setVisibility(View.GONE);
                nativeAdIv.setImageResource(R.drawable.my_apps);
                nativeAdIv.setPadding(0, 0, 0, 0);
            } catch (Exception e22) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pro item is always hidden. The search action gets a white icon and this activity's
        // searchable configuration, with a submit button.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem pro_item = menu.findItem(R.id.pro_version);
        IconicsDrawable iconDrawable = new IconicsDrawable(this);
        iconDrawable.icon(Ionicons.Icon.ion_ios_search);
        iconDrawable.color(Color.WHITE);
        iconDrawable.sizeDp(24);
        ApiUrls.enabled.booleanValue();
        pro_item.setVisible(false);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setIcon(iconDrawable);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matched items are still passed to super, and its result is returned.
        switch (item.getItemId()) {
            case R.id.action_listen:
                startActivity(new Intent(this, ListeningActivity.class));
                break;
            case R.id.pro_version:
                utils.openPackage("com.exampledev.englishgrammarpro");
                break;
            case R.id.share_app:
                shareApp();
                break;
            case R.id.action_test_settings:
                startActivity(new Intent(this, ConfigActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The buttons are refreshed on every return, so a login finished in LoginActivity or a new
        // failed count shows here. The banner is requested on each resume.
        super.onResume();
        updateLoginButtons();
        updateTestButtons();
        // When ApiUrls.enabled is false, the native_ad image is hidden on every resume.
        if (!ApiUrls.enabled) {
            utils.shouldShowAds();
            findViewById(R.id.native_ad).setVisibility(View.GONE);
        }
        myApp.showBannerAd(this, utils);
    }

    public void openFavorite(View view) {
        // Reuses MyStoriesActivity with a title extra to list favorites.
        Intent it = new Intent(this, MyStoriesActivity.class);
        it.putExtra("title", "Favorite Lessons");
        startActivity(it);
    }

    public void openListening(View view) {
        // The slide animation applies to this transition only.
        startActivity(new Intent(this, ListeningMainActivity.class));
        overridePendingTransition(R.anim.slide_left_in_out,
                R.anim.slide_right_in_out);
    }

    public void openWordList(View view) {
        startActivity(new Intent(this, ListVocDicActivity.class));
    }

    public void ourApp(View view) {
        // ourAppChoice was rolled in onCreate, so the target stays fixed for this activity
        // instance.
        if (ourAppChoice == 1) {
            openVideoApp();
        } else {
            utils.openDeveloperPage();
        }
    }

    public void rateUs(View view) {
        utils.openStorePage(getPackageName());
    }

    // Always starts a normal test, even when a mistake test is available. When the preferences are
    // unset, it uses 10 questions, category 0 and level 0.
    public void takeRandom(View view) {
        Intent it = new Intent(this, TestActivity.class);
        int totalQuestions = utils.getIntPrefWithDefault("testnumber", 10);
        int category = utils.getIntPrefWithDefault("category", 0);
        int level = utils.getIntPrefWithDefault("level", 0);
        it.putExtra("number", totalQuestions);
        it.putExtra("category", category);
        it.putExtra("level", level);
        startActivity(it);
    }

    // Mistake mode sends only the flag, not number, category or level. A count of 16 or more
    // triggers it, and 15 gives a normal test with the stored settings.
    public void takeTest(View view) {
        Intent it = new Intent(this, TestActivity.class);
        // With enough failed questions the test is built from the user's mistakes
        if (utils.getIntPref("fail_question") > 15) {
            it.putExtra("from_your_mistake", true);
        } else {
            int totalQuestions = utils.getIntPrefWithDefault("testnumber", 10);
            int category = utils.getIntPrefWithDefault("category", 0);
            int level = utils.getIntPrefWithDefault("level", 0);
            it.putExtra("number", totalQuestions);
            it.putExtra("category", category);
            it.putExtra("level", level);
        }
        startActivity(it);
    }
}
