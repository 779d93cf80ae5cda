/*
 * Shows one legal text chosen by the "viewId" integer argument, which holds a tapped view's id.
 * onCreateView binds the layout to the view model and sets the toolbar. onActivityCreated attaches
 * LegalTextObserver instances to the title and body LiveData. It then sets both to string resource
 * ids found by matching viewId against privacy_policy_title, terms_of_use_title and
 * action_open_legal_statement. Back closes the fragment when DataConsentActivity hosts it and
 * otherwise navigates to settings.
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
import app.main.modules.features.settings.viewmodel.LegalTextViewModel
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.R.id as SettingsIds
import com.quanoto.glucichek.R.layout as SettingsLayouts
import com.quanoto.glucichek.R.string as SettingsStrings
import lib.app.modules.core.ui.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows a single legal text, the privacy policy, the terms of use or the legal statement,
 * chosen by the "viewId" argument, with its title and body.
 */
class LegalTextDetailFragment : BaseFragment() {
    val viewModel: LegalTextViewModel by viewModel()

    /**
     * The host check lets the same fragment serve both DataConsentActivity, which opens it from
     * onClick, and the settings flow.
     */
    override fun onBackPressed() { if (activity is DataConsentActivity){ close() } else {navigator.navigate(this, Navigator.Destination.OPEN_SETTINGS)} }
    override fun onCloseClicked() { close() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observers are attached before the values are set below, so the first values reach
        // them once the view lifecycle is active.
        viewModel.title.observe(viewLifecycleOwner, LegalTextObserver(0, this))
        viewModel.body.observe(viewLifecycleOwner, LegalTextObserver(1, this))
        // If there are no arguments, getInt gives 0 and no case matches. An unmatched id likewise
        // leaves title and body unset.
        arguments?.let { bundle ->
            when (bundle.getInt("viewId")) {
                SettingsIds.privacy_policy_title -> {
                    viewModel.run {
                        // The LiveData holds resource ids, not text. For example, a tap on
                        // privacy_policy_title in DataConsentActivity puts that id in viewId, and
                        // the title becomes privacy_policy_detail_title.
                        title.value = SettingsStrings.privacy_policy_detail_title
                        body.value = SettingsStrings.privacy_policy_body
                    }
                }
                SettingsIds.terms_of_use_title -> {
                    viewModel.run {
                        title.value = SettingsStrings.terms_of_use_detail_title
                        body.value = SettingsStrings.terms_of_use_body
                    }
                }
                SettingsIds.action_open_legal_statement -> {
                    viewModel.run {
                        title.value = SettingsStrings.legal_statement_title
                        body.value = SettingsStrings.legal_statement_body
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater,
            SettingsLayouts.legal_text_detail_fragment, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // This exposes the view model to the layout through its viewModel binding variable.
        binding.setVariable(BR.viewModel, viewModel)

        // The cast throws if the layout has no view with id navigationHeader or that view is not a
        // Toolbar.
        setToolbar(binding.root.findViewById<View>(SettingsIds.navigationHeader) as Toolbar)
        return binding.root
    }
}
