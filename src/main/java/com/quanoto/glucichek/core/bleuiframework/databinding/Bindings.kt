/*
 * View bindings for the BLE framework's layouts, built from an inflated root.
 * ActivityBleuiFrameworkBinding looks up its views once at construction. In bind, it observes the
 * view model's title and visibility values to keep the title and scan progress current.
 * DeviceTutorialActivityBinding only exposes the tutorial view.
 */
package com.quanoto.glucichek.core.bleuiframework.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.quanoto.glucichek.core.bleuiframework.R
import com.quanoto.glucichek.core.bleuiframework.viewmodel.BLEViewModel
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.core.ui.tutorialview.TutorialView

/**
 * Binding of activity_bleui_framework: the header's toolbar, the title and the scan progress.
 */
class ActivityBleuiFrameworkBinding(component: DataBindingComponent?, root: View) : LayoutBinding<BLEViewModel>(component, root) {

    class NavigationHeader(val toolbar: Toolbar)

    val navigationHeader = NavigationHeader(root.findViewById(R.id.toolbar))
    private val title: TextView = root.findViewById(R.id.ble_title)
    private val scanProgress: View = root.findViewById(R.id.ble_scan_progress)

    override fun bind(viewModel: BLEViewModel, owner: LifecycleOwner) {
        observe(viewModel.title) { title.text = it }
        /**
         * A null visibility falls back to VISIBLE for the title but to GONE for the progress, so
         * the progress stays hidden until the view model sets a value.
         */
        observe(viewModel.titleVisibility) { title.visibility = it ?: View.VISIBLE }
        observe(viewModel.scanProgressVisibility) { scanProgress.visibility = it ?: View.GONE }
    }

    companion object {
        /**
         * The inflated root is not attached to any parent.
         */
        fun inflate(inflater: LayoutInflater): ActivityBleuiFrameworkBinding =
            DataBindingUtil.inflate(inflater, R.layout.activity_bleui_framework, null, false)
    }
}

class DeviceTutorialActivityBinding(component: DataBindingComponent?, root: View) : LayoutBinding.Plain(component, root) {
    val blusyncPairingTutorialView: TutorialView = root.findViewById(R.id.blusync_pairing_tutorial_view)
}
