package shoppinglist.com.admobstuff

import android.content.Context
import android.widget.FrameLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import shoppinglist.com.einkaufsliste.R

/**
 * An adaptive banner in the given container: as wide as the container (the screen before the
 * container is laid out), with the height the ad SDK picks for that width.
 */
class AdmobAdsAdaptive(private val context: Context, private val container: FrameLayout) {

    private var adView: AdView? = null

    fun prepareAdmobBanner() {
        val view = AdView(context)
        view.adUnitId = context.getString(R.string.banner_ad_unit_id)
        view.adSize = adaptiveSize()
        container.removeAllViews()
        container.addView(view)
        view.loadAd(AdRequest.Builder().build())
        adView = view
    }

    private fun adaptiveSize(): AdSize {
        val metrics = context.resources.displayMetrics
        var widthPixels = container.width.toFloat()
        if (widthPixels == 0f) {
            widthPixels = metrics.widthPixels.toFloat()
        }
        val widthDp = (widthPixels / metrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp)
    }

    fun pause() {
        adView?.pause()
    }

    fun resume() {
        adView?.resume()
    }
}
