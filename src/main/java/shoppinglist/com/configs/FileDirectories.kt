/*
 * Collects storage folder names, mostly relative. The print and PDF folders nest under
 * NOTEPAD_DIRECTORY.
 */
package shoppinglist.com.configs

import android.os.Environment

object FileDirectories {
     const   val MAINTAG = "Shoppingz"
    const val IMAGEDIR = "Shoppingz"

    const val NOTEPAD_DIRECTORY = "Shoppingz/"
    /**
     * This path is absolute, built once from the external storage root when the object is first
     * loaded.
     */
    val AUDIO_PATH: String = Environment.getExternalStorageDirectory().absolutePath + "/BackupNotes/audio/"
    const val AUDIO_PATH_NEW = "ShoppingzAudio/"
    const val CURRENCY_PATH = "ShoppingzCurrency"

    const val NOTEPAD_DIRECTORY_PRINT = NOTEPAD_DIRECTORY + ".print/"

    const val NOTEPAD_PDF_DIR = NOTEPAD_DIRECTORY + "PDF/"


}
