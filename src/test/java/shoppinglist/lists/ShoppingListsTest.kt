/*
 * Drives MainActivity under Robolectric to check the home screen's shopping lists: making them
 * with the add button, their rows with name and date, the four sort orders, the long-press rename
 * and delete dialog, and delete all with its placeholder row. Each test starts from the fresh main
 * screen made in startMain and creates lists through the shared helpers. It then calls backToMain
 * so the screen reloads before rows reads it. rows, placeholder and longPress read the adapter and
 * the layout directly instead of drawing, so every check works on the views the adapter builds.
 */
package shoppinglist.lists

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import shoppinglist.answerNewListDialog
import shoppinglist.createListWithAddButton
import shoppinglist.idle
import shoppinglist.nextStartedIntentFor
import shoppinglist.shownAlert
import shoppinglist.startMainScreen
import shoppinglist.tapListRow
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 2 to 5: create, see, sort, open, options, delete all, from the home screen. */
@RunWith(RobolectricTestRunner::class)
class ShoppingListsTest {

    /**
     * Kept so backToMain can pause and resume the same activity that main points at.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun startMain() {
        controller = startMainScreen()
        main = controller.get()
    }

    @Test
    fun twoListsMadeWithTheAddButtonShowWithTheirDates() {
        // The returned intent opens the new list, so an item screen built from it must show that
        // list's title.
        val opened = createListWithAddButton(main, "Groceries")
        val items = Robolectric.buildActivity(AddItemShoppingList::class.java, opened).setup().get()
        assertEquals("Groceries", items.findViewById<TextView>(R.id.markettitle).text.toString())
        createListWithAddButton(main, "Hardware")
        backToMain()

        // Rows show the creation day in day.month.year form, so every list made during the test
        // shows today.
        val today = SimpleDateFormat("dd.MM.yyyy").format(Date())
        // newest first until another order is chosen
        assertEquals(listOf("Hardware" to today, "Groceries" to today), rows())
        // With at least one list the placeholder row is hidden.
        assertEquals(View.GONE, placeholder().visibility)
    }

    @Test
    fun aBlankNameGivesAnUntitledList() {
        // A name of only spaces is stored under the fallback title.
        createListWithAddButton(main, "   ")
        backToMain()
        assertEquals("Untitled", rows().single().first)
    }

    @Test
    fun eachSortOrderReordersTheListsAndATapOpensOneThroughTheTrialDialog() {
        // Created in this order, so cherry is the newest and banana the oldest; the capital A
        // checks that the alphabetical orders ignore case.
        for (name in listOf("banana", "Apple", "cherry")) createListWithAddButton(main, name)
        backToMain()
        // Expected rows for menu choices 0 to 3: A to Z ignoring case, newest first, oldest first,
        // and Z to A ignoring case.
        val orders = listOf(
            listOf("Apple", "banana", "cherry"),
            listOf("cherry", "Apple", "banana"),
            listOf("banana", "Apple", "cherry"),
            listOf("cherry", "banana", "Apple")
        )
        for ((which, expected) in orders.withIndex()) {
            // Each pass opens the sort dialog anew and picks the row whose index matches the pass.
            shadowOf(main).clickMenuItem(R.id.action_sortingneu)
            idle()
            val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            choices.performItemClick(choices, which, which.toLong())
            idle()
            assertEquals(expected, rows().map { it.first })
        }

        // unpaid, ads not serving: the trial dialog, whose OK opens the list while trial opens remain
        tapListRow(main, 1)
        // With the last order, Z to A, the rows are cherry, banana, Apple, so row 1 is banana; the
        // dialog text carries the full count of 10 trial opens.
        shownAlert(String.format(main.getString(R.string.free_trial_info), 10))
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The item screen is built from the intent the OK button started, to check which list it
        // opens.
        val started = nextStartedIntentFor(main, AddItemShoppingList::class.java)
        val opened = Robolectric.buildActivity(AddItemShoppingList::class.java, started).setup().get()
        assertEquals("banana", opened.findViewById<TextView>(R.id.markettitle).text.toString())
    }

    @Test
    fun theLongPressDialogRenamesAndDeletes() {
        createListWithAddButton(main, "Market")
        createListWithAddButton(main, "Bakery")
        backToMain()

        // The default order puts Bakery above Market, so row 1 is Market, and after the rename it
        // keeps its place below Bakery.
        longPress(1).apply {
            findViewById<EditText>(R.id.edNameShoppingList).setText("Farmers market")
            findViewById<Button>(R.id.btnRenameShoppingList).performClick()
        }
        idle()
        assertEquals(listOf("Bakery", "Farmers market"), rows().map { it.first })

        // Row 0 is now Bakery, which the delete button removes.
        longPress(0).findViewById<Button>(R.id.btnDeleteShoppingList).performClick()
        idle()
        assertEquals(listOf("Farmers market"), rows().map { it.first })
    }

    @Test
    fun deleteAllEmptiesTheListsAndThePlaceholderRowMakesANewOne() {
        // The list's id comes back as an extra of the opening intent, with 0 if the extra is
        // missing.
        val listId = createListWithAddButton(main, "Market").getIntExtra(main.getString(R.string.id_shopping_list), 0)
        createListWithAddButton(main, "Bakery")
        // An item on one list checks that delete all also removes the items, not only the lists.
        ShoppingListItemsDAO.insert(main, ShoppingListItems().apply { shoppinglistid = listId; description = "Eggs" })
        backToMain()

        shadowOf(main).clickMenuItem(R.id.action_delete_all)
        idle()
        shownAlert(main.getString(R.string.want_delete_all_list)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(rows().isEmpty())
        assertTrue(ShoppingListItemsDAO.listByShoppingList(main, listId, "", "").isEmpty())
        assertEquals(View.VISIBLE, placeholder().visibility)
        assertEquals(main.getString(R.string.no_list_added),
            placeholder().findViewById<TextView>(R.id.nameShoppingList).text.toString())

        // With no lists the placeholder row itself starts a new list: its click asks for a name,
        // then opens the item screen.
        placeholder().performClick()
        idle()
        answerNewListDialog(main, "Fresh")
        // Consumes the start of the item screen; the new list shows only once the main screen
        // resumes.
        nextStartedIntentFor(main, AddItemShoppingList::class.java)
        backToMain()
        assertEquals(listOf("Fresh"), rows().map { it.first })
        assertEquals(View.GONE, placeholder().visibility)
    }

    /** Coming back from the item screen. */
    private fun backToMain() {
        // The tests read rows only after this pause and resume, relying on the resume to reload
        // the lists.
        controller.pause().resume()
        idle()
    }

