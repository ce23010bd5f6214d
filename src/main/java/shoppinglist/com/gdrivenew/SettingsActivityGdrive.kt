/*
 * Lets the user create or open one document to hold the database copy. It stores the document's
 * uri in Prefs, asks for a lasting grant on it, and copies the database to or from it on demand.
 * Both pickers return through onActivityResult under one request code. showSyncFile turns the copy
 * buttons on only after a uri is stored. The copy tasks report back through the two SyncCheck
 * callbacks, which show toasts.
 */
package shoppinglist.com.gdrivenew

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.fahrtenbuch.carlogbook.backups.SyncCheck

import shoppinglist.com.backups.backups.DatabaseBackupSync
import shoppinglist.com.backups.backups.DatabaseRestoreSync
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.einkaufsliste.databinding.FragmentBackupSettingsBinding
import shoppinglist.utilskotlin.Prefs

/**
 * The sync backup screen: the user makes or picks one document (kept as the Prefs sync uri), then
 * writes the database to it or reads it back. Both copies report through SyncCheck.
 */
class SettingsActivityGdrive : AppCompatActivity(), SyncCheck {

    private lateinit var binding: FragmentBackupSettingsBinding
    private lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding and prefs must be set before showSyncFile runs, because it reads the stored uri
        // into the views.
        binding = DataBindingUtil.setContentView(this, R.layout.fragment_backup_settings)
        prefs = Prefs(this)
        showSyncFile()
        binding.syncCreateFile.setOnClickListener {
            val saveFile = Intent(Intent.ACTION_CREATE_DOCUMENT)
            saveFile.addCategory(Intent.CATEGORY_OPENABLE)
            // The new document is offered under the database file's own name, with the SQLite MIME
            // type.
            saveFile.type = "application/x-sqlite3"
            saveFile.putExtra(Intent.EXTRA_TITLE, getDatabasePath("LISTADECOMPRAS").name)
            startActivityForResult(saveFile, PICK_SYNC_FILE)
        }
        binding.syncChooseFile.setOnClickListener {
            val openFile = Intent(Intent.ACTION_OPEN_DOCUMENT)
            openFile.addCategory(Intent.CATEGORY_OPENABLE)
            // Any application type can be picked, so documents saved under other application MIME
            // types are offered too.
            openFile.type = "application/*"
            startActivityForResult(openFile, PICK_SYNC_FILE)
        }
        binding.syncBackupNow.setOnClickListener {
            // prefs.syncUri is read at click time, so the copy uses the document chosen most
            // recently; this button is enabled only while a uri is stored.
            DatabaseBackupSync(this, Uri.parse(prefs.syncUri), this).execute()
        }
        binding.syncRestoreNow.setOnClickListener {
            DatabaseRestoreSync(this, Uri.parse(prefs.syncUri), this).execute()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker, or a result without data, leaves the stored uri and the screen
        // unchanged.
        if (requestCode == PICK_SYNC_FILE && resultCode == Activity.RESULT_OK && uri != null) {
            prefs.syncUri = uri.toString()
            // Keeps the document usable after a restart; a provider without persistable grants
            // leaves the one-time grant, as in SettingFragment.
            try {
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (e: Exception) {
                Log.e("Sync", "persistable permission error is $e")
            }
            showSyncFile()
        }
    }

    /** The chosen document, and the copy buttons only once there is one. */
    private fun showSyncFile() {
        val syncUri = prefs.syncUri
        if (syncUri != null) {
            binding.syncFileText.text = Uri.parse(syncUri).lastPathSegment
        }
        // With no uri stored, both copy buttons stay disabled and the file text keeps the layout's
        // own value.
        binding.syncBackupNow.isEnabled = syncUri != null
        binding.syncRestoreNow.isEnabled = syncUri != null
    }

    override fun onSynckDone(syncvalue: Boolean?) {
        // A null result counts as a failure, because only true shows the success message.
        val message = if (syncvalue == true) R.string.backupsuccess else R.string.backuperror
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onSynckBackupRestoreDone(syncvalue: Boolean?) {
        val message = if (syncvalue == true) R.string.restoresuccess else R.string.restoreerror
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val PICK_SYNC_FILE = 9507
    }
}
