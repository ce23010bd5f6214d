/*
 * Charts currency rates between two chosen currencies. Each spinner change calls loadRates, which
 * checks the connection, reads the service address and runs fetchRates on a new thread. The result
 * comes back to the main thread as showRates or showFailure. Requests are never cancelled.
 * Instead, an answer is shown only if its pair is still selected when it arrives.
 */
package shoppinglist.com.currencyconverter

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import org.json.JSONObject
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.einkaufsliste.databinding.ActivityGraphBinding
import shoppinglist.com.utils.ConnectionDetector
import java.io.IOException
import java.math.BigDecimal
import java.math.MathContext
import java.net.HttpURLConnection
import java.net.URL

/**
 * Currency rates: the rate of the source currency in the target currency over the days the rates
 * service gives (the chart) and the newest rate with its date. The service's address is the shared
 * preference rates_service_url (default R.string.rates_service_url_default); it answers
 * GET <address>rates?from=EUR&to=USD with {"updated":"2026-12-15","rates":[{"date":..,"rate":..},..]},
 * oldest day first.
 */
class MainActivityCurrency : AppCompatActivity() {
    private lateinit var binding: ActivityGraphBinding

    /**
     * values keeps the service's order, oldest day first; updated is shown as sent.
     */
    private class Rates(val values: List<Double>, val updated: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGraphBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Both spinners list R.array.currency_codes; the target starts on the second entry.
        binding.choiceCurrencyTarget.setSelection(1)
        val onChoice = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every change on either spinner starts a new request. Earlier requests keep
                // running.
                loadRates()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        binding.choiceCurrencySource.onItemSelectedListener = onChoice
        binding.choiceCurrencyTarget.onItemSelectedListener = onChoice

        /**
         * Each of the two setSelection calls can start loadRates. The pair check in loadRates
         * shows only the answer for the final pair.
         */
        binding.switchCurrencyGraph.setOnClickListener {
            val source = binding.choiceCurrencySource.selectedItemPosition
            binding.choiceCurrencySource.setSelection(binding.choiceCurrencyTarget.selectedItemPosition)
            binding.choiceCurrencyTarget.setSelection(source)
        }
    }

    private fun loadRates() {
        val from = binding.choiceCurrencySource.selectedItem.toString()
        val to = binding.choiceCurrencyTarget.selectedItem.toString()
        // When there is no connection, the message shows in place of the chart and no thread
        // starts.
        if (!ConnectionDetector(this).isConnectingToInternet) {
            showFailure(getString(R.string.currency_no_connection))
            return
        }
        // Read on every load, so a changed address applies to the next request.
        val serviceUrl = PreferenceManager.getDefaultSharedPreferences(this)
            .getString("rates_service_url", getString(R.string.rates_service_url_default))!!
        Thread {
            val rates = try {
                fetchRates(serviceUrl, from, to)
            } catch (e: Exception) {
                Log.e("Shoppingz", "rates service: $e")
                null
            }
            runOnUiThread {
                // An answer for a pair that is no longer chosen is dropped; the newer pair's own
                // request shows its answer.
                if (!isDestroyed && from == binding.choiceCurrencySource.selectedItem.toString() &&
                    to == binding.choiceCurrencyTarget.selectedItem.toString()
                ) {
                    if (rates == null) {
                        showFailure(getString(R.string.currency_service_error))
                    } else {
                        showRates(from, to, rates)
                    }
                }
            }
        }.start()
    }

    /** Runs off the main thread. */
    private fun fetchRates(serviceUrl: String, from: String, to: String): Rates {
        // Trimming trailing slashes gives exactly one slash before "rates", whether or not the
        // stored address ends in one.
        val connection = URL(serviceUrl.trimEnd('/') + "/rates?from=" + from + "&to=" + to)
            .openConnection() as HttpURLConnection
        // Connecting and reading each give up after 10 seconds and throw, which loadRates reports
        // as a service error.
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        try {
            // A status other than 200 throws before the body is read.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP " + connection.responseCode)
            }
            val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val days = answer.getJSONArray("rates")
            val values = ArrayList<Double>()
            for (i in 0 until days.length()) {
                values.add(days.getJSONObject(i).getDouble("rate"))
            }
            // An empty list would leave showRates without a newest rate, so it counts as a
            // failure.
            if (values.isEmpty()) {
                throw IOException("no rates")
            }
            return Rates(values, answer.getString("updated"))
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect()
        }
    }

    private fun showRates(from: String, to: String, rates: Rates) {
        // The chart gets every day's rate as a float, in the service's order, so the last point is
        // the newest.
        binding.chart.setPoints(rates.values.map { it.toFloat() })
        binding.chart.visibility = View.VISIBLE
        // five significant digits: 1.054, 0.94877, 161.96
        binding.lastUpdatedGraph.text = getString(
            R.string.currency_rate_updated, from,
            BigDecimal(rates.values.last()).round(MathContext(5)).stripTrailingZeros().toPlainString(), to,
            rates.updated
        )
    }

    /**
     * INVISIBLE keeps the chart's space in the layout while the message replaces the rate text.
     */
    private fun showFailure(message: String) {
        binding.chart.visibility = View.INVISIBLE
        binding.lastUpdatedGraph.text = message
    }
}
