package shoppinglist.com

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The settings screen: hosts SettingFragment (R.xml.settings) under the app's action bar.
 */
class SetPreferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation (the day/night switch) the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingFragment())
                .commit()
        }
    }
}
