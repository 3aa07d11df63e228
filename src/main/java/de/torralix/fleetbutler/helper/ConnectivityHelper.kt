/*
 * Tells whether the active network offers internet, falling back to the older NetworkInfo check
 * when no capabilities are available.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class ConnectivityHelper {

    companion object {

        @JvmStatic
        fun isConnectedToInternet(context: Context?): Boolean {
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
            // activeNetwork is null when there is no network, and the capabilities are then null
            // too, so the fallback decides.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            // NET_CAPABILITY_INTERNET means the network claims internet access, not that
            // reachability has been checked.
            if (capabilities != null) return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            @Suppress("DEPRECATION")
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
