/*
 * Shows a splash screen, reveals premium views for purchased users and, below Android 11, requests
 * the storage permissions in Permissions.PERMISSIONS when they are missing. Each path in onCreate
 * reaches callHandler, either directly or through the permission callback, which starts
 * MainActivity after a delay and finishes this screen. permwrite is set before the request so that
 * the callback knows to continue.
 */
package shoppinglist.com.checklist

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.einkaufsliste.databinding.ActivitySplashBinding
import shoppinglist.utilskotlin.Permissions
import shoppinglist.utilskotlin.Prefs

class SplashActivity : AppCompatActivity(){


    private lateinit var prefs: Prefs
    var pdfactive : Boolean = false
    var pdfopen : Boolean = false
    var speechactive: Boolean = false
    /**
     * Like permcam and permqr, this is reset to false by the permission callback only when that
     * result counts as granted.
     */
    var permfoto: Boolean = false
    var permcam: Boolean = false
    var permwrite: Boolean = false
    var permqr: Boolean = false
    private lateinit var relative: ImageView
    private lateinit var mContext: Context
    private  lateinit var binding: ActivitySplashBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because requesting a window feature after the
        // content is set throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        relative = findViewById(R.id.relative)
        mContext = this
        prefs = Prefs(this)

        if (prefs.isPurchased()){
            binding.premiumversion.visibility = View.VISIBLE
            binding.ratingbar.visibility = View.VISIBLE

        }

        if (Permissions.writePermissionoverR(this)){
            Log.e("Shoppingz"," Permission is true because >= R")
            callHandler(2000)
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                Log.e("Shoppingz"," Permission is lower than R")
                if (!Permissions.hasPermissions(mContext, *Permissions.PERMISSIONS)) {
                    // This is set before the launch so that the result callback schedules
                    // navigation.
                    permwrite = true
                    requestMultiplePermissions.launch(Permissions.PERMISSIONS)
                } else{
                    callHandler(2000)
                }
            }else {
                callHandler(2000)
            }
        }

    }


    /**
     * The launcher is registered at construction, before the activity starts, as registration
     * requires. It receives a map from permission name to a granted flag.
     */
    private val requestMultiplePermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        var allareGranted = false

        // Ends up holding the result of the last permission in the map
        for ((key, value) in permissions) {
            Log.e("DEBUG", "$key = $value")
            // For example, {A=true, B=false} gives false, {A=false, B=true} gives true, and an
            // empty map leaves it false.
            allareGranted = value
        }

        if (permcam && allareGranted){
            permcam = false
        }

        if (permqr && allareGranted){
            permqr = false
        }

        if (permfoto && allareGranted){
            permfoto = false
        }

        // Whether denied or granted, permwrite is cleared and MainActivity still follows after
        // 2000 ms. Clearing it first keeps the second block from also firing.
        if (permwrite && !allareGranted){
            permwrite = false
            callHandler(2000)
        }

        if (permwrite && allareGranted){
            permwrite = false
            callHandler(2000)
        }

    }

    /**
     * Handles results of the older requestPermissions API by request code. Both known codes
     * schedule MainActivity after 500 ms whatever the outcome, and other codes do nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int,permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_WRITE_STORAGE -> {
                // The size check covers an empty result array, which Android delivers when the
                // request is cancelled.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission","Granted")
                    callHandler(500)
                } else {
                    Log.e("Permission","Denied")
                    callHandler(500)
                }
                return
            }

            PERMISSION_AUDIO_RECODRING ->{
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission","Granted")
                    callHandler(500)
                } else {
                    Log.e("Permission","Denied")
                    callHandler(500)
                }
            }


        }
    }

    /**
     * Starts MainActivity on the main thread after millisecs, so 2000 gives two seconds. It then
     * finishes this activity so that Back does not return here.
     */
    fun callHandler(millisecs:Int){
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()

        },millisecs.toLong())
    }


    companion object {
        const val PERMISSION_WRITE_STORAGE = 29
        const val PERMISSION_AUDIO_RECODRING = 65
    }
}
