/*
 * Builds the data consent screen by binding its layout to a Koin-provided view model and filling
 * four title views with HTML-formatted strings. Only the terms of use and privacy policy titles
 * are made tappable. A tap opens a LegalTextDetailFragment whose "viewId" argument is the tapped
 * view's id, and that fragment matches the id against these same resource ids to pick its text.
 * The view model's click and consent LiveData are observed with this activity as lifecycle owner,
 * so the observers stop when it is destroyed.
 */
package com.quanoto.glucichek.feature.settings.view

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.main.modules.features.settings.ui.ConsentObserver
import app.main.modules.features.settings.viewmodel.DataConsentViewModel
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.R.color as SettingsColors
import com.quanoto.glucichek.R.id as SettingsIds
import com.quanoto.glucichek.R.layout as SettingsLayouts
import com.quanoto.glucichek.R.string as SettingsStrings
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows the terms of use, the privacy policy and the analytics and crash report consents.
 * Tapping the terms of use or the privacy policy title opens the full text.
 */
class DataConsentActivity: BaseActivity(), View.OnClickListener {

    val viewModel: DataConsentViewModel by viewModel()

    fun setHtmlText(view: TextView, resId: Int, clickable: Boolean) {
        // Markup in the string resource is rendered as styled text, not shown as literal tags.
        view.text = Html.fromHtml(getString(resId), Html.FROM_HTML_MODE_LEGACY)
        // Only views passed with clickable true get this activity as listener, so onClick only
        // ever sees the two legal title views.
        if (clickable) view.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view != null) {
            val id = view.id
            val bundle = Bundle()
            // The raw view id is the only argument. LegalTextDetailFragment sets no title or body
            // for an id other than the ones it matches.
            bundle.putInt("viewId", id)

            val fragment = LegalTextDetailFragment()
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarColor(SettingsColors.blueberry_three)
        setLightStatusBar(false)

        // The title views are looked up after this call because findViewById returns null until
        // the content view is set.
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(
            this, SettingsLayouts.activity_data_consent)
        binding.lifecycleOwner = this
        binding.setVariable(BR.viewModel, viewModel)

        setHtmlText(findViewById(SettingsIds.terms_of_use_title), SettingsStrings.terms_of_use_title, true)
        setHtmlText(findViewById(SettingsIds.privacy_policy_title), SettingsStrings.privacy_policy_title, true)
        setHtmlText(findViewById(SettingsIds.analytics_consent_title), SettingsStrings.termsReview_label_firebase, false)
        setHtmlText(findViewById(SettingsIds.crash_report_consent_title), SettingsStrings.crash_report_consent_title, false)

        // The same activity is passed to each observer, together with a different tag: 0 for terms
        // of use and 1 for privacy policy.
        viewModel.termsOfUseClick.observe(this, DataConsentObserver(0,this))
        viewModel.privacyPolicyClick.observe(this, DataConsentObserver(1,this))
        viewModel.analyticsConsent.observe(this, ConsentObserver(this))
    }
}
