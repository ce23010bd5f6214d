package shoppinglist.com.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.SQLException

import shoppinglist.com.bean.ShoppingList
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_DATE
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_ID
import shoppinglist.com.dao.DataBaseHelper.Companion.COLUMN_NAME
import shoppinglist.com.dao.DataBaseHelper.Companion.TABLE_SHOPPING_LIST
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.vansexception.VansException

/**
 * The shopping lists in LISTADECOMPRAS. Every call opens the database and closes it before it
 * returns; a failure to store comes back as a VansException with a message for the user.
 */
object ShoppingListDAO {
    private val COLUMNS = arrayOf(COLUMN_ID, COLUMN_NAME, COLUMN_DATE)

    /** Stores a new list and returns it with its id. */
    fun insert(context: Context, shoppingList: ShoppingList): ShoppingList {
        try {
            shoppingList.id = DataBaseHelper.withDatabase(context) { db ->
                db.insertOrThrow(TABLE_SHOPPING_LIST, null, values(shoppingList)).toInt()
            }
            return shoppingList
        } catch (e: SQLException) {
            throw VansException(context.getString(R.string.list_store_error), e)
        }
    }

    /** Stores the name of a list. */
    fun update(context: Context, shoppingList: ShoppingList) {
        try {
            DataBaseHelper.withDatabase(context) { db ->
                db.update(TABLE_SHOPPING_LIST, values(shoppingList), "$COLUMN_ID = ?", arrayOf(shoppingList.id.toString()))
            }
        } catch (e: SQLException) {
            throw VansException(context.getString(R.string.list_store_error), e)
        }
    }

    /** Deletes a list and its items. */
    fun delete(context: Context, id: Int) {
        try {
            DataBaseHelper.withDatabase(context) { db ->
                db.delete(TABLE_SHOPPING_LIST, "$COLUMN_ID = ?", arrayOf(id.toString()))
            }
        } catch (e: SQLException) {
            throw VansException(context.getString(R.string.list_store_error), e)
        }
    }

    /** Deletes every list and every item. */
    fun deleteAll(context: Context) {
        try {
            DataBaseHelper.withDatabase(context) { db ->
                db.delete(TABLE_SHOPPING_LIST, null, null)
            }
        } catch (e: SQLException) {
            throw VansException(context.getString(R.string.list_store_error), e)
        }
    }

    /** The list with this id, or null when there is none. */
    fun select(context: Context, id: Int): ShoppingList? {
        return DataBaseHelper.withDatabase(context) { db ->
            db.query(TABLE_SHOPPING_LIST, COLUMNS, "$COLUMN_ID = ?", arrayOf(id.toString()), null, null, null).use { c ->
                if (c.moveToFirst()) fromCursor(context, c) else null
            }
        }
    }

    /**
     * Every list in the order at this index of R.array.choose_sorting: 0 name A-Z, 1 newest
     * first, 2 oldest first, 3 name Z-A. The rows are copied into a cursor of their own, so it
     * stays readable after the database is closed.
     */
    fun listAll(context: Context, sort: Int): Cursor {
        val orderBy = when (sort) {
            0 -> "$COLUMN_NAME COLLATE NOCASE ASC, $COLUMN_ID ASC"
            2 -> "$COLUMN_DATE ASC, $COLUMN_ID ASC"
            3 -> "$COLUMN_NAME COLLATE NOCASE DESC, $COLUMN_ID DESC"
            else -> "$COLUMN_DATE DESC, $COLUMN_ID DESC"
        }
        return DataBaseHelper.withDatabase(context) { db ->
            db.query(TABLE_SHOPPING_LIST, COLUMNS, null, null, null, null, orderBy).use { c ->
                val rows = MatrixCursor(COLUMNS, c.count)
                while (c.moveToNext()) {
                    rows.addRow(arrayOf<Any>(c.getInt(0), c.getString(1), c.getLong(2)))
                }
                rows
            }
        }
    }

    /** The list at the cursor's current row (a cursor of listAll or select). */
    fun fromCursor(context: Context, c: Cursor): ShoppingList {
        val shoppingList = ShoppingList(context)
        shoppingList.id = c.getInt(c.getColumnIndexOrThrow(COLUMN_ID))
        shoppingList.name = c.getString(c.getColumnIndexOrThrow(COLUMN_NAME))
        shoppingList.date = c.getLong(c.getColumnIndexOrThrow(COLUMN_DATE))
        return shoppingList
    }

    private fun values(shoppingList: ShoppingList): ContentValues {
        val values = ContentValues()
        values.put(COLUMN_NAME, shoppingList.name)
        values.put(COLUMN_DATE, shoppingList.date)
        return values
    }
}
