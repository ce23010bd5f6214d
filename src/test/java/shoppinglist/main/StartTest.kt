/*
 * Follows a cold start the way the launcher does it: the package's launch intent must name
 * SplashActivity, which after two seconds starts MainActivity and finishes itself. The main screen
 * is then built from that started intent and given a second to settle. It is drawn with native
 * graphics on a 360 by 640 dp xhdpi screen, 720 by 1280 px, and saved as a PNG before its add
 * button is checked.
 */
package shoppinglist.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import shoppinglist.com.checklist.MainActivity
import shoppinglist.com.checklist.SplashActivity
import shoppinglist.com.einkaufsliste.R
import shoppinglist.createPicassoProvider
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Job 1, the way a user starts the app: the launcher intent opens the splash, which opens the main
 * screen after 2 s. The main screen reached is written to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun launcherShowsSplashThenMainScreen() {
        createPicassoProvider()
        val context: Context = ApplicationProvider.getApplicationContext()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        // Advancing the main looper by two seconds runs the splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshots.dir system property overrides the default folder, and mkdirs creates it
        // when missing.
        val out = File(System.getProperty("screenshots.dir", "target/screenshots")).apply { mkdirs() }
        // use closes the stream even if compress throws; PNG is lossless, so the quality of 100 is
        // ignored.
        FileOutputStream(File(out, "main.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(main.findViewById<android.view.View>(R.id.fab).isShown)
    }
}
