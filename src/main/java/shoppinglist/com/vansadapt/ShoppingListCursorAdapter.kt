package shoppinglist.com.vansadapt

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView

import shoppinglist.com.bean.ShoppingList
import shoppinglist.com.dao.ShoppingListDAO
import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

/**
 * The rows of the home screen: one adapter_shopping_list row (name, date) per list, in the order
 * of the sort dialog. It holds no cursor until the first refreshCursorAdapter.
 */
class ShoppingListCursorAdapter(context: Context) : CursorAdapter(context, null, 0) {

    /** Reads the lists again, in the order Prefs' default sort names. */
    fun refreshCursorAdapter() {
        changeCursor(ShoppingListDAO.listAll(mContext, Prefs(mContext).getDefaultSort()))
    }

    override fun getItem(position: Int): ShoppingList {
        return ShoppingListDAO.fromCursor(mContext, super.getItem(position) as Cursor)
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(R.layout.adapter_shopping_list, parent, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val shoppingList = ShoppingListDAO.fromCursor(context, cursor)
        view.findViewById<TextView>(R.id.nameShoppingList).text = shoppingList.name
        view.findViewById<TextView>(R.id.view_date_shopping_list).text = shoppingList.formattedDate
    }
}
