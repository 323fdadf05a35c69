/*
 * Application subclass that starts the Mobile Ads SDK and an AppOpenManager when the process
 * starts, and gives every screen one shared route to the listening database and to the ads.
 * getInstance returns null until onCreate has run, and afterwards returns the object the system
 * created. The database session is built lazily under this object's lock and then reused for the
 * rest of the process. Interstitial state lives in two fields, the ready ad and an in-flight flag,
 * so at most one ad is requested or held at any time. Each shown ad is replaced by a new request
 * once it is dismissed.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.peltenor.english.grammar.in.use.test.listen.helper.AudioDatabaseHelper;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCat;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoMaster;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoSession;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLesson;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.AppOpenManager;

import java.util.List;

/**
 * The application: holds the listening database session and the ads shared by every screen.
 */
public class MyApp extends Application {

    private static final String LISTENING_DB_NAME = "englishlistening.db";
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * Set in onCreate and static, so code without a Context can still reach the application
     * through getInstance.
     */
    private static MyApp instance;

    private AudioDaoSession daoSession;
    /**
     * Ad that is ready to show. It is null while none is loaded, after a failed load, and once
     * showInterstitialAd has taken it.
     */
    private InterstitialAd interstitialAd;
    /**
     * True from the load call until either callback runs. While it is true, a repeated
     * loadInterstitialAd call returns at once instead of sending a second request.
     */
    private boolean interstitialLoading = false;
    private AppOpenManager appOpenManager;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MobileAds.initialize(this);
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * The listening database is opened once, on first use, and its session is kept.
     */
    public synchronized AudioDaoSession getDaoSession() {
        // The method is synchronized, so two threads arriving here together cannot each build a
        // helper and a session. Only the first caller opens the database.
        if (daoSession == null) {
            AudioDatabaseHelper helper = new AudioDatabaseHelper(this, LISTENING_DB_NAME);
            daoSession = new AudioDaoMaster(helper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER")).newSession();
        }
        return daoSession;
    }

    public List<AudioLesson> getLessonsByCategory(AudioCat cat, AudioDaoSession session) {
        // Queries through the session passed in, not through the one held by this object. The
        // caller therefore chooses which session is used.
        return session.getAudioLessonDao().getDialogsByCatId(cat.getId());
    }

    /**
     * Requests an interstitial unless one is held or already on its way.
     */
    public void loadInterstitialAd() {
        if (interstitialAd != null || interstitialLoading) return;
        interstitialLoading = true;
        // The result arrives later in one of the two callbacks below. Until then interstitialAd
        // stays null and interstitialLoading stays true.
        InterstitialAd.load(this, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialLoading = false;
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialLoading = false;
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded interstitial when ads are on; with none loaded, a new one is requested.
     */
    public void showInterstitialAd(Activity activity, ActivityUtils utils) {
        if (!utils.shouldShowAds()) return;
        if (interstitialAd == null) {
            loadInterstitialAd();
            return;
        }
        InterstitialAd ad = interstitialAd;
        // The field is cleared before show. A second call while this ad is on screen then finds
        // null and starts a new load, so the same ad is never shown twice.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next request goes out as this ad closes, so a later call usually finds an ad
                // ready.
                loadInterstitialAd();
            }
        });
        ad.show(activity);
    }

    /**
     * Puts a banner into the screen's ad container (id adLayout) when ads are on.
     */
    public void showBannerAd(Activity activity, ActivityUtils utils) {
        if (!utils.shouldShowAds()) return;
        // Every activity passed here needs a ViewGroup with id adLayout in its layout, because
        // getChildCount is called on the result without a null check.
        ViewGroup adLayout = activity.findViewById(R.id.adLayout);
        // A container that already holds a view is left alone, so repeated calls never stack a
        // second banner.
        if (adLayout.getChildCount() > 0) return;
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        adLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
