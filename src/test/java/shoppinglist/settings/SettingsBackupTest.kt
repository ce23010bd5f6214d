/*
 * Covers the settings screen and the two ways of copying the database, from settings and from the
 * sync screen. Activities start through launch or startMain, which record their controllers in
 * started so destroyActivities can end them in reverse order after each test. AsyncTasks run their
 * background work inline, so a backup or import has finished once idle has run its posted result.
 * No picker is shown: a test takes the intent an activity started for a result and hands back a
 * document uri through answerPicker. It then compares file bytes, toasts and the lists read back
 * through ShoppingListDAO.
 */
package shoppinglist.settings

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import shoppinglist.com.Application
import shoppinglist.com.SetPreferenceActivity
import shoppinglist.com.SettingFragment
import shoppinglist.com.bean.ShoppingList
import shoppinglist.com.checklist.AddItemShoppingList
import shoppinglist.com.checklist.MainActivity
import shoppinglist.com.dao.ShoppingListDAO
import shoppinglist.com.dao.ShoppingListItemsDAO
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.gdrivenew.SettingsActivityGdrive
import shoppinglist.idle
import shoppinglist.models.ShoppingListItems
import shoppinglist.nextStartedIntentFor
import shoppinglist.openDrawerEntry
import shoppinglist.startMainScreen
import shoppinglist.utilskotlin.Prefs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsBackupTest {

    /**
     * The app's Application, used both to store data and to rerun its onCreate.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Every controller started in a test, in start order.
     */
    private val started = ArrayList<ActivityController<*>>()

    @Before
    fun runAsyncTasksInPlace() {
        // the backup and restore AsyncTasks run their doInBackground inside execute(); their
        // onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Tears down in reverse start order; runCatching ignores a failure of one controller so the
     * rest still close.
     */
    @After
    fun destroyActivities() {
        // AppCompat keeps live activities in a static list that outlives the test, and the
        // day/night switch recreates every activity on it
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * The controller is recorded before setup, so an activity whose setup throws is still torn
     * down.
     */
    private fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).also { started.add(it) }.setup().get()

    @Test
    fun settingsOpenFromDrawerAndMenuAndTheOrderingReordersTheItems() {
        // Settings open from both the drawer entry and the menu item; only the drawer's intent is
        // used to launch them.
        val main = startMain()
        openDrawerEntry(main, R.id.nav_settings)
        val fromDrawer = nextStartedIntentFor(main, SetPreferenceActivity::class.java)
        shadowOf(main).clickMenuItem(R.id.action_settings)
        nextStartedIntentFor(main, SetPreferenceActivity::class.java)

        // Items go straight into a new list, in an order that differs from both sorts.
        val list = ShoppingListDAO.insert(context, ShoppingList(context))
        for (description in listOf("Milk", "apple", "Bread")) {
            val item = ShoppingListItems()
            item.shoppinglistid = list.id
            item.description = description
            ShoppingListItemsDAO.insert(context, item)
        }
        // The default sort is A to Z ignoring case, so lower-case apple comes first.
        assertEquals(listOf("apple", "Bread", "Milk"), itemsShown(list.id))

        val settings = launch(SetPreferenceActivity::class.java, fromDrawer)
        val fragment = settingFragment(settings)
        val ordering = fragment.findPreference<ListPreference>(
            settings.getString(R.string.user_preference_ordenation_alphabetical_list))!!
        assertEquals("asc", ordering.value)
        clickPreference(ordering)
        // the list dialog: "Z to A"
        val choices = latestDialog().listView
        // Row 1 of the list dialog is the descending choice.
        choices.performItemClick(choices, 1, 1)
        idle()
        // The choice is stored, read back through Application, and the summary follows it.
        assertEquals("desc", Application.getItemListAlphabeticalOrdenation())
        assertEquals("Z to A", ordering.summary.toString())
        // A new item screen reads the stored order when it starts, giving Z to A.
        assertEquals(listOf("Milk", "Bread", "apple"), itemsShown(list.id))
    }

    @Test
    fun backupToAChosenDocumentHoldsTheDatabaseACancelledSecondSaveKeepsItAndImportingItBringsTheListsBack() {
        storeTwoLists()
        val settings = launch(SetPreferenceActivity::class.java)
        // The document starts empty, so any bytes in it afterwards come only from the backup.
        val document = File(context.cacheDir, "backup.sqlite").apply { writeBytes(ByteArray(0)) }

        // Choice 0 of the backup dialog saves, choice 1 imports.
        chooseInBackupDialog(settings, 0)
        val save = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.action)
        // The suggested file name is the database's name.
        assertEquals("LISTADECOMPRAS", save.getStringExtra(Intent.EXTRA_TITLE))
        answerPicker(settings, save, Uri.fromFile(document))
        assertEquals(context.getString(R.string.backupsuccess), ShadowToast.getTextOfLatestToast())
        // The backup is a byte copy of the database file.
        assertArrayEquals(context.getDatabasePath("LISTADECOMPRAS").readBytes(), document.readBytes())

        // a second save, its picker cancelled: the first backup stays
        chooseInBackupDialog(settings, 0)
        // The second save's picker returns RESULT_CANCELED with no data; the document must keep
        // the first backup, which the import below relies on.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()

        // Emptying the lists first shows that the import really brings them back.
        ShoppingListDAO.deleteAll(context)
        assertEquals(0, ShoppingListDAO.listAll(context, 0).use { it.count })

        chooseInBackupDialog(settings, 1)
        val open = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
        answerPicker(settings, open, Uri.fromFile(document))
        // Success of the import is reported with a fixed text, not a string resource.
        assertEquals(" The import of the database was sucessful !", ShadowToast.getTextOfLatestToast())
        // listAll gives Butcher before Market, although Market was stored first.
        assertEquals(listOf("Butcher", "Market"), listNames())

        val main = startMain()
        // A main screen started afterwards shows both imported lists.
        assertEquals(2, main.findViewById<ListView>(R.id.lvShoppingList).adapter.count)
    }

    @Test
    fun anEmptyOrUnopenableDocumentIsRefusedAndTheListsStay() {
        storeTwoLists()
        val settings = launch(SetPreferenceActivity::class.java)
        val empty = File(context.cacheDir, "empty.sqlite").apply { writeBytes(ByteArray(0)) }

        chooseInBackupDialog(settings, 1)
        // An empty document is refused, and the stored lists stay as they were.
        answerPicker(settings, shadowOf(settings).nextStartedActivityForResult.intent, Uri.fromFile(empty))

        assertEquals(context.getString(R.string.restoreerror), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Butcher", "Market"), listNames())

        // a document with a size whose grant was revoked: opening it throws
        ShadowToast.reset()
        // The toasts were reset above, so the next check can only pass on a toast from this
        // import; the provider answers for any uri under its authority.
        Robolectric.setupContentProvider(RevokedDocumentProvider::class.java, "revoked.documents")
        chooseInBackupDialog(settings, 1)
        // Its query reports a non-zero size, so the document does not look empty and the import
        // must fail when it opens the file.
        answerPicker(settings, shadowOf(settings).nextStartedActivityForResult.intent,
            Uri.parse("content://revoked.documents/backup.sqlite"))

        assertEquals(context.getString(R.string.restoreerror), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Butcher", "Market"), listNames())
    }

    /**
     * Reports a size for any uri but refuses to open any file, throwing SecurityException; each
     * write call does nothing.
     */
    class RevokedDocumentProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * A one-row cursor holding only the SIZE column, whatever projection or selection is asked
         * for.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(OpenableColumns.SIZE)).apply { addRow(arrayOf(24576L)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw SecurityException("No permission for $uri")
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun theSyncScreenFromTheDrawerWritesItsFileAndReadsItBack() {
        storeTwoLists()
        val main = startMain()
        openDrawerEntry(main, R.id.nav_backup)
        // The sync screen is launched from the intent that the drawer entry started.
        val sync = launch(SettingsActivityGdrive::class.java, nextStartedIntentFor(main, SettingsActivityGdrive::class.java))
        val backupNow = sync.findViewById<TextView>(R.id.sync_backup_now)
        val restoreNow = sync.findViewById<TextView>(R.id.sync_restore_now)
        // Backing up now stays disabled until a sync file has been chosen.
        assertFalse(backupNow.isEnabled)

        val document = File(context.cacheDir, "sync.sqlite").apply { writeBytes(ByteArray(0)) }
        sync.findViewById<TextView>(R.id.sync_create_file).performClick()
        val create = shadowOf(sync).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        answerPicker(sync, create, Uri.fromFile(document))
        // The chosen uri is stored as a string in Prefs, and that enables the backup.
        assertEquals(Uri.fromFile(document).toString(), Prefs(context).syncUri)
        assertTrue(backupNow.isEnabled)

        backupNow.performClick()
        idle()
        assertEquals(context.getString(R.string.backupsuccess), ShadowToast.getTextOfLatestToast())
        // As in settings, the sync file becomes a byte copy of the database.
        assertArrayEquals(context.getDatabasePath("LISTADECOMPRAS").readBytes(), document.readBytes())

        // The restore below must bring back the two lists stored before.
        ShoppingListDAO.deleteAll(context)
        restoreNow.performClick()
        idle()
        assertEquals(context.getString(R.string.restoresuccess), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Butcher", "Market"), listNames())
    }

    @Test
    fun theDayNightSwitchHoldsAfterARestart() {
        val settings = launch(SetPreferenceActivity::class.java)
        val dayNight = settingFragment(settings).findPreference<SwitchPreferenceCompat>("activate_daynight_pref")!!
        // Night mode is off by default.
        assertFalse(dayNight.isChecked)
        clickPreference(dayNight)
        // Turning it on sets the process-wide default night mode at once.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // a new process starts with the default mode and runs Application.onCreate again
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (context as Application).onCreate()
        // Application.onCreate restores night mode from the stored switch.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val reopened = launch(SetPreferenceActivity::class.java)
        // An activity launched after the restart really gets the night configuration.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
            reopened.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    /**
     * Also recorded in started, so the main screen is destroyed after the test.
     */
    private fun startMain(): MainActivity = startMainScreen().also { started.add(it) }.get()

    /**
     * The settings fragment sits in the activity's content view; the cast fails if another
     * fragment is there.
     */
    private fun settingFragment(settings: SetPreferenceActivity): SettingFragment =
        settings.supportFragmentManager.findFragmentById(android.R.id.content) as SettingFragment

    private fun clickPreference(preference: Preference) {
        // idle lets the dialog or change that the click causes run before the caller checks it.
        preference.performClick()
        idle()
    }

    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun chooseInBackupDialog(settings: SetPreferenceActivity, which: Int) {
        clickPreference(settingFragment(settings).findPreference("backup_pref")!!)
        // The backup preference opens a list dialog whose rows pick the action.
        val options = latestDialog().listView
        options.performItemClick(options, which, which.toLong())
        idle()
    }

    /** What the system's document picker hands back: the chosen document's uri. */
    private fun answerPicker(activity: Activity, picker: Intent, uri: Uri) {
        // The result goes to the activity that started the picker, as RESULT_OK with the uri as
        // data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    private fun storeTwoLists() {
        // Market is stored first, Butcher second.
        for (name in listOf("Market", "Butcher")) {
            val list = ShoppingList(context)
            list.setName(context, name)
            ShoppingListDAO.insert(context, list)
        }
    }

    private fun listNames(): List<String> {
        return ShoppingListDAO.listAll(context, 0).use { cursor ->
            generateSequence { if (cursor.moveToNext()) ShoppingListDAO.fromCursor(context, cursor).name else null }.toList()
        }
    }

    private fun itemsShown(listId: Int): List<String> {
        val intent = Intent(context, AddItemShoppingList::class.java)
            .putExtra(context.getString(R.string.id_shopping_list), listId)
        val items = launch(AddItemShoppingList::class.java, intent)
            .findViewById<ListView>(R.id.lvItemShoppingList)
        // Each call launches a fresh item screen, so it shows the order in effect at its start;
        // the adapter's items must be ShoppingListItems.
        return (0 until items.adapter.count).map { (items.adapter.getItem(it) as ShoppingListItems).description }
    }
}
