/*
 * Tells whether the context's current configuration is in night mode.
 */
package shoppinglist.utilskotlin

import android.content.Context
import android.content.res.Configuration

class DayNightTools(private val _context: Context) {
    fun NightModeActive(): Boolean? {
        // Only the night bits of uiMode are compared, and undefined or unmatched values give
        // false, so null is never returned.
        when (_context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> return true
            Configuration.UI_MODE_NIGHT_NO -> return false
            Configuration.UI_MODE_NIGHT_UNDEFINED -> return false
        }
        return false
    }
}
