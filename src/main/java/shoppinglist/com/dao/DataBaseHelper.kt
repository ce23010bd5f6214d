package shoppinglist.com.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database file LISTADECOMPRAS: the lists and their items. The backup copies this file and a
 * restore replaces it while the app runs, so callers open it for one operation and close it.
 * Deleting a list deletes its items (foreign key, on delete cascade).
 */
class DataBaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onConfigure(db: SQLiteDatabase) {
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_SHOPPING_LIST (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "$COLUMN_NAME TEXT NOT NULL, " +
                    "$COLUMN_DATE INTEGER NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_ITEM (" +
                    "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "$COLUMN_ID_SHOPPING_LIST INTEGER NOT NULL REFERENCES $TABLE_SHOPPING_LIST($COLUMN_ID) ON DELETE CASCADE, " +
                    "$COLUMN_DESCRIPTION TEXT NOT NULL, " +
                    "$COLUMN_QUANTITY REAL NOT NULL, " +
                    "$COLUMN_UNIT_VALUE REAL NOT NULL, " +
                    "$COLUMN_CHECKED INTEGER NOT NULL DEFAULT 0)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        const val DATABASE_NAME = "LISTADECOMPRAS"
        const val DATABASE_VERSION = 1

        const val TABLE_SHOPPING_LIST = "shopping_list"
        const val TABLE_ITEM = "item_shopping_list"

        // CursorAdapter needs the key column to be called _id
        const val COLUMN_ID = "_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_DATE = "date"
        const val COLUMN_ID_SHOPPING_LIST = "id_shopping_list"
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_QUANTITY = "quantity"
        const val COLUMN_UNIT_VALUE = "unit_value"
        const val COLUMN_CHECKED = "checked"

        /** Opens the database, runs block and closes it again. */
        fun <T> withDatabase(context: Context, block: (SQLiteDatabase) -> T): T {
            val helper = DataBaseHelper(context)
            try {
                return block(helper.writableDatabase)
            } finally {
                helper.close()
            }
        }
    }
}
