/*
 * Shows the Bluetooth scan and the peripherals it finds as a list of pair buttons. It reports each
 * tap, and its own resume and pause, to the hosting activity. PairingViewModel is created once in
 * onCreate and keeps the adapter and the BLEViewModel's peripheral and paired-device streams.
 * Binding holds the views found when the view is made. The fragment itself only clears the list on
 * an empty discovery result and toggles the found indicator.
 */
package com.quanoto.glucichek.core.bleuiframework.view.ui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.peripheralsdk.ble.device.Peripheral
import com.quanoto.glucichek.core.bleuiframework.R
import com.quanoto.glucichek.core.bleuiframework.viewmodel.BLEViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The scan's screen: an animation while it runs, then the peripherals found, each with its pair
 * button. The activity drives it through binding and viewModel.
 */
class PairingFragment : Fragment(R.layout.fragment_pairing) {

    interface Listener {
        fun pairingFragmentOnResume()
        fun pairingFragmentOnPause()
        fun onPairButtonPressed(peripheral: Peripheral)
        fun onCloseRequested()
    }

    /**
     * Rebuilt in each onViewCreated, so its views belong to the current view only.
     */
    class Binding(root: View) {
        val pairingAnimation: LottieAnimationView = root.findViewById(R.id.pairing_animation)
        val pairingSubtitle: TextView = root.findViewById(R.id.pairing_subtitle)
        val pairingList: RecyclerView = root.findViewById(R.id.pairing_list)
        val pairingFound: View = root.findViewById(R.id.pairing_found)
    }

    /**
     * Lives as long as this fragment instance, so the adapter and its items survive a view rebuild
     * but not a recreated fragment.
     */
    class PairingViewModel(ble: BLEViewModel, onPair: (Peripheral) -> Unit) {
        val adapter = PeripheralAdapter(onPair)
        val peripherals = ble.peripherals
        val pairedDevices = ble.pairedDevices
        var hasDiscoveredPeripherals = false
    }

    /** A button for each peripheral; a pen's shows its serial number once the scan is over. */
    class PeripheralAdapter(private val onPair: (Peripheral) -> Unit) : RecyclerView.Adapter<PeripheralAdapter.Holder>() {
        var items: List<Peripheral> = emptyList()
        /**
         * Chooses the label format for every row, so set it before notifying the adapter of a
         * change.
         */
        var isMallya = false

        class Holder(val button: Button) : RecyclerView.ViewHolder(button)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(Button(parent.context))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val peripheral = items[position]
            holder.button.text = if (isMallya) {
                // A pen's label formats its name and serial number into one string.
                holder.button.context.getString(R.string.bleConnection_pairing_pen, peripheral.name, peripheral.serialNumber)
            } else {
                peripheral.name
            }
            holder.button.setOnClickListener { onPair(peripheral) }
        }
    }

    private val ble: BLEViewModel by sharedViewModel()
    private val listener get() = requireActivity() as Listener
    /**
     * Set in onViewCreated; reading it earlier throws.
     */
    lateinit var binding: Binding
    lateinit var viewModel: PairingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback reads listener at tap time, so the activity is looked up when a button is
        // pressed.
        viewModel = PairingViewModel(ble) { listener.onPairButtonPressed(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = Binding(view)
        binding.pairingList.adapter = viewModel.adapter
        // Keeps the paired list loaded, so that the scan leaves them out
        viewModel.pairedDevices.observe(viewLifecycleOwner) {}
        viewModel.peripherals.discovered.observe(viewLifecycleOwner) {
            // Only an empty result is applied here, clearing the list and resetting the flag. This
            // observer ignores non-empty results.
            if (it.isEmpty()) {
                viewModel.adapter.items = it
                viewModel.hasDiscoveredPeripherals = false
                viewModel.adapter.notifyDataSetChanged()
            }
        }
        ble.devicesFound.observe(viewLifecycleOwner) { binding.pairingFound.visibility = if (it) View.VISIBLE else View.GONE }
    }

    override fun onResume() {
        super.onResume()
        listener.pairingFragmentOnResume()
    }

    override fun onPause() {
        // The activity is told before the fragment's own pause handling runs.
        listener.pairingFragmentOnPause()
        super.onPause()
    }
}
