/*
 * Shows a list of feedback choices built from three parallel string arrays and turns view-model
 * events into outgoing intents. onCreateView inflates the binding and sets the toolbar.
 * onActivityCreated then fills the RecyclerView and observes the email, review and share events
 * with FeedbackObserver instances tagged 0, 1 and 2. The companion's static helpers start the
 * matching intents: e-mailing support with device details, opening the Play Store listing and
 * showing a share chooser, each logging an analytics event first. Both back and the close button
 * navigate to the settings destination.
 */
package com.quanoto.glucichek.feature.settings.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import lib.app.modules.core.ui.base.BaseFragment
import app.glucose.diary.core.navigation.Navigator
import com.quanoto.glucichek.R.array as SettingsArrays
import com.quanoto.glucichek.R.id as SettingsIds
import com.quanoto.glucichek.R.layout as SettingsLayouts
import com.quanoto.glucichek.R.string as SettingsStrings
import app.main.modules.features.settings.adapter.FeedbackAdapter
import app.main.modules.features.settings.model.ContentDescriptions
import app.main.modules.features.settings.model.FeedbackItem
import app.main.modules.features.settings.ui.FeedbackEmailRetry
import app.main.modules.features.settings.viewmodel.FeedbackViewModel
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import kotlinx.android.synthetic.main.fragment_feedback.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Screen listing the feedback options: contacting support by e-mail, reviewing the app on the
 * Google Play Store and sharing the app.
 */
class FeedbackFragment : BaseFragment() {

    val viewModel: FeedbackViewModel by viewModel()

    override fun onBackPressed() { close() }
    override fun onCloseClicked() { close() }

    companion object {

        @JvmStatic
        fun sendFeedbackEmail(fragment: FeedbackFragment) {
            fragment.analyticsTracker.logEvent("contact_roche_click")
            val subject = fragment.resources.getString(SettingsStrings.feedback_email_subject)
            // The template's placeholders are filled in order with the manufacturer, model,
            // Android release and a fixed build string. Formatting throws if the template has more
            // than four placeholders.
            val body = fragment.resources.getString(SettingsStrings.feedback_email_body,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, "4.1.4_18636")

            with (Intent(Intent.ACTION_SENDTO)) {
                val emailAddress = fragment.getString(SettingsStrings.support_contact_emailAddress)
                // ACTION_SENDTO with a bare mailto: URI resolves only to e-mail apps. The
                // recipient goes in EXTRA_EMAIL, which takes an array of addresses.
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
                try {
                    fragment.startActivity(this)
                }
                catch (activityNotFound: ActivityNotFoundException) {
                    Timber.e(activityNotFound)
                    fragment.showAlertDialog(AlertDialogConfig(
                        fragment.resources.getString(SettingsStrings.generic_error_title),
                        fragment.resources.getString(SettingsStrings.feedback_email_no_client),
                        fragment.resources.getString(SettingsStrings.ok),
                        null,
                        null
                    ), FeedbackEmailRetry(fragment), null)
                }
            }
        }

        @JvmStatic
        fun openReviewPage(fragment: FeedbackFragment) {
            fragment.analyticsTracker.logEvent("contact_review_app_click")
            try {
                with(Intent(Intent.ACTION_VIEW)) {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=com.quanoto.glucichek")
                    // Pinning the package to the Play Store app means startActivity throws when
                    // that app is missing, so the toast is shown instead of the link opening in a
                    // browser.
                    setPackage("com.android.vending")
                    fragment.startActivity(this)
                }
            } catch (exception: ActivityNotFoundException) {
                Toast.makeText(fragment.context,
                    fragment.resources.getString(SettingsStrings.play_store_not_found), Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun shareApp(fragment: FeedbackFragment) {
            fragment.analyticsTracker.logEvent("contact_share_app_click")
            val text = fragment.resources.getString(SettingsStrings.settings_share_text)
            with (Intent()) {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
                // createChooser makes the user pick a target on every share, even if a default app
                // is set. The null title leaves the system's default chooser title.
                fragment.startActivity(Intent.createChooser(this, null))
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The three arrays are indexed together, so both description arrays must be at least as
        // long as feedbacks, or the loop throws ArrayIndexOutOfBoundsException.
        val feedbacks = resources.getStringArray(SettingsArrays.feedbacks)
        val feedbacksCdTitle = resources.getStringArray(SettingsArrays.feedbacks_content_descriptions_title)
        val feedbacksCdArrow = resources.getStringArray(SettingsArrays.feedbacks_content_descriptions_arrow)
        val itemList = ArrayList<FeedbackItem>()

        for (i in feedbacks.indices) {
            val item = FeedbackItem(
                feedbacks[i],
                i,
                ContentDescriptions(feedbacksCdTitle[i], feedbacksCdArrow[i])
            )
            itemList.add(item)
        }

        val adapter = FeedbackAdapter(itemList, SettingsLayouts.item_feedback, viewModel)
        feedbackRV.setHasFixedSize(true)
        // feedbackRV comes from the synthetic import of fragment_feedback and needs the inflated
        // view. That view exists here because onActivityCreated runs after onCreateView has
        // returned it.
        feedbackRV.layoutManager = LinearLayoutManager(context)
        feedbackRV.adapter = adapter
        // With splitting off, a multi-touch cannot reach two rows at once, so one gesture cannot
        // trigger two feedback actions.
        feedbackRV.isMotionEventSplittingEnabled = false

        // Using viewLifecycleOwner removes these observers in onDestroyView, so a recreated view
        // does not add duplicates.
        viewModel.emailEvent.observe(viewLifecycleOwner, FeedbackObserver(0,this))
        viewModel.reviewEvent.observe(viewLifecycleOwner, FeedbackObserver(1,this))
        viewModel.shareEvent.observe(viewLifecycleOwner, FeedbackObserver(2,this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater, SettingsLayouts.fragment_feedback, container, false
        )
        binding.lifecycleOwner = this
        // The cast throws if fragment_feedback lacks a view with id navigationHeader or that view
        // is not a Toolbar.
        setToolbar(binding.root.findViewById<View>(SettingsIds.navigationHeader) as Toolbar)

        return binding.root
    }

    override fun close() {
        navigator.navigate(this, Navigator.Destination.OPEN_SETTINGS)
    }

    override fun onResume() {
        super.onResume()
        // Tracking in onResume logs the screen on every return to it, not only on first creation.
        analyticsTracker.trackScreen(this, "settings_feedback")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews(view)
    }
}
