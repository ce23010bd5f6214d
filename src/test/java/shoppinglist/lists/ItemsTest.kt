/*
 * Drives the items screen of a list made through the home screen's add button. It adds items
 * through the entry row as a user would, then reads the results from the list adapter, the footer
 * totals and the shown rows. Each reopening builds a new AddItemShoppingList from the same intent,
 * so what the screen shows comes from storage and not from the earlier screen. Preferences are
 * written before a screen opens, so the screen reads them when it is built.
 */
package shoppinglist.lists

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import shoppinglist.com.checklist.AddItemShoppingList
import shoppinglist.com.einkaufsliste.R
import shoppinglist.createListWithAddButton
import shoppinglist.idle
import shoppinglist.models.ShoppingListItems
import shoppinglist.startMainScreen

/** Job 6: the items of a list, opened the way the app opens them: a new list from the add button. */
@RunWith(RobolectricTestRunner::class)
class ItemsTest {

    @Test
    fun threeItemsGiveTheTotalsAndACheckedItemMovesLastAndStaysChecked() {
        val list = newList()
        var screen = open(list)
        // The items are added out of order to show that unchecked items are listed A to Z.
        add(screen, "Milk", "2", "1.25")
        add(screen, "Apples", "3", "0.99")
        add(screen, "Bread", "1", "4.50")
        assertEquals(listOf("Apples", "Bread", "Milk"), descriptions(screen))
        // 2 + 3 + 1 and 2 x 1.25 + 3 x 0.99 + 1 x 4.50 = 9.97
        assertEquals("Quantity: 6", text(screen, R.id.footer_total_quant))
        assertEquals("Total: 9.97 \u20ac", text(screen, R.id.footer_total_sum))

        val items = items(screen)
        // Clicking the first row, Apples, checks it; a checked item moves after the unchecked
        // ones.
        items.performItemClick(items, 0, items.adapter.getItemId(0))
        assertEquals(listOf("Bread", "Milk", "Apples"), descriptions(screen))

        // Reopened to show that both the check and the order were stored.
        screen = open(list)
        assertEquals(listOf("Bread", "Milk", "Apples"), descriptions(screen))
        // the descriptions used before are offered
        val suggestions = screen.findViewById<AutoCompleteTextView>(R.id.edDescription).adapter
        assertEquals(listOf("Apples", "Bread", "Milk"), (0 until suggestions.count).map { suggestions.getItem(it) })
        // Position 2 is Apples, the checked item; getView builds this row without a recycled view.
        val row = row(screen, 2)
        assertTrue(row.findViewById<CheckBox>(R.id.cbItemChecked).isChecked)
        assertTrue(row.findViewById<TextView>(R.id.tvItemDescription).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        // A blank description is rejected even with quantity and price filled: nothing is added,
        // and a toast names the problem.
        add(screen, "  ", "4", "1")
        assertEquals(3, items(screen).adapter.count)
        assertEquals(screen.getString(R.string.item_description_empty), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theOrderingSettingsOrderTheItems() {
        val list = newList()
        val screen = open(list)
        for (d in listOf("Corn", "apples", "beans")) add(screen, d, "1", "1")
        items(screen).performItemClick(items(screen), 0, 0) // apples

        // Checked items come first, then Z to A ignoring case: apples is checked, then Corn comes
        // before beans.
        order("checked_first", "desc")
        assertEquals(listOf("apples", "Corn", "beans"), descriptions(open(list)))
        // With neither ordering set, the items keep the order in which they were added.
        order("none", "none")
        assertEquals(listOf("Corn", "apples", "beans"), descriptions(open(list)))
        // nothing set: checked last, A to Z
        order("", "")
        assertEquals(listOf("beans", "Corn", "apples"), descriptions(open(list)))
    }

    @Test
    fun aBlankQuantityCountsOneAndABlankPriceZero() {
        val screen = open(newList())
        // The comma is read as the decimal point, and the blank quantity counts as 1.
        add(screen, "Bread", "", "2,50")
        add(screen, "Water", "6", "")
        // 1 + 6 = 7, and 1 x 2.50 + 6 x 0 = 2.50.
        assertEquals("Quantity: 7", text(screen, R.id.footer_total_quant))
        assertEquals("Total: 2.50 \u20ac", text(screen, R.id.footer_total_sum))
    }

    @Test
    fun withQuantityAndPriceHiddenTheDescriptionAddsTheItem() {
        val app = RuntimeEnvironment.getApplication()
        // All three settings are turned off before the screen opens; commit writes them at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.user_preference_show_check_box), false)
            .putBoolean(app.getString(R.string.user_preference_show_quantity), false)
            .putBoolean(app.getString(R.string.user_preference_show_unit_value), false)
            .commit()
        val screen = open(newList())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.edQuantity).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.edUnitValue).visibility)
        val description = screen.findViewById<EditText>(R.id.edDescription)
        description.setText("Salt")
        // With the other fields hidden, the description field's own editor action ends the entry.
        description.onEditorAction(description.imeOptions)
        assertEquals(listOf("Salt"), descriptions(screen))
        val row = row(screen, 0)
        assertEquals(View.GONE, row.findViewById<View>(R.id.cbItemChecked).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvItemQuantity).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvItemUnitValue).visibility)
    }

    /** A new list made with the add button on the home screen: the intent that opens it. */
    private fun newList(): Intent = createListWithAddButton(startMainScreen().get(), "Weekly")

    /**
     * setup runs the activity up to resumed, so its list is loaded when this returns.
     */
    private fun open(list: Intent): AddItemShoppingList =
        Robolectric.buildActivity(AddItemShoppingList::class.java, list).setup().get()

    /** Fills the entry row and ends it with the keyboard's done action of the price field. */
    private fun add(screen: AddItemShoppingList, description: String, quantity: String, price: String) {
        screen.findViewById<EditText>(R.id.edDescription).setText(description)
        screen.findViewById<EditText>(R.id.edQuantity).setText(quantity)
        val unitValue = screen.findViewById<EditText>(R.id.edUnitValue)
        unitValue.setText(price)
        // The price field's done action submits the row; idle runs any work it posted to the main
        // looper.
        unitValue.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
    }

    /**
     * Writes the two ordering settings that the screen reads when it opens; the test uses the
     * empty pair for nothing chosen.
     */
    private fun order(checked: String, alphabetical: String) {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.user_preference_ordenation_checked_list), checked)
            .putString(app.getString(R.string.user_preference_ordenation_alphabetical_list), alphabetical)
            .commit()
    }

    private fun items(screen: AddItemShoppingList): ListView = screen.findViewById(R.id.lvItemShoppingList)

    private fun descriptions(screen: AddItemShoppingList): List<String> {
        val adapter = items(screen).adapter
        // The adapter holds ShoppingListItems, so the order read here is the order on screen.
        return (0 until adapter.count).map { (adapter.getItem(it) as ShoppingListItems).description }
    }

    private fun row(screen: AddItemShoppingList, position: Int): View {
        val lv = items(screen)
        return lv.adapter.getView(position, null, lv)
    }

    private fun text(screen: AddItemShoppingList, id: Int) = screen.findViewById<TextView>(id).text.toString()
}
