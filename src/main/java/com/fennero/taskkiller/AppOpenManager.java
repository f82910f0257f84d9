/*
 * Loads app-open full-screen ads and shows them only over the splash screen, then hands control to
 * MainActivity. The constructor registers for activity callbacks, which keep currentActivity up to
 * date, and for process lifecycle events, whose ON_START calls showAdIfAvailable. A finished load
 * also calls showAdIfAvailable. Either way, an ad is shown only when one is loaded, less than four
 * hours old and not already on screen. Splash timers act as a fallback: they are started when the
 * splash starts or no ad is ready, and cancelled once an ad is shown or a load fails.
 */
package com.fennero.taskkiller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.enlightment.common.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks{
    private static final String TAG = "AppOpenManager";

    /**
     * Most recently loaded ad; null before the first load and after a dismissal or a failed show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Set by the created, started and resumed callbacks, and cleared whenever any activity is
     * destroyed.
     */
    private Activity currentActivity;
    private final TaskKillerApplication application;

    /**
     * Static, so the flag is shared by all instances; set only when the ad reports it is on
     * screen, and reset on dismissal.
     */
    private static boolean isShowingAd = false;
    /**
     * Time of the last successful load in milliseconds, read by wasLoadedWithin.
     */
    private long loadTime = 0;

    public AppOpenManager(TaskKillerApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        // This observer registration is what routes process ON_START to onStart.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        // Do not load an ad while an unused one is still valid.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        // The timestamp lets isAdAvailable expire the ad later.
                        loadTime = (new Date()).getTime();
                        // Shows at once on load; showAdIfAvailable still returns unless the
                        // current activity is a SplashActivity.
                        showAdIfAvailable();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On a failed load the splash stops waiting: its timer is cancelled and it
                        // opens MainActivity and finishes. Outside the splash nothing happens.
                        if(currentActivity != null && currentActivity instanceof SplashActivity) {
                        	((SplashActivity)currentActivity).cancelTimer();
                            currentActivity.startActivity(new Intent(currentActivity, MainActivity.class));
                            currentActivity.finish();
                        }
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                this.application, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) 
        {
        	Activity activity = currentActivity;
        	// Away from the splash this returns without loading or starting a timer, so the ready
        	// ad is kept.
        	if(activity == null || !(activity instanceof SplashActivity))
        		return;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad must be cleared before loadAd, or isAdAvailable would still
                            // be true and loadAd would return without loading.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                            // Uses the captured activity, because currentActivity may have changed
                            // or been nulled by the time the ad closes.
                            activity.startActivity(new Intent(application, MainActivity.class));
                            activity.finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Whether the ad shows or fails, the splash hands over to
                            // MainActivity. The failed ad is dropped so loadAd fetches a new one.
                            appOpenAd = null;
                            loadAd();
                            activity.startActivity(new Intent(application, MainActivity.class));
                            activity.finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            // The callback is attached before show so that the show, dismiss and failure events
            // reach it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
            ((SplashActivity)currentActivity).cancelTimer();
        } else {
            // Reached when no fresh ad exists or one is already showing; in the latter case loadAd
            // returns at once because the ad is still available.
            if(currentActivity != null && currentActivity instanceof SplashActivity)
            {
            	((SplashActivity)currentActivity).startTimer(MainActivity.class, false);
            }
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        // Fallback so the splash screen moves on even if no ad is shown
        if(currentActivity != null && currentActivity instanceof SplashActivity)
        {
        	// Runs on every start of the splash, so it also covers the case where no ad is ever
        	// loaded.
        	EventLog.log("start timer insurance");
        	((SplashActivity)currentActivity).startTimer(MainActivity.class, false);
        }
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
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    	
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        currentActivity = null;
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean wasLoadedWithin(long numTime) {
        // Example: an ad loaded five hours ago gives 18,000,000 ms, which is not below 4 ×
        // 3,600,000 = 14,400,000, so the check fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numTime));
    }

    public boolean isAdAvailable() {
        // Ads older than four hours count as unavailable, which also lets loadAd fetch a
        // replacement.
        return appOpenAd != null && wasLoadedWithin(4);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Fires when the app process comes to the foreground, not for each activity.
        showAdIfAvailable();
    }
}
