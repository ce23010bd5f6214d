/*
 * Groups the runtime permissions the app asks for into named arrays and offers checks on them.
 * hasPermissions tests that every entry of such an array is granted, while canWrite and
 * writePermissionoverR branch on whether the device runs Android R or later. checkExactAlarm sends
 * the user to the system settings screen when the app may not schedule exact alarms.
 */
package shoppinglist.utilskotlin

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.Manifest.permission.CHANGE_WIFI_STATE
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object Permissions {
    val PERMISSIONS = arrayOf(
        WRITE_EXTERNAL_STORAGE, //                       Write device files
        READ_EXTERNAL_STORAGE
    )
    val PERMISSIONSLOCATION = arrayOf(
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION
    )
    val PERMISSIONSLOCATIONANDWIFI = arrayOf(
        ACCESS_WIFI_STATE,
        CHANGE_WIFI_STATE,
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION
    )
    var PERMISSIONSCAMERA = arrayOf(
        Manifest.permission.CAMERA
    )
    var PERMISSIONSCAMERAANDWRITE = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    val PERMISSIONSNOTIFICATION = arrayOf(
        "android.permission.POST_NOTIFICATIONS"
    )

    var PERMISSIONSCONTACT = arrayOf(
        Manifest.permission.READ_CONTACTS
    )
    var PERMISSIONSAUDIO = arrayOf(
        Manifest.permission.RECORD_AUDIO
    )
    var PERMISSIONSAUDIOANDWRITE = arrayOf(
        RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE//                       Read device files
    )
    fun canWrite(context: Context?): Boolean {
        // From Android R onward the method returns true without any check. Before R the storage
        // write grant decides, and context must be non-null there or !! throws.
        val preR = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
        return if (preR) {
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Returns false at the first permission that is not granted and true only when all are. A null
     * context skips checking and gives true, an empty list also gives true, and a null entry
     * throws at !!.
     */
    fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission!!)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }
    fun checkExactAlarm(mContext: Context, mActivity: Activity) {
        // Below Android S nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager : AlarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val mPackageName = mActivity.packageName
            // When exact alarms are not allowed, opens the settings screen for this app, named by
            // a package: URI. The user's choice is not awaited or checked here.
            if (!alarmManager.canScheduleExactAlarms()) {
                mContext.startActivity(
                    Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse(
                            "package:$mPackageName"
                        )
                    )
                )
            }
        }
    }
    fun writePermissionoverR(context: Context?): Boolean {
        // True on Android R or later; context is never read.
        val sdkAndroidRorLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        return sdkAndroidRorLater
    }
}
