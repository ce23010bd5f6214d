/*
 * Shows the settings screen from an XML preference resource, attaches click handlers to the about,
 * rate, more-apps and backup entries, and keeps list summaries and the night mode in step with
 * shared-preference changes. Backup runs as a chain. The backup click checks write access, and
 * before API 30 it may first request permissions through the launcher, which sets writeperm.
 * showBackupDialog then opens a document picker for export or import. onActivityResult stores the
 * picked uri in Prefs, takes persistable access and starts DatabaseBackup or DatabaseRestoreSync.
 * The fragment passes itself as the SyncCheck, so a restore reports back through
 * onSynckBackupRestoreDone.
 */
package shoppinglist.com

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat

import com.fahrtenbuch.carlogbook.backups.SyncCheck

import es.dmoral.toasty.Toasty

import java.io.FileNotFoundException

import mehdi.sakout.aboutpage.AboutPage
import mehdi.sakout.aboutpage.Element

import shoppinglist.com.backups.DatabaseBackup
import shoppinglist.com.backups.backups.DatabaseRestoreSync
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.utils.Tools
import shoppinglist.utilskotlin.Permissions
import shoppinglist.utilskotlin.Prefs

class SettingFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener, SyncCheck {

    var dialog: AlertDialog? = null
    /**
     * Set twice during attach, once by onAttachToContext and once directly, both times to the same
     * context.
     */
    private var mContext: Context? = null
    private var listOrdenationAlphabeticalStyle: ListPreference? = null
    private var listOrdenationCheckedStyle: ListPreference? = null
    private var head_image: LinearLayout? = null
    var activate_daynight_pref: SwitchPreferenceCompat? = null
    var fontsize_pref: Preference? = null
    var ringtone_pref: Preference? = null
    var image_pref: Preference? = null
    var bitmap: Bitmap? = null
    var customimagebackground: Preference? = null
    var appshortcut_pref: Preference? = null
    var reset_image_pref: Preference? = null
    var picture: String? = null
    var rateapp: Preference? = null
    var moreapps: Preference? = null
    var pdf_papersize: Preference? = null
    var about: Preference? = null
    var backup_pref: Preference? = null
    var key_category: Preference? = null
    var catnames = ArrayList<String>()
    var cs: List<CharSequence> = ArrayList()
    var selecteditem: Long = 0
    var buypro_pref: Preference? = null
    var privacyinfo: Preference? = null
    var key_userpicture: Preference? = null
    private var audioactive = false
    var password_picturekey: Preference? = null
    lateinit var papersize: Array<String>
    var papersizeselected = 0
    /**
     * Export target from the create-document picker; showBackupDialog clears it before the picker
     * opens, and the result handler fills it from the returned intent.
     */
    var writebackupffile: Uri? = null
    /**
     * Import source from the open-document picker; cleared and refilled only on a successful
     * result.
     */
    var importbackupfile: Uri? = null
    /**
     * Both request codes differ from the ringtone code 5, so each result in onActivityResult
     * matches at most one of the ringtone, export and import branches.
     */
    private val RESTORE_IMPORT_REQUEST_CODE = 9506
    private val BACKUP_WRITE_REQUEST_CODE = 9505
    lateinit var categories: Array<String>
    private var prefs: Prefs? = null
    /**
     * Points at this fragment from onCreatePreferences on; the import branch reads it with !!, so
     * it must be set before an import result arrives.
     */
    private var syncCheck: SyncCheck? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
        mContext = context
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    /**
     * Every key looked up here must exist in R.xml.settings: about, rateapp, moreapps and
     * backup_pref are dereferenced with !! below, so a missing key throws while the screen is
     * built.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        listOrdenationCheckedStyle = findPreference<ListPreference>(
            getString(R.string.user_preference_ordenation_checked_list)
        )
        listOrdenationAlphabeticalStyle = findPreference<ListPreference>(
            getString(R.string.user_preference_ordenation_alphabetical_list)
        )
        activate_daynight_pref = findPreference("activate_daynight_pref")
        about = findPreference(getString(R.string.user_preference_about_app))
        rateapp = findPreference("rateit_pref")
        moreapps = findPreference("getmore_pref")
        backup_pref = findPreference("backup_pref")
        privacyinfo = findPreference("privacyinfo")
        prefs = Prefs(requireActivity())
        syncCheck = this
        val sharedPrefs = preferenceManager.sharedPreferences
        // Paired with the unregister call in onDetach, so change callbacks only arrive while the
        // fragment is attached.
        sharedPrefs?.registerOnSharedPreferenceChangeListener(this)
        // Builds an about view and returns true, which marks the click as handled so no default
        // preference action follows.
        about!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val aboutPage = Element()
            aboutPage.setTitle("Version 1.0")
            val about = AboutPage(activity)
                .isRTL(false)
                .setImage(R.drawable.launcherlogo)
                .addItem(aboutPage)
                .setDescription("A. Example\nSample Street 1\n 00000 Example City")
                .addGroup("Connect with us")
                .addEmail("contact@developer.example")
                .addPlayStore("shoppinglist.com.einkaufsliste")
                .create()
            // Replaces the hosting activity's whole layout with the about view, so the settings
            // list is no longer on screen.
            requireActivity().setContentView(about)
            true
        }
        rateapp!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            try {
                // The market: scheme is tried first; when no installed app handles it,
                // ActivityNotFoundException switches to the same listing opened over https.
                val marketUri = Uri.parse("market://details?id=" + requireActivity().packageName)
                val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                startActivity(marketIntent)
            } catch (exception: ActivityNotFoundException) {
                val marketUri = Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + requireActivity().packageName
                )
                val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                startActivity(marketIntent)
            }
            true
        }
        moreapps!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            try {
                // Same fallback pattern as the rate entry, but for a publisher search instead of
                // one app's listing.
                val marketUri = Uri.parse("market://search?q=pub:Example Developer")
                val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                startActivity(marketIntent)
            } catch (exception: ActivityNotFoundException) {
                val marketUri = Uri.parse("http://play.google.com/store/search?q=pub:Example Developer")
                val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                startActivity(marketIntent)
            }
            true
        }
        backup_pref!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // When Permissions.writePermissionoverR reports true, the dialog opens at once.
            // Otherwise only devices below API 30 check Permissions.PERMISSIONS, and API 30 and up
            // open the dialog directly, since the document pickers it uses need no storage
            // permission.
            if (Permissions.writePermissionoverR(requireActivity())) {
                Log.e("Shoppingz", " Permission is true because >= R")
                showBackupDialog()
            } else {
                if (Build.VERSION.SDK_INT < 30) {
                    //select permission to save to location,
                    if (!Permissions.hasPermissions(context, *Permissions.PERMISSIONS)) {
                        // Marks that this permission request came from the backup click, so the
                        // launcher callback opens the backup dialog only for this flow.
                        writeperm = true
                        requestMultiplePermissions.launch(Permissions.PERMISSIONS)
                    } else {
                        showBackupDialog()
                    }
                } else {
                    showBackupDialog()
                }
            }
            true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Tools.systemBarLolipop(activity)
    }

    /**
     * Every result passes through all the if blocks below, and each block tests its own request
     * code and result code, so ringtone, export and import results are handled independently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                // The picker reports a null uri when silence is chosen, so only a real ringtone
                // uri is passed on to Application.setRingtone.
                val uri = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                if (uri != null) {
                    Log.e("Ringtoneuri is", " $uri")
                    Application.setRingtone(uri.toString())
                }
            }
        }

        if (requestCode == BACKUP_WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            writebackupffile = null
            Log.e("Backup", " Activity result request")
            writebackupffile = data!!.data
            if (writebackupffile != null) {
                // The import branch stores its uri in the same syncUri, so whichever file was
                // picked last, export or import, is what Prefs keeps.
                prefs!!.syncUri = writebackupffile.toString()
                Log.e("Backup", "write uri is$writebackupffile")

                // persistables Permission
                try {
                    val contentResolver = requireActivity().contentResolver
                    // A persistable grant keeps access to the uri after restarts. A failure is
                    // only logged, so the backup still runs on the temporary grant that came with
                    // the picker result.
                    contentResolver.takePersistableUriPermission(
                        writebackupffile!!,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                } catch (e: Exception) {
                    Log.e("Backup", "write persistable error is $e")
                }
                try {
                    // Any exception thrown while starting the backup task is printed and not
                    // rethrown, so the settings screen stays open.
                    DatabaseBackup(requireActivity(), writebackupffile!!).execute()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        // ACTION_CREATE_DOCUMENT can leave an empty document behind when the flow is not
        // confirmed, so that document is deleted here. A cancelled picker hands back no uri and
        // writebackupffile was cleared when it opened, so no saved backup is deleted: the null
        // surfaces as the NullPointerException from !! and is caught with the other cases.
        if (requestCode == BACKUP_WRITE_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            //delete the empty file
            try {
                val contentResolver = requireActivity().contentResolver
                DocumentsContract.deleteDocument(contentResolver, writebackupffile!!)
            } catch (fe: FileNotFoundException) {
                fe.printStackTrace()
                Log.e("Document", " Backup canceled and delete not found")
            } catch (fe: UnsupportedOperationException) {
                fe.printStackTrace()
                Log.e("Document", " Backup canceled and delete not found")
            } catch (fe: NullPointerException) {
                fe.printStackTrace()
                Log.e("Document", " Backup canceled and delete not found")
            }
        }
        if (requestCode == RESTORE_IMPORT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            importbackupfile = null
            Log.e("Backup", " Activity result request")
            importbackupfile = data!!.data
            if (importbackupfile != null) {
                // Overwrites the uri a previous export may have stored; for example, exporting to
                // A and then importing B leaves syncUri pointing at B.
                prefs!!.syncUri = importbackupfile.toString()
                Log.e("Backup", "import uri is$importbackupfile")

                // persistables Permission
                try {
                    // Asks for read and write persistence even though the import only needs to
                    // read; errors are logged and the restore still starts.
                    val contentResolver = requireActivity().contentResolver
                    contentResolver.takePersistableUriPermission(
                        importbackupfile!!,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                } catch (e: Exception) {
                    Log.e("Backup", "import persistable error is $e")
                }
                try {
                    // syncCheck is this fragment, so onSynckBackupRestoreDone reports whether the
                    // import succeeded.
                    DatabaseRestoreSync(requireActivity(), importbackupfile!!, syncCheck!!).execute()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        // Opening a document creates nothing, so unlike the export cancel there is no empty file
        // to remove here; the cancel is only logged.
        if (requestCode == RESTORE_IMPORT_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            Log.e("Document", " Backup import canceled and delete not found")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Unregisters before super.onDetach so that no change callback reaches a fragment whose
     * preferences and activity are going away.
     */
    override fun onDetach() {
        val sharedPrefs = preferenceManager.sharedPreferences
        sharedPrefs?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDetach()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Refreshes the changed preference's summary first, then applies night-mode rules for the
        // day/night switch key only.
        updatePreference(key!!)
        if (key == "activate_daynight_pref") {
            // Checked forces dark mode. Unchecked means light mode on API 28 and below, and
            // follow-system on API 29 and up, where a system-wide dark setting exists. For
            // example, unchecking on API 30 yields MODE_NIGHT_FOLLOW_SYSTEM.
            if (activate_daynight_pref!!.isChecked()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                if (Build.VERSION.SDK_INT <= 28) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                } else {
                    AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    )
                }
            }
        }
    }

    private fun updatePreference(key: String) {
        // An unknown key gives null and fails the type check; for list preferences the summary
        // becomes entry, the display label of the stored value rather than the value itself.
        val preference = findPreference<Preference>(key)
        if (preference is ListPreference) {
            preference.setSummary(preference.entry)
        }
    }

    /**
     * Raised by the backup click before launching the permission request; cleared only when the
     * request succeeds, so it stays true after a denial.
     */
    private var writeperm = false

    /**
     * Registered as a property initializer, so the launcher exists during construction, which the
     * Activity Result API requires before the fragment is started.
     */
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            // Only the result of the last requested permission decides
            var granted = false
            // Each pass overwrites granted. For example, if the map yields WRITE=true and then
            // READ=false, granted ends false and no dialog opens.
            for ((key, value) in permissions) {
                Log.e("DEBUG", "$key = $value")
                granted = value
            }
            if (writeperm && granted) {
                writeperm = false
                showBackupDialog()
            }
        }

    /**
     * Decodes the image in two passes: the first reads only its dimensions, and the second decodes
     * pixels with a power-of-two inSampleSize. The stream is opened once for each pass, and a null
     * uri throws at the !!.
     */
    private fun decodeUri(selectedImage: Uri?): Bitmap? {
        // Decode image size
        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        BitmapFactory.decodeStream(
            requireActivity().getContentResolver().openInputStream(selectedImage!!), null, o
        )

        // The new size we want to scale to
        val REQUIRED_SIZE = 800

        // Find the correct scale value. It should be the power of 2.
        var width_tmp = o.outWidth
        var height_tmp = o.outHeight
        var scale = 1
        while (true) {
            // Stops as soon as either halved side would fall below 800, so the smaller side
            // decides. For example, 4000x3000 halves once to 2000x1500, then stops because 1500/2
            // = 750 is below 800: scale 2.
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break
            }
            width_tmp /= 2
            height_tmp /= 2
            scale *= 2
        }

        // Decode with inSampleSize
        val o2 = BitmapFactory.Options()
        o2.inSampleSize = scale
        return BitmapFactory.decodeStream(
            requireActivity().contentResolver.openInputStream(selectedImage), null, o2
        )
    }

    /**
     * Receives results only from requestPermissions calls made with these codes; results from the
     * requestMultiplePermissions launcher go to its own callback. Only the first grant result is
     * inspected.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_SMS -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission", "granted")
            }
            // An empty grantResults array, as with an interrupted request, falls to the else
            // branch and is logged as denied. After a grant, the OK button both dismisses the
            // dialog and opens the backup choices.
            PERMISSION_ACTIVATE_BACKUP -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission", "Granted")
                AlertDialog.Builder(requireActivity())
                    .setMessage(getString(R.string.restart_app))
                    .setTitle(getString(R.string.restart_information))
                    .setIcon(R.drawable.toolbaricon)
                    .setPositiveButton(resources.getString(android.R.string.ok)
                    ) { dd, whichButton ->
                        dd.dismiss()
                        showBackupDialog()
                    }.create()
                    .show()
            } else {
                Log.e("Permission", "Denied")
            }
        }
    }

    /**
     * Writes each flag back with its current value, defaulting to true. A stored false stays
     * false, and a missing key is saved as true. apply() commits in the background.
     */
    private fun getFistPrefs() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val editor = prefs.edit()
        editor.putBoolean(
            getString(R.string.user_preference_show_check_box),
            prefs.getBoolean(getString(R.string.user_preference_show_check_box), true)
        )
        editor.putBoolean(
            getString(R.string.user_preference_show_quantity),
            prefs.getBoolean(getString(R.string.user_preference_show_quantity), true)
        )
        editor.putBoolean(
            getString(R.string.user_preference_show_unit_value),
            prefs.getBoolean(getString(R.string.user_preference_show_unit_value), true)
        )
        editor.apply()
    }

    private fun setSummaries() {
        // Each summary reads as the default_option text, a space, then the current entry label of
        // the list.
        listOrdenationAlphabeticalStyle!!.summary = (getString(R.string.default_option) + " " + listOrdenationAlphabeticalStyle!!.entry)
        listOrdenationCheckedStyle!!.summary = (getString(R.string.default_option) + " "
                + listOrdenationCheckedStyle!!.entry)
    }

    /**
     * Item indices follow the order of R.array.sync_options_arr: 0 starts the export, 1 starts the
     * import, and any other index does nothing.
     */
    fun showBackupDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(resources.getString(R.string.backupoption))
            .setItems(R.array.sync_options_arr) { dialog, which ->
                when (which) {
                    0 -> {
                        // getDatabasePath only builds a path, so name yields the database file
                        // name as the suggested title even if no file exists yet.
                        val name = requireActivity().getDatabasePath("LISTADECOMPRAS")
                        val filename = name.name
                        val saveFile = Intent(Intent.ACTION_CREATE_DOCUMENT)
                        // Filter to only show results that can be "opened", such as a
                        // file (as opposed to a list of contacts or timezones)
                        saveFile.addCategory(Intent.CATEGORY_OPENABLE)
                        // Create a file with the requested MIME type.
                        saveFile.type = "application/x-sqlite3"
                        saveFile.putExtra(
                            Intent.EXTRA_TITLE,
                            filename
                        )
                        // No earlier pick may stay here while the picker is open: a cancel deletes it.
                        writebackupffile = null
                        // Results return through onActivityResult under BACKUP_WRITE_REQUEST_CODE,
                        // where both the confirmed and the cancelled outcomes are handled.
                        startActivityForResult(saveFile, BACKUP_WRITE_REQUEST_CODE)
                        Log.e("Shoppinglist", " Save backup clicked")
                    }
                    1 -> {
                        val importintent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        // Filter to only show results that can be "opened", such as a
                        // file (as opposed to a list of contacts or timezones)
                        importintent.addCategory(Intent.CATEGORY_OPENABLE)
                        importintent.type = "application/*"
                        startActivityForResult(importintent, RESTORE_IMPORT_REQUEST_CODE)
                    }
                }
            }
            .create()
            .show()
    }

    protected fun onAttachToContext(context: Context) {
        mContext = context
    }

    /**
     * Only restore completion is acted on in this fragment; this sync callback ignores its value.
     */
    override fun onSynckDone(syncvalue: Boolean?) {}
    override fun onSynckBackupRestoreDone(syncvalue: Boolean?) {
        // Both false and null count as failure, so only an explicit true shows the success toast.
        if (syncvalue != true) {
            Toasty.info(requireActivity(), getString(R.string.restoreerror), Toast.LENGTH_SHORT).show()
            return
        }
        Toasty.success(
            requireActivity(),
            " The import of the database was sucessful !",
            Toast.LENGTH_SHORT
        ).show()
        Log.e("Carlogbook", " Database import is done")
    }

    private fun updatePreferences() {}

    companion object {
        private const val RESULT_LOAD_IMAGE = 1
        private const val RESULT_LOAD_USER_IMAGE = 12
        private const val RESULT_LOAD_PASSWORD_IMAGE = 11
        private const val REQUEST_SMS = 11
        /**
         * Held in the companion, so a single value is shared by every instance of this fragment.
         */
        var avatarURI: Uri? = null
        var SHOW_DIALOG = "show_dialog"
        /**
         * Any requestPermissions call routed to this fragment with code 29 ends in the restart
         * dialog branch of onRequestPermissionsResult.
         */
        const val PERMISSION_ACTIVATE_BACKUP = 29
        const val PERMISSION_OPEN_EXPORT_ACTIVITY = 35
        const val PERMISSION_PRINT_FILE = 42
        private const val PRODUCT_ID_BOUGHT = "item_1_bought"
    }



}
