/*
 * Replaces the app's LISTADECOMPRAS database with a document the user chose. doInBackground first
 * asks MediaStoreQueries.getSize for the document's size. If the size is zero or the lookup fails,
 * it returns false and touches no files. Otherwise it copies the document into a side file named
 * with a "-restore" suffix beside the database, deletes the database, creates an empty file in its
 * place and renames the side file over it. The success of the rename becomes the result. Around
 * this, a progress dialog and a toast frame the work, as in DatabaseBackup.
 */
package shoppinglist.com.backups.backups

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import android.text.format.Formatter
import android.util.Log
import android.widget.Toast

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.MediaStoreQueries

class DatabaseRestore(private val xContext: Context, private val backupuri: Uri) : AsyncTask<String, Int, Boolean>() {

    internal var result: Boolean? = false
    internal var mProgressDialog: ProgressDialog? = ProgressDialog(xContext)


    override fun doInBackground(vararg params: String): Boolean? {
        // This stays 0 when getSize throws or returns null, because of the !!, so those cases fall
        // into the false branch below.
        var parsedFileSize:Long = 0
        try {
            parsedFileSize = MediaStoreQueries.getSize(xContext, backupuri)!!.toLong()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A size of zero counts as no usable file, so an empty document is never restored.
        if (parsedFileSize != 0L) {

            // The formatted size is used only for the log line.
            val megaBytes = Formatter.formatShortFileSize(xContext, parsedFileSize)
            Log.e("Carlogbook", " megabytes is $megaBytes")
            try {
                val previousDatabase:File = xContext.getDatabasePath("LISTADECOMPRAS")
                // The source is opened and copied into a side file first, so a failure below
                // returns false and leaves the old database as it was.
                val pfd: ParcelFileDescriptor = xContext.contentResolver.openFileDescriptor(backupuri, "r")!!
                val fd: FileDescriptor = pfd.fileDescriptor

                val inputStream = FileInputStream(fd)
                // For a database at databases/LISTADECOMPRAS, the side file is
                // databases/LISTADECOMPRAS-restore in the same directory.
                val restoredDatabase = File(previousDatabase.path + "-restore")
                val out = FileOutputStream(restoredDatabase)
                val buf:ByteArray = ByteArray(8192)
                var len = 0
                while(true) {
                    len = inputStream.read(buf)
                    if(len > 0) {
                        out.write(buf, 0, len)
                    } else {
                        break
                    }
                }
                out.flush()
                out.close()

                inputStream.close()
                pfd.close()

                // The delete and create results are only logged. renameTo below replaces the file
                // either way, and only with the complete copy.
                if (previousDatabase.exists()) {
                    if (previousDatabase.delete()) {
                        Log.e("Carlogbook", " Database import deleted")
                    }
                }

                // createNewFile returns false when the file still exists, for example after a
                // failed delete, and that case is only logged.
                if (previousDatabase.createNewFile()) {
                    Log.e("Carlogbook", " Database new file created for import")
                }

                result = restoredDatabase.renameTo(previousDatabase)
            }catch (e: IOException){
                result = false
                e.printStackTrace()
            }catch (e:RuntimeException){
                result = false
                e.printStackTrace()
            }

            // The result is false if an exception was caught, and otherwise it is whatever
            // renameTo returned.
            return result
        }else {
            Log.e("Notesapp", " filesize is null ")
            return false
        }
    }

    override fun onPreExecute() {

        mProgressDialog!!.setMessage("Importing Database")
        mProgressDialog!!.isIndeterminate = true
        mProgressDialog!!.setCancelable(true)
        mProgressDialog!!.show()

    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
        // Both branches of doInBackground return a non-null value, so result!! holds.
        if (result!!) {
            Toasty.info(xContext, xContext.resources.getString(R.string.restoresuccess), Toast.LENGTH_LONG).show()
        } else {
            Toasty.info(xContext, xContext.resources.getString(R.string.restoreerror), Toast.LENGTH_LONG).show()
        }

    }

    protected fun onProgressUpdate() {}
}
