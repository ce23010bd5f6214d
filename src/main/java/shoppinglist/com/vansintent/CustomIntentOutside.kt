package shoppinglist.com.vansintent

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Intents that leave the app.
 */
object CustomIntentOutside {
    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    fun UpdateApp(activity: Activity) {
        try {
            val marketUri = Uri.parse("market://details?id=" + activity.packageName)
            activity.startActivity(Intent(Intent.ACTION_VIEW, marketUri))
        } catch (exception: ActivityNotFoundException) {
            val marketUri = Uri.parse(
                "https://play.google.com/store/apps/details?id=" + activity.packageName
            )
            activity.startActivity(Intent(Intent.ACTION_VIEW, marketUri))
        }
    }
}
