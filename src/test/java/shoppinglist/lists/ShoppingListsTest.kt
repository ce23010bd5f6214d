package shoppinglist.lists

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import shoppinglist.com.checklist.AddItemShoppingList
import shoppinglist.com.checklist.MainActivity
import shoppinglist.com.dao.ShoppingListItemsDAO
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.vansdialog.CustomDialogShoppingListOptions
import shoppinglist.models.ShoppingListItems
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 2 to 5: create, see, sort, open, options, delete all, from the home screen. */
@RunWith(RobolectricTestRunner::class)
class ShoppingListsTest {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun startMain() {
        // Robolectric creates no manifest provider by itself; MainActivity's Picasso.get() needs this one
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        idle()
        alert(main.getString(R.string.info_dialog_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun twoListsMadeWithTheAddButtonShowWithTheirDates() {
        val opened = createList("Groceries")
        val items = Robolectric.buildActivity(AddItemShoppingList::class.java, opened).setup().get()
        assertEquals("Groceries", items.findViewById<TextView>(R.id.markettitle).text.toString())
        createList("Hardware")
        backToMain()

        val today = SimpleDateFormat("dd.MM.yyyy").format(Date())
        // newest first until another order is chosen
        assertEquals(listOf("Hardware" to today, "Groceries" to today), rows())
        assertEquals(View.GONE, placeholder().visibility)
    }

    @Test
    fun aBlankNameGivesAnUntitledList() {
        createList("   ")
        backToMain()
        assertEquals("Untitled", rows().single().first)
    }

    @Test
    fun eachSortOrderReordersTheListsAndATapOpensOneThroughTheTrialDialog() {
        for (name in listOf("banana", "Apple", "cherry")) createList(name)
        backToMain()
        val orders = listOf(
            listOf("Apple", "banana", "cherry"),
            listOf("cherry", "Apple", "banana"),
            listOf("banana", "Apple", "cherry"),
            listOf("cherry", "banana", "Apple")
        )
        for ((which, expected) in orders.withIndex()) {
            shadowOf(main).clickMenuItem(R.id.action_sortingneu)
            idle()
            val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            choices.performItemClick(choices, which, which.toLong())
            idle()
            assertEquals(expected, rows().map { it.first })
        }

        // unpaid, ads not serving: the trial dialog, whose OK opens the list while trial opens remain
        val lv = list()
        lv.performItemClick(lv.adapter.getView(1, null, lv), 1, lv.adapter.getItemId(1))
        idle()
        alert(String.format(main.getString(R.string.free_trial_info), 10))
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val opened = Robolectric.buildActivity(AddItemShoppingList::class.java, itemScreenStarted()).setup().get()
        assertEquals("banana", opened.findViewById<TextView>(R.id.markettitle).text.toString())
    }

    @Test
    fun theLongPressDialogRenamesAndDeletes() {
        createList("Market")
        createList("Bakery")
        backToMain()

        longPress(1).apply {
            findViewById<EditText>(R.id.edNameShoppingList).setText("Farmers market")
            findViewById<Button>(R.id.btnRenameShoppingList).performClick()
        }
        idle()
        assertEquals(listOf("Bakery", "Farmers market"), rows().map { it.first })

        longPress(0).findViewById<Button>(R.id.btnDeleteShoppingList).performClick()
        idle()
        assertEquals(listOf("Farmers market"), rows().map { it.first })
    }

    @Test
    fun deleteAllEmptiesTheListsAndThePlaceholderRowMakesANewOne() {
        val listId = createList("Market").getIntExtra(main.getString(R.string.id_shopping_list), 0)
        createList("Bakery")
        ShoppingListItemsDAO.insert(main, ShoppingListItems().apply { shoppinglistid = listId; description = "Eggs" })
        backToMain()

        shadowOf(main).clickMenuItem(R.id.action_delete_all)
        idle()
        alert(main.getString(R.string.want_delete_all_list)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(rows().isEmpty())
        assertTrue(ShoppingListItemsDAO.listByShoppingList(main, listId, "", "").isEmpty())
        assertEquals(View.VISIBLE, placeholder().visibility)
        assertEquals(main.getString(R.string.no_list_added),
            placeholder().findViewById<TextView>(R.id.nameShoppingList).text.toString())

        placeholder().performClick()
        idle()
        answerNameDialog("Fresh")
        itemScreenStarted()
        backToMain()
        assertEquals(listOf("Fresh"), rows().map { it.first })
        assertEquals(View.GONE, placeholder().visibility)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun alert(message: String): AlertDialog =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last {
            it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
        }

    /** The add button's dialog: type the name, OK. Returns the intent that opened the new list. */
    private fun createList(name: String): Intent {
        main.findViewById<View>(R.id.fab).performClick()
        idle()
        answerNameDialog(name)
        return itemScreenStarted()
    }

    private fun answerNameDialog(name: String) {
        val dialog = alert(main.getString(R.string.title_new))
        editText(dialog.window!!.decorView)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    private fun itemScreenStarted(): Intent =
        generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == AddItemShoppingList::class.java.name }

    /** Coming back from the item screen. */
    private fun backToMain() {
        controller.pause().resume()
        idle()
    }

    private fun list(): ListView = main.findViewById(R.id.lvShoppingList)

    /** Name and date of each row, top to bottom. */
    private fun rows(): List<Pair<String, String>> {
        val lv = list()
        return (0 until lv.adapter.count).map {
            val row = lv.adapter.getView(it, null, lv)
            row.findViewById<TextView>(R.id.nameShoppingList).text.toString() to
                    row.findViewById<TextView>(R.id.view_date_shopping_list).text.toString()
        }
    }

    /** The "no list" row that MainActivity adds last to its layout. */
    private fun placeholder(): View {
        val holder = main.findViewById<LinearLayout>(R.id.activity_main_app_id)
        return holder.getChildAt(holder.childCount - 1)
    }

    private fun longPress(position: Int): CustomDialogShoppingListOptions {
        val lv = list()
        lv.onItemLongClickListener.onItemLongClick(lv, lv.adapter.getView(position, null, lv), position, lv.adapter.getItemId(position))
        idle()
        return ShadowDialog.getLatestDialog() as CustomDialogShoppingListOptions
    }
}
