package shoppinglist.main

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import io.github.tonnyl.whatsnew.WhatsNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shoppinglist.com.checklist.MainActivity
import shoppinglist.com.einkaufsliste.R
import java.time.Duration

/**
 * Jobs 14 to 16: the drawer, its entries and the options-menu entries of the main screen, and the
 * prompts it shows at start.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun createPicassoProvider() {
        // a device creates the manifest's providers at process start, Robolectric only on demand;
        // MainActivity's Picasso.get() takes its context from this one
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @Test
    fun drawerButtonOpensTheDrawer() {
        val main = startMain()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .filterIsInstance<ImageButton>().single().performClick()
        // Robolectric draws no frames by itself: the drawer slides in over the frames drawn here
        val root = main.window.decorView
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            root.draw(frame)
        }
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun whatsNewShowsItsDialog() {
        val main = startMain()
        drawer(main, R.id.nav_news)
        val whatsNew = main.supportFragmentManager.findFragmentByTag(WhatsNew.TAG) as WhatsNew
        assertTrue(whatsNew.dialog!!.isShowing)
        assertNotNull(findText(whatsNew.requireView(), main.getString(R.string.new_july_title)))
    }

    @Test
    fun shareMoreAppsAndUpdateSendTheirIntents() {
        val main = startMain()
        drawer(main, R.id.nav_sharetheapp)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(main.getString(R.string.shareapplink)))

        drawer(main, R.id.nav_moreapps)
        assertEquals("market://search?q=pub:Example Publisher", shadowOf(main).nextStartedActivity.dataString)

        shadowOf(main).clickMenuItem(R.id.action_update)
        val update = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals("market://details?id=shoppinglist.com.einkaufsliste", update.dataString)
    }

    @Test
    fun updateFallsBackToTheStoreWebsiteWithoutAStoreApp() {
        val main = startMain()
        val website = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=shoppinglist.com.einkaufsliste"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(main.packageManager).addResolveInfoForIntent(website, browser)
        shadowOf(main.application).checkActivities(true)
        shadowOf(main).clickMenuItem(R.id.action_update)
        assertEquals(website.dataString, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun helpShowsItsDialog() {
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.action_help)
        idle()
        val help = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertNotNull(findText(help.window!!.decorView, main.getString(R.string.help_info_main)))
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(help.isShowing)
    }

    @Test
    fun impressumAndPrivacyShowTheirTextAndBackClosesThem() {
        val main = startMain()
        for ((item, tag, text) in listOf(
            Triple(R.id.action_impressum, "ImpressumFragment", R.string.impressum_text),
            Triple(R.id.action_privacy, "PrivacyFragment", R.string.privacy_text)
        )) {
            shadowOf(main).clickMenuItem(item)
            idle()
            val page = main.supportFragmentManager.findFragmentByTag(tag)!!
            assertTrue(page.isVisible)
            assertNotNull(findText(page.requireView(), main.getString(text)))
            @Suppress("DEPRECATION")
            main.onBackPressed()
            idle()
            assertNull(main.supportFragmentManager.findFragmentByTag(tag))
        }
    }

    @Test
    fun startAsksForExactAlarmsAndNotifications() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).nextStartedActivity.action)
        closeIntroTip(main)
        val prompt = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .last { it.isShowing && messageOf(it) == main.getString(R.string.attention_summary) }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), request.requestedPermissions.toList())
    }

    private fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        closeIntroTip(main)
        // the exact-alarm settings screen asked for at start
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    /** The intro tip of the first launches, closed with its OK. */
    private fun closeIntroTip(main: Activity) {
        ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .single { it.isShowing && messageOf(it) == main.getString(R.string.info_dialog_message) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun drawer(main: MainActivity, id: Int) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun messageOf(dialog: androidx.appcompat.app.AlertDialog): CharSequence? =
        dialog.findViewById<TextView>(android.R.id.message)?.text

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
