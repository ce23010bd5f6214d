package shoppinglist.com.utils

import android.app.Activity
import android.os.Build
import android.view.WindowManager

import androidx.core.content.ContextCompat

import shoppinglist.com.einkaufsliste.R

object Tools {
    /**
     * Colours the status bar with the app's colorPrimaryDark from Lollipop on; older devices keep
     * their own bar.
     */
    @JvmStatic
    fun systemBarLolipop(activity: Activity?) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
        }
    }
}
