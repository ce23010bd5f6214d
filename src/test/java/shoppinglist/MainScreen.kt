package shoppinglist

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import shoppinglist.com.checklist.AddItemShoppingList
import shoppinglist.com.checklist.MainActivity
import shoppinglist.com.einkaufsliste.R

// The start of the main screen on a first launch and the small steps the tests take on it.

/**
 * A device creates the manifest's providers at process start, Robolectric only on demand;
 * MainActivity's Picasso.get() takes its context from this one.
 */
fun createPicassoProvider() {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** MainActivity created and resumed, the looper idled: its intro tip and start requests still open. */
fun launchMainActivity(): ActivityController<MainActivity> {
    createPicassoProvider()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    return controller
}

/** The intro tip of the first launches, closed with its OK. */
fun closeIntroTip(main: Activity) {
    ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .single { it.isShowing && messageOf(it) == main.getString(R.string.info_dialog_message) }
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** MainActivity started, its intro tip closed and the screen it asked for at start (exact alarms) taken. */
fun startMainScreen(): ActivityController<MainActivity> {
    val controller = launchMainActivity()
    val main = controller.get()
    closeIntroTip(main)
    while (shadowOf(main).nextStartedActivity != null) Unit
    return controller
}

fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
}

fun messageOf(dialog: AlertDialog): String? = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** The latest AlertDialog on screen that shows this message. */
fun shownAlert(message: String): AlertDialog =
    ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing && messageOf(it) == message }

fun openDrawerEntry(main: MainActivity, id: Int) {
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    idle()
}

/** The next activity that this one started of the given class, skipping others. */
fun nextStartedIntentFor(activity: Activity, started: Class<out Activity>): Intent =
    generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == started.name }

/** The add button's dialog: type the name, OK. Returns the intent that opened the new list. */
fun createListWithAddButton(main: MainActivity, name: String): Intent {
    main.findViewById<View>(R.id.fab).performClick()
    idle()
    answerNewListDialog(main, name)
    return nextStartedIntentFor(main, AddItemShoppingList::class.java)
}

/** The dialog that names a new list (from the add button or the "no list" row): type the name, OK. */
fun answerNewListDialog(main: MainActivity, name: String) {
    val dialog = shownAlert(main.getString(R.string.title_new))
    firstEditText(dialog.window!!.decorView)!!.setText(name)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

private fun firstEditText(view: View): EditText? = when (view) {
    is EditText -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
    else -> null
}

fun tapListRow(main: MainActivity, position: Int) {
    val lists = main.findViewById<ListView>(R.id.lvShoppingList)
    lists.performItemClick(lists.adapter.getView(position, null, lists), position, lists.adapter.getItemId(position))
    idle()
}
