/*
 * Publishes network availability through a LiveData fed by a callback that callers must register
 * with the connectivity manager themselves.
 */
package lib.app.modules.core.network.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.MutableLiveData

/**
 * Whether the device has a network: networkStatus turns true or false as networkCallback, once
 * registered with connectivityManager, is told.
 */
class NetworkMonitor(context: Context) {

    val connectivityManager: ConnectivityManager? = context.getSystemService(ConnectivityManager::class.java)

    val networkStatus = MutableLiveData<Boolean>()

    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // postValue lets the system call back on any thread; the LiveData stays empty until the
        // first callback.
        override fun onAvailable(network: Network) = networkStatus.postValue(true)

        override fun onLost(network: Network) = networkStatus.postValue(false)
    }
}
