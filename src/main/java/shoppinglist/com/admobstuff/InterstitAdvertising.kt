/*
 * Keeps one interstitial bound to the given activity, with its unit id read through the context.
 * The listener requests a new ad after each close, so showInterstitial shows nothing between a
 * close and the end of the next load.
 */
package shoppinglist.com.admobstuff

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import shoppinglist.com.einkaufsliste.R

/**
 * A full-screen interstitial, loaded as soon as this is built. showInterstitial shows it once it
 * has loaded; after it is closed the next one loads.
 */
class InterstitAdvertising(activity: Activity, context: Context) {

    private val interstitialAd = InterstitialAd(activity)

    init {
        interstitialAd.adUnitId = context.getString(R.string.interstitial_ad_unit_id)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                interstitialAd.loadAd(AdRequest.Builder().build())
            }

            // A failed load is only logged. Nothing here requests another ad until one is closed.
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(TAG, "The interstitial failed to load: $errorCode")
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun showInterstitial() {
        // isLoaded is false both while an ad is loading and after a failed load.
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        } else {
            Log.d(TAG, "The interstitial was asked to show but has not loaded yet")
        }
    }

    companion object {
        const val TAG = "InterstitAdvertising"
    }
}
