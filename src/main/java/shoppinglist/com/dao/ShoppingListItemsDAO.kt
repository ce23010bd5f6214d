package shoppinglist.com.dao

import android.content.ContentValues
import android.content.Context
import android.database.SQLException

import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_CHECKED
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_DESCRIPTION
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_ID
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_ID_SHOPPING_LIST
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_QUANTITY
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_UNIT_VALUE
import shoppinglist.com.dao.DataBaseHelper.Companion.TABLE_ITEM
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.vansexception.VansException
import shoppinglist.models.ShoppingListItems

/**
 * The items of the shopping lists in LISTADECOMPRAS. Like ShoppingListDAO, every call opens the
 * database and closes it before it returns.
 */
object ShoppingListItemsDAO {

    /** Stores a new item of the list item.shoppinglistid and returns it with its id. */
    fun insert(context: Context, item: ShoppingListItems): ShoppingListItems {
        val values = ContentValues()
        values.put(COLUMN_ID_SHOPPING_LIST, item.shoppinglistid)
        values.put(COLUMN_DESCRIPTION, item.description)
        values.put(COLUMN_QUANTITY, item.quantity)
        values.put(COLUMN_UNIT_VALUE, item.unitprice)
        values.put(COLUMN_CHECKED, if (item.isChecked) 1 else 0)
        try {
            item.itemid = DataBaseHelper.withDatabase(context) { db ->
                db.insertOrThrow(TABLE_ITEM, null, values).toInt()
            }
            return item
        } catch (e: SQLException) {
            throw VansException(context.getString(R.string.list_store_error), e)
        }
    }

    fun setChecked(context: Context, itemId: Int, checked: Boolean) {
        val values = ContentValues()
        values.put(COLUMN_CHECKED, if (checked) 1 else 0)
        try {
            DataBaseHelper.withDatabase(context) { db ->
                db.update(TABLE_ITEM, values, "$COLUMN_ID = ?", arrayOf(itemId.toString()))
            }
        } catch (e: SQLException) {
            throw VansException(context.getString(R.string.list_store_error), e)
        }
    }

    /**
     * The items of one list, ordered first by the checked ordering ("checked_last",
     * "checked_first" or "none"), then by the alphabetical one ("asc", "desc" or "none"), then in
     * the order they were added. An empty ordering (nothing set yet) means checked last, A to Z.
     */
    fun listByShoppingList(context: Context, shoppingListId: Int, checkedOrdenation: String?, alphabeticalOrdenation: String?): List<ShoppingListItems> {
        val orderBy = ArrayList<String>()
        when (checkedOrdenation) {
            "", "checked_last" -> orderBy.add("$COLUMN_CHECKED ASC")
            "checked_first" -> orderBy.add("$COLUMN_CHECKED DESC")
        }
        when (alphabeticalOrdenation) {
            "", "asc" -> orderBy.add("$COLUMN_DESCRIPTION COLLATE NOCASE ASC")
            "desc" -> orderBy.add("$COLUMN_DESCRIPTION COLLATE NOCASE DESC")
        }
        orderBy.add("$COLUMN_ID ASC")
        val items = ArrayList<ShoppingListItems>()
        DataBaseHelper.withDatabase(context) { db ->
            db.query(
                TABLE_ITEM,
                arrayOf(COLUMN_ID, COLUMN_ID_SHOPPING_LIST, COLUMN_UNIT_VALUE, COLUMN_QUANTITY, COLUMN_CHECKED, COLUMN_DESCRIPTION),
                "$COLUMN_ID_SHOPPING_LIST = ?", arrayOf(shoppingListId.toString()),
                null, null, orderBy.joinToString(", ")
            ).use { c ->
                while (c.moveToNext()) {
                    val item = ShoppingListItems(c.getInt(0), c.getInt(1), c.getFloat(2), c.getFloat(3), c.getInt(4) == 1)
                    item.description = c.getString(5)
                    items.add(item)
                }
            }
        }
        return items
    }

    /** Every description used before in any list, once each, A to Z: the suggestions of the entry field. */
    fun descriptions(context: Context): List<String> {
        val descriptions = ArrayList<String>()
        DataBaseHelper.withDatabase(context) { db ->
            db.query(true, TABLE_ITEM, arrayOf(COLUMN_DESCRIPTION), null, null, null, null, "$COLUMN_DESCRIPTION COLLATE NOCASE ASC", null).use { c ->
                while (c.moveToNext()) {
                    descriptions.add(c.getString(0))
                }
            }
        }
        return descriptions
    }
}
