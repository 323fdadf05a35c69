/*
 * Loads and shows a full-screen app open ad whenever the whole app returns to the foreground. The
 * constructor registers this object twice: as activity lifecycle callbacks, which keep
 * currentActivity pointing at the visible screen, and as an observer of the process lifecycle,
 * whose ON_START triggers showAdIfAvailable. One ad is cached in appOpenAd and counts as usable
 * for four hours after loadTime. A show attempt either displays the cached ad or starts a load,
 * and dismissing an ad clears the cache and loads the next one. isShowingAd is shared across
 * instances and blocks a second show while one is on screen.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";

    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Null until a load succeeds, and set back to null when the shown ad is dismissed; a non-null
     * value plus a recent loadTime is what isAdAvailable checks.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApp application;
    /**
     * Last activity seen started or resumed, used as the host for show(); cleared whenever an
     * activity is destroyed.
     */
    private Activity currentActivity;

    /**
     * True from the moment an ad reports it is on screen until it is dismissed, so a foreground
     * event in between does not try to show again.
     */
    public static boolean isShowingAd = false;

    /**
     * Thoi gian load ad moi nhat
     */
    private long loadTime = 0;

    public AppOpenManager(MyApp application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares elapsed milliseconds with the limit; for example, an ad loaded 3 hours ago gives
     * 10,800,000 ms, which is under 4 × 3,600,000 = 14,400,000, so the result is true.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void loadAd() {

        // A fresh ad is already cached, so a new request would only replace it.
        if (isAdAvailable()) {
            return;
        }

        // The callback stores the loaded ad and stamps loadTime so the four-hour freshness window
        // starts now; a failure is only logged, leaving appOpenAd null so the next foreground
        // event tries again.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {


                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        Log.v(LOG_TAG, "Ad loaded!");
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        Log.v(LOG_TAG, loadAdError.getMessage());
                    }
                };

        AdRequest request = createAdRequest();
        // Loads with the application context in portrait orientation; the result arrives later
        // through loadCallback, not as a return value.
        AppOpenAd.load(
                this.application, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * The ad counts as available only when one is cached and it was loaded less than 4 hours ago.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable() {

        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // The cache must be cleared before loadAd, because loadAd returns at
                            // once while isAdAvailable is still true.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // Shows over the activity tracked by the lifecycle callbacks; the flags change only
            // when the callback reports that the ad was shown or dismissed.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {

            Log.d(LOG_TAG, "Can not show ad.");
            // Nothing can be shown now, so a load is started and an ad is ready for the next
            // foreground event.
            loadAd();
        }
    }

    /**
     * The process lifecycle emits ON_START when the first activity of the app starts, that is,
     * when the app as a whole comes to the foreground, not on every screen change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(LOG_TAG, "onStart");
        showAdIfAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) {
        // Tracking both started and resumed activities keeps currentActivity set before onStart
        // runs showAdIfAvailable.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }
}
