/*
 * Opens one list's items for editing. onCreate reads the list id, shows the list name from
 * ShoppingListDAO, hides entry fields according to the Application settings and wires the keyboard
 * and tap listeners. Every change is written through ShoppingListItemsDAO, and then refreshItems
 * reloads the adapter in the configured order and recomputes the footer. onResume refreshes too,
 * so edits made on other screens show up. Autocomplete suggestions come from the stored
 * descriptions and are rebuilt after each added item.
 */
package shoppinglist.com.checklist

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import shoppinglist.com.Application
import shoppinglist.com.dao.ShoppingListDAO
import shoppinglist.com.dao.ShoppingListItemsDAO
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.einkaufsliste.databinding.ActivityAddItemShoppingListBinding
import shoppinglist.com.vansadapt.ItemShoppingListAdapter
import shoppinglist.com.vansexception.VansException
import shoppinglist.models.ShoppingListItems

/**
 * The items of the list whose id comes in the extra R.string.id_shopping_list. The entry row's
 * keyboard action adds an item, a tap on an item checks or unchecks it, and the footer sums the
 * quantities and quantity x unit value of all items.
 */
class AddItemShoppingList : AppCompatActivity() {

    private lateinit var binding: ActivityAddItemShoppingListBinding
    /**
     * Without the extra this is 0. When ShoppingListDAO.select returns null, the title shows
     * empty.
     */
    private var shoppingListId = 0
    private lateinit var adapter: ItemShoppingListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddItemShoppingListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        shoppingListId = intent.getIntExtra(getString(R.string.id_shopping_list), 0)
        binding.markettitle.text = ShoppingListDAO.select(this, shoppingListId)?.name

        // Hidden fields are skipped: the last visible field of the entry row adds the item.
        if (!Application.getShowQuantity()) binding.edQuantity.visibility = View.GONE
        if (!Application.getShowUnitValue()) binding.edUnitValue.visibility = View.GONE
        if (!Application.getShowUnitValue()) {
            // Example: with unit value hidden and quantity shown, Done on the quantity field adds
            // the item. With both hidden, Done on the description adds it.
            binding.edQuantity.imeOptions = EditorInfo.IME_ACTION_DONE
            if (!Application.getShowQuantity()) binding.edDescription.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        // One listener serves all three fields. Only Done adds an item; other actions, such as
        // Next, keep their default handling.
        val onEditorAction = TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addItem()
                true
            } else {
                false
            }
        }
        binding.edDescription.setOnEditorActionListener(onEditorAction)
        binding.edQuantity.setOnEditorActionListener(onEditorAction)
        binding.edUnitValue.setOnEditorActionListener(onEditorAction)

        adapter = ItemShoppingListAdapter(this, ArrayList())
        binding.lvItemShoppingList.adapter = adapter
        // Writes the inverted check state and reloads the whole list, so ordering by checked state
        // takes effect at once.
        binding.lvItemShoppingList.setOnItemClickListener { _, _, position, _ ->
            val item = adapter.getItem(position)!!
            try {
                ShoppingListItemsDAO.setChecked(this, item.itemid, !item.isChecked)
            } catch (e: VansException) {
                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            }
            // Reloads even after a failed write, so the rows show what is stored.
            refreshItems()
        }
        // Suggestions load here and after each added item. onResume does not reload them.
        refreshSuggestions()
    }

    override fun onResume() {
        super.onResume()
        refreshItems()
    }

    /**
     * Stores the entry row as a new item. A blank description stores nothing. A blank quantity
     * counts as 1 and a blank unit value as 0.
     */
    private fun addItem() {
        val description = binding.edDescription.text.toString().trim()
        if (description.isEmpty()) {
            Toast.makeText(this, R.string.item_description_empty, Toast.LENGTH_SHORT).show()
            return
        }
        val item = ShoppingListItems()
        item.shoppinglistid = shoppingListId
        item.description = description
        // Example: "2,5" gives 2.5, and an empty field gives null, so the quantity becomes 1.
        item.quantity = parseNumber(binding.edQuantity.text.toString()) ?: 1f
        item.unitprice = parseNumber(binding.edUnitValue.text.toString()) ?: 0f
        try {
            // On failure the entry fields keep their text, so nothing typed is lost.
            ShoppingListItemsDAO.insert(this, item)
        } catch (e: VansException) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            return
        }
        binding.edDescription.setText("")
        binding.edQuantity.setText("")
        binding.edUnitValue.setText("")
        binding.edDescription.requestFocus()
        refreshItems()
        refreshSuggestions()
    }

    /** A decimal comma counts as a point; anything else unreadable as no value. */
    private fun parseNumber(text: String): Float? {
        // Example: " 1,25 " becomes "1.25" and then 1.25f; "abc" gives null.
        return text.trim().replace(',', '.').toFloatOrNull()
    }

    private fun refreshItems() {
        // Both sort settings are read on every refresh, so a changed setting applies on the next
        // reload.
        val items = ShoppingListItemsDAO.listByShoppingList(
            this, shoppingListId,
            Application.getItemListCheckedOrdenation(),
            Application.getItemListAlphabeticalOrdenation()
        )
        adapter.clear()
        adapter.addAll(items)

        // Example: items 2 x 1.5 and 3 x 0 give a total quantity of 5 and a sum of 3.0.
        var totalQuantity = 0.0
        var totalSum = 0.0
        for (item in items) {
            totalQuantity += item.quantity
            // The quantity is widened to Double before the multiplication, so the product is
            // computed in Double.
            totalSum += item.quantity.toDouble() * item.unitprice
        }
        binding.footerTotalQuant.text =
            getString(R.string.item_total_quantity, ItemShoppingListAdapter.NUMBER.format(totalQuantity))
        binding.footerTotalSum.text =
            getString(R.string.item_total_sum, ItemShoppingListAdapter.MONEY.format(totalSum), Application.currencySign)
    }

    private fun refreshSuggestions() {
        // A new adapter is built on every call, so the dropdown includes the description just
        // added.
        binding.edDescription.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, ShoppingListItemsDAO.descriptions(this))
        )
    }
}
