/*
 * Checks MainActivity's navigation drawer, its entries and its options menu under Robolectric.
 * Each test starts its own main screen, triggers one entry through openDrawerEntry or
 * clickMenuItem, then inspects the dialog, fragment or started intent it leads to. findText walks
 * a view tree to prove that a given text is on screen. The last test launches through
 * launchMainActivity instead and checks the start-up prompts in order: the exact-alarm settings
 * screen, one notice dialog, and the notification permission asked for after it.
 */
package shoppinglist.main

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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import io.github.tonnyl.whatsnew.WhatsNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shoppinglist.com.einkaufsliste.R
import shoppinglist.closeIntroTip
import shoppinglist.idle
import shoppinglist.launchMainActivity
import shoppinglist.messageOf
import shoppinglist.openDrawerEntry
import shoppinglist.startMainScreen
import java.time.Duration

/**
 * Jobs 14 to 16: the drawer, its entries and the options-menu entries of the main screen, and the
 * prompts it shows at start.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun drawerButtonOpensTheDrawer() {
        val main = startMainScreen().get()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .filterIsInstance<ImageButton>().single().performClick()
        // Robolectric draws no frames by itself: the drawer slides in over the frames drawn here
        val root = main.window.decorView
        // The bitmap matches the decor view, so each draw covers the whole window.
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // Twenty steps of 50 ms give the drawer one second of animation, each step advancing the
        // clock and then drawing a frame.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            root.draw(frame)
        }
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun whatsNewShowsItsDialog() {
        val main = startMainScreen().get()
        openDrawerEntry(main, R.id.nav_news)
        // The fragment is found by the library's own tag; the cast fails if nothing was added
        // under it.
        val whatsNew = main.supportFragmentManager.findFragmentByTag(WhatsNew.TAG) as WhatsNew
        assertTrue(whatsNew.dialog!!.isShowing)
        assertNotNull(findText(whatsNew.requireView(), main.getString(R.string.new_july_title)))
    }

    @Test
    fun shareMoreAppsAndUpdateSendTheirIntents() {
        val main = startMainScreen().get()
        openDrawerEntry(main, R.id.nav_sharetheapp)
        // Sharing goes through a chooser that wraps the actual send intent.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // EXTRA_INTENT is read with the untyped getter, deprecated on newer platform versions.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text only has to contain the link string, so the words around it may change.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(main.getString(R.string.shareapplink)))

        openDrawerEntry(main, R.id.nav_moreapps)
        assertEquals("market://search?q=pub:Example Publisher", shadowOf(main).nextStartedActivity.dataString)

        // Unlike the two entries before it, update is an options-menu item, not a drawer entry.
        shadowOf(main).clickMenuItem(R.id.action_update)
        val update = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals("market://details?id=shoppinglist.com.einkaufsliste", update.dataString)
    }

    @Test
    fun updateFallsBackToTheStoreWebsiteWithoutAStoreApp() {
        val main = startMainScreen().get()
        val website = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=shoppinglist.com.einkaufsliste"))
        // A resolver entry for the website intent only, under made-up package and class names.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(main.packageManager).addResolveInfoForIntent(website, browser)
        // With checking on, Robolectric throws for any started intent that no activity resolves,
        // so the store-app intent fails and only the website intent can start.
        shadowOf(main.application).checkActivities(true)
        shadowOf(main).clickMenuItem(R.id.action_update)
        assertEquals(website.dataString, shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun helpShowsItsDialog() {
        val main = startMainScreen().get()
        shadowOf(main).clickMenuItem(R.id.action_help)
        idle()
        // The help dialog is a platform AlertDialog, not the AppCompat one used elsewhere, so the
        // cast needs this class.
        val help = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertNotNull(findText(help.window!!.decorView, main.getString(R.string.help_info_main)))
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button alone closes it.
        assertFalse(help.isShowing)
    }

    @Test
    fun impressumAndPrivacyShowTheirTextAndBackClosesThem() {
        val main = startMainScreen().get()
        // Both pages take the same path: a menu item adds a fragment under a tag, and back removes
        // it again.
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
        // launchMainActivity is used here instead of startMainScreen, and the first activity it
        // starts is the system's exact-alarm request screen.
        val main = launchMainActivity().get()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).nextStartedActivity.action)
        closeIntroTip(main)
        // onCreate and the onResume after it show one prompt, not two stacked
        val prompts = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .filter { it.isShowing && messageOf(it) == main.getString(R.string.attention_summary) }
        // The notice is matched by its text, so a second copy would show here as a count of 2.
        assertEquals(1, prompts.size)
        val prompt = prompts.single()
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Only the last permission request is read, and it must ask for notifications alone.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), request.requestedPermissions.toList())
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * string exactly; gives null when none matches.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
