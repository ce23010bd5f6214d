package shoppinglist.com.admobstuff

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import shoppinglist.utilskotlin.Prefs

/**
 * The device's advertising id, kept in Prefs (getAdIdValue). Reading adId starts a fetch off the
 * main thread (the only place the ads SDK answers it) that stores the current id, and returns the
 * id stored so far.
 */
class GetAdInfo(context: Context) {

    private val appContext: Context = context.applicationContext

    val adId: String
        get() {
            Thread {
                try {
                    val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                    Prefs(appContext).setAdIdValue(info.id)
                } catch (e: Exception) {
                    Log.e(TAG, "The advertising id is not available", e)
                }
            }.start()
            return Prefs(appContext).adIdValue
        }

    companion object {
        const val TAG = "GetAdInfo"
    }
}
