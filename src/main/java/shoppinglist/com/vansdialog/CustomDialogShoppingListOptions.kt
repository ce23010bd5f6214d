package shoppinglist.com.vansdialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import shoppinglist.com.dao.ShoppingListDAO
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.vansexception.VansException

/**
 * The options of one list (long press on the home screen): rename it to the name typed (blank
 * makes it untitled) or delete it with its items. Either closes the dialog; the caller reloads on
 * dismiss.
 */
class CustomDialogShoppingListOptions(private val activity: Activity, private val id: Int) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_shopping_list_options)

        val shoppingList = ShoppingListDAO.select(activity, id)
        val edName = findViewById<EditText>(R.id.edNameShoppingList)
        edName.setText(shoppingList?.name)

        findViewById<Button>(R.id.btnRenameShoppingList).setOnClickListener {
            try {
                if (shoppingList != null) {
                    shoppingList.setName(activity, edName.text.toString())
                    ShoppingListDAO.update(activity, shoppingList)
                }
                dismiss()
            } catch (e: VansException) {
                Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }

        findViewById<Button>(R.id.btnDeleteShoppingList).setOnClickListener {
            try {
                ShoppingListDAO.delete(activity, id)
                dismiss()
            } catch (e: VansException) {
                Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }
    }
}
