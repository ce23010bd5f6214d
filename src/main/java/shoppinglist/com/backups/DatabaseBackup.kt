/*
 * Copies the app's LISTADECOMPRAS database file byte for byte into a document the user chose,
 * which is named by a content Uri, and runs as an AsyncTask. onPreExecute shows an indeterminate
 * progress dialog. doInBackground copies the file on a worker thread and returns true or false.
 * onPostExecute then closes the dialog, shows a success or error toast, and on success takes one
 * reward coin from users who have not purchased. The result field carries the outcome from the
 * catch blocks to the return.
 */
package shoppinglist.com.backups

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import android.widget.Toast

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

class DatabaseBackup(private val xContext: Context, private val backupuri: Uri) : AsyncTask<String, Int, Boolean>() {

    /**
     * Starts as false and becomes true only after the copy and every close have finished.
     */
    internal var result: Boolean? = false
    internal var mProgressDialog: ProgressDialog? = ProgressDialog(xContext)
    private var  prefs:Prefs = Prefs(xContext)


    override fun doInBackground(vararg params: String): Boolean? {
        try {
            // A null descriptor from the resolver (NullPointerException) or a refused document
            // (SecurityException) throws here, and the catch below turns it into a failed backup.
            val pfd: ParcelFileDescriptor = xContext.contentResolver.openFileDescriptor(backupuri, "w")!!
            val fd: FileDescriptor = pfd.fileDescriptor
            val out = FileOutputStream(fd)
            val currentDBPath:File = xContext.getDatabasePath("LISTADECOMPRAS")
            val inputStream = FileInputStream(currentDBPath)
            // An 8192-byte buffer copies a 20,000-byte database in three writes of 8192, 8192 and
            // 3616 bytes. The next read returns -1 and ends the loop.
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
            // The stream is flushed and closed before pfd, so the bytes reach the descriptor while
            // it is still open.
            out.flush()
            out.close()

            inputStream.close()
            pfd.close()
            // An IOException from any of the closes above skips this line, so the backup is
            // reported as failed.
            result = true
        }catch (e: IOException){
            result = false
            e.printStackTrace()
        }catch (e:RuntimeException){
            result = false
            e.printStackTrace()
        }

        return result
    }

    override fun onPreExecute() {

        mProgressDialog!!.setMessage("Exporting Database")
        mProgressDialog!!.isIndeterminate = true
        // Cancelling only hides the dialog. No cancel listener is set, so the copy keeps running.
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
        // Every path through doInBackground returns a non-null value, so the !! does not throw
        // here.
        if (result!!) {

            Toasty.info(xContext, xContext.resources.getString(R.string.backupsuccess), Toast.LENGTH_LONG).show()
            // Purchased users are never charged. For others, 3 coins become 2, and 0 stays 0, so
            // the count never goes negative.
            if (!prefs.isPurchased) {
                if (prefs.rewardCoins > 0) {
                    prefs.rewardCoins = prefs.rewardCoins - 1
                }else {
                    prefs.rewardCoins = 0
                }
            }
        } else {
            Toasty.info(xContext, xContext.resources.getString(R.string.backuperror), Toast.LENGTH_LONG).show()
        }

    }

    protected fun onProgressUpdate() {}
}
