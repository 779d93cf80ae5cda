/*
 * Two observers that each act on one screen, chosen by an index: one turns a true click flag into
 * a click on the matching title view and then clears the flag, and the other renders a string
 * resource as HTML into a title or body view.
 */
package com.quanoto.glucichek.feature.settings.view

import android.text.Html
import android.widget.TextView
import androidx.lifecycle.Observer
import com.quanoto.glucichek.R

/**
 * A "read" link of the consent form was pressed: index 0 opens the terms of use, 1 the privacy
 * policy.
 */
class DataConsentObserver(private val index: Int, private val activity: DataConsentActivity) : Observer<Boolean> {
    override fun onChanged(clicked: Boolean?) {
        if (clicked != true) return
        val title = if (index == 0) R.id.terms_of_use_title else R.id.privacy_policy_title
        activity.onClick(activity.findViewById(title))
        // Clearing the flag keeps a re-delivered true from opening the text again. The false set
        // here comes back through onChanged and stops at the first check.
        if (index == 0) activity.viewModel.termsOfUseClick.value = false else activity.viewModel.privacyPolicyClick.value = false
    }
}

/**
 * Shows a string resource of the legal text: index 0 in its title, 1 in its body.
 */
class LegalTextObserver(private val index: Int, private val fragment: LegalTextDetailFragment) : Observer<Int> {
    override fun onChanged(text: Int?) {
        // requireView throws when the fragment has no view, so values must arrive only while its
        // view exists. A null resource id empties the view instead.
        val view = fragment.requireView().findViewById<TextView>(if (index == 0) R.id.legal_text_title else R.id.legal_text_body)
        view.text = if (text == null) "" else Html.fromHtml(fragment.getString(text), Html.FROM_HTML_MODE_LEGACY)
    }
}
