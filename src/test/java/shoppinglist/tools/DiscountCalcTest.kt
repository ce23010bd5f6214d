/*
 * Opens the discount screen through the drawer and checks the result for a price of 80 with a
 * discount of 25: 80 − 80 × 25 / 100 gives 60.00 to pay and 20.00 saved. It then blanks the price
 * and expects the invalid-entry toast and an empty to-pay text.
 */
package shoppinglist.tools

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shoppinglist.com.discountcalc.DiscountCalcActivity
import shoppinglist.com.einkaufsliste.R
import shoppinglist.openDrawerEntry
import shoppinglist.startMainScreen

@RunWith(RobolectricTestRunner::class)
class DiscountCalcTest {

    @Test
    fun drawerDiscountScreenGivesPriceToPayAndSavedAndComplainsAboutBlankPrice() {
        val main = startMainScreen().get()
        openDrawerEntry(main, R.id.nav_discount)
        val started = shadowOf(main).nextStartedActivity
        // The drawer entry must have started exactly DiscountCalcActivity; its intent is then used
        // to build that screen.
        assertEquals(DiscountCalcActivity::class.java.name, started.component!!.className)

        val calc = Robolectric.buildActivity(DiscountCalcActivity::class.java, started).setup().get()
        val price = calc.findViewById<TextView>(R.id.sale_price)
        val toPay = calc.findViewById<TextView>(R.id.sale_to_pay)
        val saved = calc.findViewById<TextView>(R.id.sale_saved)
        price.text = "80"
        calc.findViewById<TextView>(R.id.sale_discount).text = "25"
        calc.findViewById<TextView>(R.id.sale_calculate).performClick()
        // The expected text comes from the same format resources the screen uses, so a change to
        // the wording in the resources does not break the test.
        assertEquals(calc.getString(R.string.sale_to_pay, "60.00"), toPay.text.toString())
        assertEquals(calc.getString(R.string.sale_saved, "20.00"), saved.text.toString())

        price.text = ""
        calc.findViewById<TextView>(R.id.sale_calculate).performClick()
        assertEquals(calc.getString(R.string.sale_invalid_entry), ShadowToast.getTextOfLatestToast())
        // The 60.00 from the first calculation must not stay shown after an invalid entry.
        assertEquals("", toPay.text.toString())
    }
}
