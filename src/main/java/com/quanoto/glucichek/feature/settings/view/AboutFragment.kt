/*
 * Shows the about page in settings. onCreateView inflates a data-bound layout for AboutViewModel
 * and sets the toolbar. onActivityCreated then observes aboutState through AboutStateObserver, and
 * every resume logs a screen view. Back presses and onPauseView both navigate to OPEN_SETTINGS.
 */
package com.quanoto.glucichek.feature.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.glucose.diary.core.navigation.Navigator
import com.quanoto.glucichek.BR
import lib.app.modules.core.ui.base.BaseFragment
import lib.app.modules.features.settings.R
import lib.app.modules.features.settings.view.AboutStateObserver
import lib.app.modules.features.settings.viewmodel.AboutViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AboutFragment : BaseFragment() {

    private val viewModel by viewModel<AboutViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer uses viewLifecycleOwner, so it is removed with the view. This step runs
        // after onCreateView, once that owner exists.
        viewModel.aboutState.observe(viewLifecycleOwner, AboutStateObserver(this))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_about,
                container, false
        )
        // The binding is set up before the root is returned, so the layout can read viewModel from
        // its first draw.
        binding.lifecycleOwner = this
        binding.setVariable(BR.viewModel, viewModel)

        val rootView = binding.root
        val toolbar = rootView.findViewById<View>(R.id.navigationHeader) as Toolbar
        setToolbar(toolbar)

        return rootView
    }

    override fun navigateBack() {
        navigator.navigate(this, Navigator.Destination.OPEN_SETTINGS)
    }

    override fun onResume() {
        super.onResume()
        // The screen view is logged on every resume, not only the first one.
        analyticsTracker.trackScreen(this, "settings_about")
    }

    override fun onBackRequested() {
        navigateBack()
    }

    /**
     * Pausing the view leaves for settings, just as the back button does.
     */
    override fun onPauseView() {
        navigateBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews gets the view that onCreateView returned.
        setupViews(view)
    }

}
