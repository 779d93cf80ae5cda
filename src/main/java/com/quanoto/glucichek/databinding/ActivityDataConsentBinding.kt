/*
 * Wires the consent screen's views to DataConsentViewModel. Three switches mirror their LiveData
 * and write back on each toggle, while the analytics switch only writes. The two read links
 * forward their clicks to the view model. The continue button is enabled from canContinue and
 * calls accept. Every listener captures the view model passed to bind, so the views act on that
 * instance.
 */
package com.quanoto.glucichek.databinding

import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.main.modules.features.settings.viewmodel.DataConsentViewModel
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.ui.binding.LayoutBinding

/**
 * Binding of activity_data_consent: the four consent switches, the two "read" links and the
 * continue button.
 */
class ActivityDataConsentBinding(component: DataBindingComponent?, root: View) :
    LayoutBinding<DataConsentViewModel>(component, root) {

    val continueButton: Button = root.findViewById(R.id.consent_continue_button)

    override fun bind(viewModel: DataConsentViewModel, owner: LifecycleOwner) {
        switch(R.id.terms_of_use_switch, viewModel.termsOfUseAccepted)
        switch(R.id.privacy_policy_switch, viewModel.privacyPolicyAccepted)
        switch(R.id.crash_report_consent_switch, viewModel.crashReportConsent)
        // Analytics consent is one-way: toggling stores the value, but nothing sets the switch
        // from the view model, so it starts at the layout's state.
        root.findViewById<CompoundButton>(R.id.analytics_consent_switch)
            .setOnCheckedChangeListener { _, checked -> viewModel.analyticsConsent.value = checked }
        root.findViewById<View>(R.id.terms_of_use_read).setOnClickListener { viewModel.onTermsOfUseClick() }
        root.findViewById<View>(R.id.privacy_policy_read).setOnClickListener { viewModel.onPrivacyPolicyClick() }
        // A null canContinue counts as false, so the button stays disabled until the view model
        // reports true.
        observe(viewModel.canContinue) { continueButton.isEnabled = it == true }
        continueButton.setOnClickListener { viewModel.accept() }
    }

    private fun switch(id: Int, value: MutableLiveData<Boolean>) {
        val view = root.findViewById<CompoundButton>(id)
        // A null value shows as unchecked. The view is only touched when its state differs from
        // the value, and user toggles flow back into the same LiveData.
        observe(value) { if (view.isChecked != (it == true)) view.isChecked = it == true }
        view.setOnCheckedChangeListener { _, checked -> value.value = checked }
    }
}
