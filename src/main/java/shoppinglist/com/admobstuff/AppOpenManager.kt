/*
 * Shows an app-open ad each time the app returns to the foreground, as long as one has loaded by
 * then. Building the manager registers it for activity lifecycle events and starts the first load.
 * onActivityStarted and onActivityStopped keep a count of started activities, and
 * showAdIfAvailable runs when that count leaves zero. The ad appears as a full-screen view added
 * over the activity. Closing it drops the used ad and loads the next one, so the manager holds at
 * most one ad at a time.
 */
package shoppinglist.com.admobstuff

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback
import com.google.android.gms.ads.appopen.AppOpenAdView

import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

/**
 * App-open ads: one is loaded ahead, and shown over the first activity that starts while the app
 * comes to the foreground. Nothing shows once a purchase is stored.
 */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * The loaded ad waiting to be shown. It is null while a load runs, after a failed load, and
     * once the shown ad has closed.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Stops fetchAd from starting a second request while one is in flight. Both load callbacks
     * clear it.
     */
    private var isLoading = false
    /**
     * True from attaching the ad view until its close callback runs, so a foreground return
     * meanwhile does not stack a second view.
     */
    private var isShowing = false
    /**
     * Example: A starts (0 to 1, an ad may show), B starts (1 to 2), A stops (2 to 1). Switching
     * between activities never brings the count back to 0, so no second ad shows.
     */
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    private fun fetchAd() {
        // At most one ad is held and at most one request runs.
        if (appOpenAd != null || isLoading) {
            return
        }
        isLoading = true
        AppOpenAd.load(
            application,
            application.getString(R.string.app_open_ad_unit_id),
            AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    isLoading = false
                    appOpenAd = ad
                }

                // Nothing here retries. The next attempt comes when showAdIfAvailable finds no ad.
                override fun onAppOpenAdFailedToLoad(errorCode: Int) {
                    isLoading = false
                    Log.e(TAG, "The app-open ad failed to load: $errorCode")
                }
            })
    }

    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        // A missing ad, an ad already on screen or a stored purchase each skip the show. fetchAd
        // then loads only if nothing is held or loading.
        if (ad == null || isShowing || Prefs(application).isPurchased) {
            fetchAd()
            return
        }
        val adView = AppOpenAdView(activity)
        adView.setAppOpenAdPresentationCallback(object : AppOpenAdPresentationCallback() {
            // Runs once per shown ad, so each loaded ad is shown at most once.
            override fun onAppOpenAdClosed() {
                (adView.parent as? ViewGroup)?.removeView(adView)
                isShowing = false
                appOpenAd = null
                fetchAd()
            }
        })
        adView.setAppOpenAd(ad)
        activity.addContentView(
            adView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        isShowing = true
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the count from before this start, so only the step from 0 to
        // 1 shows an ad.
        if (startedActivities++ == 0) {
            showAdIfAvailable(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        const val TAG = "AppOpenManager"
    }
}
