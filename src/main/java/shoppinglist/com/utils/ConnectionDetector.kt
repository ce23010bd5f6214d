/*
 * Tells whether the active network uses Wi-Fi or cellular, querying the connectivity service anew
 * on each read.
 */
package shoppinglist.com.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class ConnectionDetector(private val _context: Context) {
    val isConnectingToInternet: Boolean
    get() {
        val connectivityManager = _context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Null capabilities (no active network) or any other transport, such as Ethernet, give
        // false.
        return activeNetwork != null &&
                (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }
}
