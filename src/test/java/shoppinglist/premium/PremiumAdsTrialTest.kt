/*
 * Exercises the paths between payment state, ads and the free trial. Purchase state and the trial
 * count live in preferences written before MainActivity starts, so the screen reads them when it
 * is created. The consent test answer set at the start of a test decides whether ads serve, and it
 * is cleared after every test. Lists are inserted straight through ShoppingListDAO and opened with
 * tapListRow. What follows each open, a trial dialog, the item screen or an interstitial request,
 * is checked through started intents, dialogs, toasts and log lines.
 */
package shoppinglist.premium

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.google.android.ump.ConsentInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import shoppinglist.com.admobstuff.InterstitAdvertising
import shoppinglist.com.bean.ShoppingList
import shoppinglist.com.checklist.AddItemShoppingList
import shoppinglist.com.checklist.MainActivity
import shoppinglist.com.dao.ShoppingListDAO
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.premiumversion.SubscriptionActivityMulti
import shoppinglist.idle
import shoppinglist.openDrawerEntry
import shoppinglist.shownAlert
import shoppinglist.startMainScreen
import shoppinglist.tapListRow
import shoppinglist.utilskotlin.Prefs

/**
 * Jobs 10 and 11: the premium screen, the purchase state, the ads and consent, and the trial. With
 * no consent server nothing is obtained, so ads do not serve; ConsentInformation.setTestAnswer
 * gives the server's answer where a test needs another one.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumAdsTrialTest {

    /**
     * The application context, so preferences written through it are the ones the activities read.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()

    @After
    fun noConsentServer() = ConsentInformation.clearTestAnswer()

    @Test
    fun thePremiumScreenOpensFromTheDrawerAndItsButtonsBuyNothingWithoutAStore() {
        ConsentInformation.setTestAnswer(false, true) // in the EEA: the premium entry shows
        val main = startMainScreen().get()
        // For this consent answer and with nothing bought, the premium drawer entry shows.
        assertTrue(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_premium).isVisible)
        openDrawerEntry(main, R.id.nav_premium)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SubscriptionActivityMulti::class.java.name, opened.component!!.className)

        val premium = Robolectric.buildActivity(SubscriptionActivityMulti::class.java, opened).setup().get()
        for (id in listOf(R.id.premiumbuttonmonthly, R.id.premiumbuttonthreemonths, R.id.premiumbuttonyearly)) {
            premium.findViewById<View>(id).performClick()
        }
        idle()
        // no store, so no product details: each button's purchase finds nothing to buy and says so
        assertEquals(3, ShadowLog.getLogsForTag("Shoppingz").count { it.msg == " Purchasebutton skudetails is empty" })
        assertNotEquals(premium.getString(R.string.premium_already_bought), ShadowToast.getTextOfLatestToast())
        assertFalse(Prefs(premium).isPurchased)
        // No purchase flow was started.
        assertNull(shadowOf(premium).nextStartedActivity)
        premium.findViewById<View>(R.id.managesubsbutton).performClick()
        assertEquals("https://play.google.com/store/account/subscriptions",
            shadowOf(premium).nextStartedActivity.dataString)
    }

    @Test
    fun aPurchaseHidesThePremiumEntryTheAdsAndTheTrial() {
        ConsentInformation.setTestAnswer(false, true)
        // Both purchase flags are set before start, so the main screen is created in the paid
        // state.
        Prefs(app).apply { setOneTimePurchase(true); isPurchased = true }
        addList()
        val main = startMainScreen().get()
        assertFalse(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_premium).isVisible)
        // No banner is added for a paid user.
        assertEquals(0, main.findViewById<FrameLayout>(R.id.ad_view_container).childCount)
        tapListRow(main, 0)
        // The item screen opens straight away, with no trial dialog first.
        assertEquals(AddItemShoppingList::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Built with no intent; its yearly button only reports the existing purchase.
        val premium = Robolectric.buildActivity(SubscriptionActivityMulti::class.java).setup().get()
        premium.findViewById<View>(R.id.premiumbuttonyearly).performClick()
        assertEquals(premium.getString(R.string.premium_already_bought), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withAdsNotServingEachTrialOpenSpendsOneAndAnUsedUpTrialOpensNoListAndItsOptionsLeadToPremium() {
        addList()
        val controller = startMainScreen()
        val main = controller.get()
        // A fresh trial starts at 10, and each OK spends one open: 10 becomes 9, then 9 becomes 8.
        for (count in listOf(10, 9)) {
            tapListRow(main, 0)
            trialDialog(main, count).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(AddItemShoppingList::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertEquals(count - 1, Prefs(app).demoAppCount)
            // Pause and resume return to the main screen before the next tap.
            controller.pause().resume()
        }

        // commit writes at once, so the next tap already sees 0 opens left.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(Prefs.DEMO_APP_COUNT, 0).commit()
        tapListRow(main, 0)
        trialDialog(main, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // At 0 the OK starts nothing and the count does not drop below 0.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(0, Prefs(app).demoAppCount)

        tapListRow(main, 0)
        // The negative button leads to a second dialog whose pro-version button closes it and
        // opens the premium screen.
        trialDialog(main, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        consent.findViewById<View>(R.id.proversionbutton).performClick()
        idle()
        assertFalse(consent.isShowing)
        assertEquals(SubscriptionActivityMulti::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun withAdsServingListsOpenDirectlyAndEveryFourthOpenAsksForTheInterstitial() {
        ConsentInformation.setTestAnswer(true, false)
        addList()
        val controller = startMainScreen()
        val main = controller.get()
        assertTrue(main.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) is AdView)
        // ShadowLog keeps every line since the test began, so each entry is the running total of
        // interstitial requests after that open.
        val asked = (1..4).map {
            tapListRow(main, 0)
            assertEquals(AddItemShoppingList::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            controller.pause().resume()
            idle()
            ShadowLog.getLogsForTag(InterstitAdvertising.TAG).count { it.msg.contains("asked to show") }
        }
        // Opens 1 to 3 ask for nothing; only the fourth asks, once.
        assertEquals(listOf(0, 0, 0, 1), asked)
    }

    private fun addList() {
        // Stored before the main screen starts, so the list is there on its first load.
        ShoppingListDAO.insert(app, ShoppingList(app).apply { setName(app, "Market") })
    }

    private fun trialDialog(main: MainActivity, count: Int): AlertDialog =
        shownAlert(String.format(main.getString(R.string.free_trial_info), count))
}
