/*
 * Runs the same database-to-document copy as DatabaseBackup, but with no dialog or toast, and
 * hands the outcome to a SyncCheck listener. After copying, it truncates the target to the
 * database's size. onPostExecute always asks the content resolver to refresh the Uri with a
 * last_modified timestamp, whether the copy worked or not, and then calls onSynckDone with the
 * result.
 */
package shoppinglist.com.backups.backups

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log

import com.fahrtenbuch.carlogbook.backups.SyncCheck

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream

class DatabaseBackupSync(private val xContext: Context, private val backupuri: Uri, private val listener: SyncCheck) : AsyncTask<String, Int, Boolean>() {

    internal var result: Boolean? = false


    override fun doInBackground(vararg params: String): Boolean? {
        try {
            val pfd: ParcelFileDescriptor = xContext.contentResolver.openFileDescriptor(backupuri, "w")!!
            val fd: FileDescriptor = pfd.fileDescriptor
            val out = FileOutputStream(fd)
            val currentDBPath:File = xContext.getDatabasePath("LISTADECOMPRAS")
            val inputStream = FileInputStream(currentDBPath)
            val buf:ByteArray = ByteArray(8192)
            var len = 0
            // Reads 8192 bytes at a time until read returns -1 at the end of the database file.
            while(true) {
                len = inputStream.read(buf)
                if(len > 0) {
                    out.write(buf, 0, len)
                } else {
                    break
                }
            }
            // Drop leftover bytes when the target was larger than the database
            out.channel.truncate(inputStream.channel.size())

            out.flush()
            out.close()
            inputStream.close()
            pfd.close()
            result = true
        }catch (e: Exception){
            Log.e("Carlogbook", " Database sync failed $e")
            result = false
            e.printStackTrace()
        }

        return result
    }

    override fun onPreExecute() {

    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        Log.e("Carlogbook", " Database sync onpostexecute received")
        val refreshExtras = Bundle()
        // The extras carry the current time in milliseconds under last_modified for the provider's
        // refresh.
        refreshExtras.putLong("last_modified", System.currentTimeMillis())

        // ContentResolver.refresh(Uri, Bundle, CancellationSignal) exists only from API 26, so
        // older devices skip the refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // refresh returns true only when the provider handles it. The outcome is only logged
            // and does not change what the listener receives.
            if (xContext.contentResolver.refresh(backupuri, refreshExtras, null)){
                Log.e("Carlogbook", " Uri updated")
            }
        }

        if (result!!) {
            listener.onSynckDone(true)
        } else {
            listener.onSynckDone(false)
        }

    }

    protected fun onProgressUpdate() {}
}
