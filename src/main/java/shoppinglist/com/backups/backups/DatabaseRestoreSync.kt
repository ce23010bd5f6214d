/*
 * Restores the LISTADECOMPRAS database from a chosen document, with the same size check and
 * side-file swap as DatabaseRestore, but with no dialog or toast. The outcome goes to
 * SyncCheck.onSynckBackupRestoreDone. On success, users who have not purchased lose one reward
 * coin, floored at zero, before the listener is called.
 */
package shoppinglist.com.backups.backups

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import android.text.format.Formatter
import android.util.Log

import com.fahrtenbuch.carlogbook.backups.SyncCheck

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import shoppinglist.utilskotlin.MediaStoreQueries
import shoppinglist.utilskotlin.Prefs

class DatabaseRestoreSync(private val xContext: Context, private val backupuri: Uri, private val listener: SyncCheck) : AsyncTask<String, Int, Boolean>() {

    internal var result: Boolean? = false
    private var prefs: Prefs = Prefs(xContext)


    override fun doInBackground(vararg params: String): Boolean? {
        // As an expression, the try yields 0L when getSize throws, including for a null size under
        // !!, so the check below rejects that case.
        val parsedFileSize = try {
            MediaStoreQueries.getSize(xContext, backupuri)!!.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }

        // Zero means the size was unknown or the document is empty, and both return false without
        // touching the database.
        if (parsedFileSize != 0L) {

            val megaBytes = Formatter.formatShortFileSize(xContext, parsedFileSize)
            Log.e("Notesapp", " megabytes is $megaBytes")
            try {
                val previousDatabase:File = xContext.getDatabasePath("LISTADECOMPRAS")
                // The source is opened and copied into a side file first, so a document that can't
                // be opened or read leaves the existing database as it was.
                val pfd: ParcelFileDescriptor = xContext.contentResolver.openFileDescriptor(backupuri, "r")!!
                val fd: FileDescriptor = pfd.fileDescriptor
                val inputStream = FileInputStream(fd)
                // The side file sits next to the database, for example
                // databases/LISTADECOMPRAS-restore.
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

                // The delete and create results are only logged. A failure in either still goes on
                // to the rename.
                if (previousDatabase.exists()) {
                    if (previousDatabase.delete()) {
                        Log.e("Carlogbook", " Database import deleted")
                    }
                }

                if (previousDatabase.createNewFile()) {
                    Log.e("Carlogbook", " Database new file created for import")
                }

                // Only the complete copy replaces the database file.
                result = restoredDatabase.renameTo(previousDatabase)
            }catch (e: IOException){
                result = false
                e.printStackTrace()
            }catch (e:RuntimeException){
                result = false
                e.printStackTrace()
            }

            // The result is false after any caught exception, and otherwise it is the outcome of
            // renameTo.
            return result
        }else {
            Log.e("Notesapp", " filesize is null ")
            return false
        }
    }

    override fun onPreExecute() {

    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // Every return path in doInBackground gives a non-null value, so the !! is satisfied.
        if (result!!) {
            // The coin count only drops for users who have not purchased, so 1 becomes 0 and 0
            // stays 0.
            if (!prefs.isPurchased) {
                if (prefs.rewardCoins > 0) {
                    prefs.rewardCoins = prefs.rewardCoins - 1
                }else {
                    prefs.rewardCoins = 0
                }
            }

            // The listener is called only after the coin change, so it sees the updated count if
            // it reads Prefs.
            listener.onSynckBackupRestoreDone(true)
        } else {
            listener.onSynckBackupRestoreDone(false)
        }





    }

    protected fun onProgressUpdate() {}
}
