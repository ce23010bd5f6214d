package shoppinglist.com.bean

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import shoppinglist.com.Application
import shoppinglist.com.einkaufsliste.R

/**
 * One shopping list: its id in the database (0 until stored), its name and the time it was made.
 * A new list is untitled and dated now.
 */
class ShoppingList(context: Context) {
    var id: Int = 0
    var name: String = context.getString(R.string.untitled)
    var date: Long = System.currentTimeMillis()

    /** The date as the rows show it, in the pattern of the date format setting. */
    val formattedDate: String
        get() = SimpleDateFormat(Application.formattedDate, Locale.getDefault()).format(Date(date))

    /** A blank name makes the list untitled. */
    fun setName(context: Context, name: String) {
        this.name = if (name.isBlank()) context.getString(R.string.untitled) else name
    }
}
