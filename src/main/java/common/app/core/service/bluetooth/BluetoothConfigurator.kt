/*
 * Turns adapter state broadcasts into scanner starts and stops through a queue. The receiver posts
 * each on or off state to an unlimited channel, a coroutine drains the channel onto the main
 * thread into a LiveData, and an observer starts or stops the insulin sync. States are dropped
 * while the receiver's listener is null, and they queue until observeBluetoothState runs.
 */
package common.app.core.service.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.shared.base.core.util.ble.BleAdapterFacade
import com.mobile.app.common.data.device.sync.InsulinSyncRepository
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The parts BaseApplication wires at start-up so that the Bluetooth adapter's on/off state
 * reaches the scanner: receiver -> BluetoothStateListener -> stateManager -> stateChanges ->
 * BluetoothStateObserver -> scanner.
 */
class BluetoothConfigurator(
    val support: BluetoothSupport,
    val stateManager: BluetoothStateManager,
    val scanner: BluetoothScanner,
    val receiver: BluetoothStateReceiver
)

class BluetoothSupport(private val context: Context) {
    /**
     * A getter, so each call builds a new facade and reads the adapter as it is at that moment.
     */
    private val adapter get() = BleAdapterFacade(context).bluetoothAdapter

    /**
     * Needs both an adapter and the BLE system feature. With no adapter, isEnabled is false too.
     */
    fun isSupported() = adapter != null && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    fun isEnabled() = adapter?.isEnabled == true
}

class BluetoothStateManager {
    val isObserving = AtomicBoolean(false)
    val scope = CoroutineScope(SupervisorJob() + AppDispatchers.default())
    /**
     * With UNLIMITED capacity, offer always succeeds while the channel is open, without suspending
     * the receiver.
     */
    private val states = Channel<Boolean>(Channel.UNLIMITED)

    /** The adapter's state, true while it is on. */
    val stateChanges = StateChanges()

    fun post(enabled: Boolean) {
        states.offer(enabled)
    }

    /** Publishes each posted state on the main thread, for as long as the scope lives. */
    suspend fun observeBluetoothState() {
        for (enabled in states) {
            // Setting values one by one on the main thread delivers every state in order, whereas
            // postValue would keep only the latest of a quick on-off pair.
            withContext(AppDispatchers.main()) { stateChanges.value = enabled }
        }
    }

    class StateChanges : MutableLiveData<Boolean>() {
        /**
         * Not tied to a lifecycle: the observer stays attached until it is removed with
         * removeObserver.
         */
        fun observe(observer: Observer<Boolean>) = observeForever(observer)
    }
}

/**
 * Runs while the adapter is on; paired devices are reached through it: the pens are synced.
 */
class BluetoothScanner(private val insulinSync: InsulinSyncRepository) {
    var isRunning = false
        private set

    fun start() {
        isRunning = true
        insulinSync.start()
    }

    fun stop() {
        isRunning = false
        insulinSync.stop()
    }
}

class BluetoothStateReceiver : BroadcastReceiver() {
    var listener: BluetoothStateListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Only STATE_ON and STATE_OFF are forwarded. Turning states and a missing extra (which
        // reads as ERROR) are ignored.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> listener?.onStateChanged(true)
            BluetoothAdapter.STATE_OFF -> listener?.onStateChanged(false)
        }
    }
}

class BluetoothStateListener(private val configurator: BluetoothConfigurator) {
    fun onStateChanged(enabled: Boolean) = configurator.stateManager.post(enabled)
}

class BluetoothStateObserver(private val configurator: BluetoothConfigurator) : Observer<Boolean> {
    override fun onChanged(enabled: Boolean?) {
        // A null value counts as off.
        if (enabled == true) configurator.scanner.start() else configurator.scanner.stop()
    }
}
