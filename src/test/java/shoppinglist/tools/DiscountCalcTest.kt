package shoppinglist.tools

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shoppinglist.com.checklist.MainActivity
import shoppinglist.com.discountcalc.DiscountCalcActivity
import shoppinglist.com.einkaufsliste.R

@RunWith(RobolectricTestRunner::class)
class DiscountCalcTest {

    @Test
    fun drawerDiscountScreenGivesPriceToPayAndSavedAndComplainsAboutBlankPrice() {
        // a device creates the manifest's providers at process start; MainActivity's Picasso needs it
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // the intro tip of the first launches: OK
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .first { it.findViewById<TextView>(android.R.id.message)?.text == main.getString(R.string.info_dialog_message) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the screens asked for at start (exact alarms)
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_discount, 0)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(DiscountCalcActivity::class.java.name, started.component!!.className)

        val calc = Robolectric.buildActivity(DiscountCalcActivity::class.java, started).setup().get()
        val price = calc.findViewById<TextView>(R.id.sale_price)
        val toPay = calc.findViewById<TextView>(R.id.sale_to_pay)
        val saved = calc.findViewById<TextView>(R.id.sale_saved)
        price.text = "80"
        calc.findViewById<TextView>(R.id.sale_discount).text = "25"
        calc.findViewById<TextView>(R.id.sale_calculate).performClick()
        assertEquals(calc.getString(R.string.sale_to_pay, "60.00"), toPay.text.toString())
        assertEquals(calc.getString(R.string.sale_saved, "20.00"), saved.text.toString())

        price.text = ""
        calc.findViewById<TextView>(R.id.sale_calculate).performClick()
        assertEquals(calc.getString(R.string.sale_invalid_entry), ShadowToast.getTextOfLatestToast())
        assertEquals("", toPay.text.toString())
    }
}
