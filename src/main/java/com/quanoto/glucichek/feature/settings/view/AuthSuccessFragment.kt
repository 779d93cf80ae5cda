/*
 * Shows the screen that follows a successful authentication. It inflates its layout and hides the
 * toolbar. Once the activity is created, it wires a home button that opens the dashboard in a new
 * task. Each resume logs a data-sharing success event, and back and pause both navigate to
 * settings.
 */
package com.quanoto.glucichek.feature.settings.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import app.glucose.diary.core.navigation.Navigator
import lib.app.modules.core.ui.base.BaseFragment
import lib.app.modules.features.settings.R
import lib.app.modules.features.settings.databinding.FragmentAuthSuccessBinding

open class AuthSuccessFragment : BaseFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentAuthSuccessBinding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_auth_success,
                container, false)
        binding.lifecycleOwner = this
        setToolbar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)
        // setToolbar runs first, and the toolbar is then set to GONE so it takes no space.
        toolbar?.visibility = View.GONE
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view!! throws if the view is null. Here it runs after onCreateView has returned one.
        val homeButton: Button = view!!.findViewById(R.id.btn_home)
        homeButton.setOnClickListener {
            val intent = Intent("com.quanoto.glucichek.action.dashboard")
            // CLEAR_TASK only works together with NEW_TASK. Together they empty the current task,
            // so the dashboard becomes its root and back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    override fun navigateBack() {
        navigator.navigate(this, Navigator.Destination.OPEN_SETTINGS)
    }

    override fun onResume() {
        super.onResume()
        // The event is logged again every time the screen resumes, not just once.
        analyticsTracker.logEvent("data_sharing_activation_success")
    }

    override fun onBackRequested() {
        navigateBack()
    }

    override fun onPauseView() {
        // Pausing the view leaves for settings, just as the back button does.
        navigateBack()
    }

}
