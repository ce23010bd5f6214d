/*
 * Robolectric tests of the currency screen, run against a local RatesServer. Before each test the
 * server's url is stored under "rates_service_url" in the default preferences, and after each test
 * the server is stopped. network() sets what the active network reports, and awaitLine() waits for
 * the screen's "last updated" line to reach an expected text. One test reaches the screen through
 * the drawer, picks a currency pair and swaps it. The other checks the message with no connection
 * and the message when the service is down.
 */
package shoppinglist.tools

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import shoppinglist.com.currencyconverter.MainActivityCurrency
import shoppinglist.com.einkaufsliste.R
import shoppinglist.nextStartedIntentFor
import shoppinglist.openDrawerEntry
import shoppinglist.startMainScreen
import shoppinglist.tools.server.RatesServer

@RunWith(RobolectricTestRunner::class)
class CurrencyRatesTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var server: RatesServer

    @Before
    fun startServer() {
        // A new server is made for each test. The second test stops it partway through, so in that
        // case stopServer stops it a second time.
        server = RatesServer(0)
        // commit() writes at once, so the url is already stored when the test starts an activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("rates_service_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * With no transport added, the capabilities stand for no connection; with a WiFi transport
     * they stand for a connection. Both cases are set on the manager's active network.
     */
    private fun network(connected: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** Idles the main looper until the rates line fits (the answer comes from a background thread). */
    private fun awaitLine(activity: Activity, fits: (String) -> Boolean): String {
        val line = activity.findViewById<TextView>(R.id.lastUpdatedGraph)
        // This gives up after at most 250 rounds of 20 ms sleep, which is about 5 seconds plus the
        // time spent idling.
        repeat(250) {
            // Idling runs the tasks posted to the main thread, which is how an answer from a
            // background thread reaches the TextView.
            shadowOf(Looper.getMainLooper()).idle()
            if (fits(line.text.toString())) return line.text.toString()
            Thread.sleep(20)
        }
        fail("rates line stayed: " + line.text)
        // fail() throws, so this return is never reached; it is there only because the function
        // must return a String.
        return ""
    }

    /**
     * This takes the digits and dots between "= " and the next space. For "1 GBP = 1.25 CHF" it
     * gives 1.25. A line with no match throws at !!.
     */
    private fun rate(line: String) = Regex("= ([0-9.]+) ").find(line)!!.groupValues[1].toDouble()

    @Test
    fun chosenPairShowsChartAndLastUpdateAndSwitchInvertsTheRate() {
        network(true)
        val main = startMainScreen().get()
        openDrawerEntry(main, R.id.nav_currency)
        // The activity is built from the intent the drawer started, so the screen is opened the
        // same way the app opens it.
        val started = nextStartedIntentFor(main, MainActivityCurrency::class.java)
        val activity = Robolectric.buildActivity(MainActivityCurrency::class.java, started).setup().get()
        activity.findViewById<Spinner>(R.id.choice_currency_source).setSelection(2)   // GBP
        activity.findViewById<Spinner>(R.id.choice_currency_target).setSelection(3)   // CHF
        // The line must start with the chosen pair before its date ending is checked.
        val shown = awaitLine(activity) { it.startsWith("1 GBP = ") && it.contains(" CHF") }
        assertEquals(true, shown.endsWith("2026-12-15"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chart).visibility)

        activity.findViewById<View>(R.id.switch_currency_graph).performClick()
        val swapped = awaitLine(activity) { it.startsWith("1 CHF = ") && it.contains(" GBP") }
        // Swapping must invert the rate. For example, 1.25 one way gives 0.8 the other way, and
        // 1.25 × 0.8 = 1.0. The 1e-4 tolerance allows for the rounding of the shown digits.
        assertEquals(1.0, rate(shown) * rate(swapped), 1e-4)
    }

    @Test
    fun saysSoWithoutConnectionAndWhenTheServiceIsDown() {
        network(false)
        val activity = Robolectric.buildActivity(MainActivityCurrency::class.java).setup().get()
        awaitLine(activity) { it == activity.getString(R.string.currency_no_connection) }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.chart).visibility)

        // The connection is back but the server is stopped. The click asks for rates again, so the
        // screen must now show the service error instead of the no-connection text.
        network(true)
        server.stop()
        activity.findViewById<View>(R.id.switch_currency_graph).performClick()
        awaitLine(activity) { it == activity.getString(R.string.currency_service_error) }
    }
}