    private fun list(): ListView = main.findViewById(R.id.lvShoppingList)

    /** Name and date of each row, top to bottom. */
    private fun rows(): List<Pair<String, String>> {
        val lv = list()
        // getView with no recycled view builds every row fresh, so all rows are read whether or
        // not the ListView has laid them out; an empty adapter gives an empty list.
        return (0 until lv.adapter.count).map {
            val row = lv.adapter.getView(it, null, lv)
            row.findViewById<TextView>(R.id.nameShoppingList).text.toString() to
                    row.findViewById<TextView>(R.id.view_date_shopping_list).text.toString()
        }
    }

    /** The "no list" row that MainActivity adds last to its layout. */
    private fun placeholder(): View {
        val holder = main.findViewById<LinearLayout>(R.id.activity_main_app_id)
        // The row is taken by position, so any view added after the placeholder would change what
        // this returns.
        return holder.getChildAt(holder.childCount - 1)
    }

    private fun longPress(position: Int): CustomDialogShoppingListOptions {
        val lv = list()
        // Calls the list's long-press listener directly with a freshly built row and the adapter's
        // id for that position, as a real long press would.
        lv.onItemLongClickListener.onItemLongClick(lv, lv.adapter.getView(position, null, lv), position, lv.adapter.getItemId(position))
        idle()
        // The cast fails if any other dialog was the last one shown.
        return ShadowDialog.getLatestDialog() as CustomDialogShoppingListOptions
    }
}
