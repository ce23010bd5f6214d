/*
 * Fills each row from the list item at its position, and reuses a recycled row when it is given
 * one. The three visibility settings are read once, when the adapter is built, so a later change
 * to them shows only in a new adapter. All rows share the two number formats.
 */
package shoppinglist.com.vansadapt

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView

import java.text.DecimalFormat

import shoppinglist.com.Application
import shoppinglist.com.einkaufsliste.R
import shoppinglist.models.ShoppingListItems

/**
 * The rows of a list's items (adapter_item_shopping_list): check box, description, quantity and
 * unit value, each of the three shown only while its setting is on. A checked item's description
 * is struck through.
 */
class ItemShoppingListAdapter(context: Context, items: List<ShoppingListItems>) :
    ArrayAdapter<ShoppingListItems>(context, R.layout.adapter_item_shopping_list, items) {

    private val showCheckBox = Application.getShowCheckBox()
    private val showQuantity = Application.getShowQuantity()
    private val showUnitValue = Application.getShowUnitValue()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.adapter_item_shopping_list, parent, false)
        val item = getItem(position)!!

        val checkBox = view.findViewById<CheckBox>(R.id.cbItemChecked)
        checkBox.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        checkBox.isChecked = item.isChecked

        val description = view.findViewById<TextView>(R.id.tvItemDescription)
        description.text = item.description
        // Both branches are needed, because a recycled row may still carry the strike-through of a
        // checked item it showed before.
        description.paintFlags = if (item.isChecked) {
            description.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            description.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        val quantity = view.findViewById<TextView>(R.id.tvItemQuantity)
        quantity.visibility = if (showQuantity) View.VISIBLE else View.GONE
        // Shows up to two decimals without trailing zeros: 2.0 shows as 2 and 2.5 as 2.5.
        quantity.text = NUMBER.format(item.quantity)

        val unitValue = view.findViewById<TextView>(R.id.tvItemUnitValue)
        unitValue.visibility = if (showUnitValue) View.VISIBLE else View.GONE
        // Always shows two decimals, so 4.5 shows as 4.50; the decimal separator comes from the
        // default locale.
        unitValue.text = MONEY.format(item.unitprice)

        return view
    }

    companion object {
        val NUMBER = DecimalFormat("0.##")
        val MONEY = DecimalFormat("0.00")
    }
}
