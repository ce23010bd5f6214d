package shoppinglist.utilskotlin

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

object MediaStoreQueries {
    /**
     * The size in bytes of the document at uri: the provider's OpenableColumns.SIZE, or the stat
     * size of its file descriptor where the query gives none (file uris, providers without the
     * column). Throws FileNotFoundException when the document cannot be opened.
     */
    fun getSize(context: Context, uri: Uri): Long? {
        var size: Long? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (column >= 0 && cursor.moveToFirst() && !cursor.isNull(column)) {
                size = cursor.getLong(column)
            }
        }
        if (size == null) {
            context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                size = pfd.statSize
            }
        }
        return size
    }
}
