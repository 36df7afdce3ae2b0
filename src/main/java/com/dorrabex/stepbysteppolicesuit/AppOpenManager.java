/*
 * Keeps one app-open full-screen ad cached and shows it whenever the whole app returns to the
 * foreground. The constructor registers this object for activity callbacks, which track the
 * activity to show on, and for process lifecycle events, whose ON_START calls showAdIfAvailable.
 * An ad is shown only if one was loaded within the last 4 hours and none is already showing;
 * otherwise a load is requested. The load callback stores the ad and its load time, and dismissing
 * a shown ad clears it and starts the next load.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Date;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so all instances share it; the constructor overwrites it from string resources
     * before any load can run.
     */
    private static String appOpenAdId = "abc";
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    /**
     * Epoch milliseconds of the last successful load, set in onAdLoaded; it stays 0 until then.
     */
    private long loadTime = 0;
    private static boolean isShowingAd = false;

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares the milliseconds since loadTime with numHours * 3600000 using a strict less-than.
     * For numHours 4 the limit is 14,400,000 ms, so an ad loaded 3 h 59 min ago passes and one
     * loaded exactly 4 h ago fails.
     */
    private boolean isLoadTimeWithin(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Returns early while a fresh ad is cached, so a cached ad is never replaced. A failed load
     * only logs and leaves appOpenAd as it was.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("AppOpenManager", "failed to load");
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                // Stamps the load time so that isAdAvailable measures the 4-hour limit from this
                // load.
                loadTime = (new Date()).getTime();
            }
        };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(myApplication, appOpenAdId, request, 1, loadCallback);
    }

    /**
     * An ad older than 4 hours stays referenced but counts as unavailable, so loadAd then requests
     * a replacement.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadTimeWithin(4);
    }

    public void showAdIfAvailable() {
        // isShowingAd is static and is set only in onAdShowedFullScreenContent() and cleared only
        // in onAdDismissedFullScreenContent(). While it is true,
        // no second show starts.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clears the used ad before loadAd; otherwise isAdAvailable would
                            // still be true and loadAd would return without requesting.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenCallback);
            appOpenAd.show(currentActivity);

        } else {
            // Also reached while an ad is showing; loadAd then returns at once if the cached ad is
            // still fresh.
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    /**
     * The ad id must be read before registering, because once the process observer is added an
     * ON_START can reach showAdIfAvailable and loadAd.
     */
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        appOpenAdId = this.myApplication.getString(R.string.app_open_id_adm);
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // currentActivity follows the latest started or resumed activity and is what
        // showAdIfAvailable passes to show().
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clears the reference when any activity is destroyed, not only the current one.
        currentActivity = null;
    }

    /**
     * Fires on the process ON_START, when the app as a whole comes to the foreground, not on every
     * activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }
}
