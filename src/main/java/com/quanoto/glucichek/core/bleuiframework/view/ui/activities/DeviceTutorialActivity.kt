/*
 * Shows a device tutorial whose device model, subject and pairing flag come either from the two
 * fixed Mallya guide actions or from intent extras. These values are resolved lazily and handed to
 * the Koin-provided DeviceTutorialViewModel. Its pages fill the tutorial view, its current page
 * drives screen tracking, and its events close the activity. On completion, Mallya-action launches
 * restart the task at the dashboard's pairing screen, while other launches return a result to the
 * caller.
 */
package com.quanoto.glucichek.core.bleuiframework.view.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil

import com.quanoto.glucichek.core.bleuiframework.R
import com.quanoto.glucichek.core.bleuiframework.databinding.DeviceTutorialActivityBinding
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject
import com.quanoto.glucichek.core.bleuiframework.viewmodels.DeviceTutorialViewModel
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.tutorial.TutorialPage

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import timber.log.Timber

internal class DeviceTutorialActivity : BaseActivity() {

    companion object {
        const val EXTRA_DEVICE_TYPE_ENUM = "EXTRA_DEVICE_TYPE_ENUM"
        const val EXTRA_DEVICE_TUTORIAL_SUBJECT = "EXTRA_DEVICE_TUTORIAL_SUBJECT"
        const val EXTRA_START_PAIRING_ON_GOT_IT = "EXTRA_START_PAIRING_ON_GOT_IT"

        const val RESULT_PAIRING_SHOULD_BE_STARTED_EXTRA = "DEVICE_TUTORIAL_START_PAIRING_EXTRA"
    }

    /**
     * This is resolved on first access. Without a Mallya action, a missing or wrongly typed extra
     * throws IllegalArgumentException.
     */
    private val deviceModel by lazy {
        when (intent.action) {
            "com.quanoto.glucichek.action.show_mallya_pairing_guide",
            "com.quanoto.glucichek.action.show_mallya_reset_guide" -> DeviceModel.MALLYA
            else -> intent.extras?.get(EXTRA_DEVICE_TYPE_ENUM) as? DeviceModel
                ?: throw IllegalArgumentException("Extra EXTRA_DEVICE_TYPE_ENUM must be specified")
        }
    }

    /**
     * It resolves the same way as deviceModel: the Mallya pairing and reset actions fix the
     * subject, and any other launch needs the extra.
     */
    private val tutorialSubject by lazy {
        when (intent.action) {
            "com.quanoto.glucichek.action.show_mallya_pairing_guide" -> DeviceDocumentationSubject.PAIRING
            "com.quanoto.glucichek.action.show_mallya_reset_guide" -> DeviceDocumentationSubject.RESET
            else -> intent.extras?.get(EXTRA_DEVICE_TUTORIAL_SUBJECT) as? DeviceDocumentationSubject
                ?: throw IllegalArgumentException("Extra EXTRA_DEVICE_TUTORIAL_SUBJECT must be specified")
        }
    }

    /**
     * The reset guide never requests pairing. Otherwise, absent extras or an absent key give
     * false.
     */
    private val startPairingOnGotIt by lazy {
        if (intent.action == "com.quanoto.glucichek.action.show_mallya_reset_guide") false
        else intent.extras?.getBoolean(EXTRA_START_PAIRING_ON_GOT_IT) ?: false
    }

    /**
     * Koin runs this lambda only when it creates the view model, and that is what forces the three
     * lazy values above.
     */
    private val viewModel: DeviceTutorialViewModel by viewModel(parameters = {
        parametersOf(
            deviceModel,
            tutorialSubject,
            startPairingOnGotIt,
        )
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<DeviceTutorialActivityBinding>(
            this,
            R.layout.device_tutorial_activity
        )

        // This lets LiveData used in the layout follow this activity's lifecycle.
        binding.lifecycleOwner = this
        // This is the first access to viewModel, so an invalid launch intent fails here.
        binding.blusyncPairingTutorialView.setup(
            supportFragmentManager,
            viewModel,
        )

        viewModel.pages.observe(this) { pages ->
            binding.blusyncPairingTutorialView.setPages(pages)
        }
        viewModel.events.observe(this) { event -> onEventReceived(event) }
        viewModel.currentPage.observe(this) { logScreenName(it) }
    }

    /**
     * A null page or screenName logs an empty name and tracks nothing.
     */
    private fun logScreenName(page: TutorialPage?) {
        Timber.d("logScreenName: ${page?.screenName ?: ""}")
        page?.screenName?.let { analytics.trackScreen(this, it) }
    }

    private fun onEventReceived(event: DeviceTutorialViewModel.Event) {
        when (event) {
            is DeviceTutorialViewModel.Event.Completed -> {
                // The launch action, not the subject, decides how completion leaves the activity.
                when (intent.action) {
                    "com.quanoto.glucichek.action.show_mallya_pairing_guide",
                    "com.quanoto.glucichek.action.show_mallya_reset_guide" -> {
                        // Opens the dashboard on the pairing screen for this device
                        val dashboardIntent = Intent("com.quanoto.glucichek.action.dashboard").apply {
                            // The existing task is cleared, so the dashboard starts as the only
                            // activity and this tutorial is not returned to.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            putExtra("navigate", "pair_your_device")
                            putExtra("com.quanoto.glucichek.param.device_model", deviceModel.name)
                        }
                        startActivity(dashboardIntent)
                        finish()
                    }
                    else -> {
                        // This local intent shadows the activity's intent property inside the
                        // block, and it carries startPairingOnGotIt and the model name back to the
                        // caller.
                        val intent = Intent().apply {
                            putExtras(
                                bundleOf(
                                    RESULT_PAIRING_SHOULD_BE_STARTED_EXTRA to startPairingOnGotIt,
                                    "com.quanoto.glucichek.param.device_model" to deviceModel.name,
                                )
                            )
                        }

                        // RESULT_OK is set only here. Dismissed and Unsupported finish without a
                        // result, so the caller gets RESULT_CANCELED.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
            is DeviceTutorialViewModel.Event.Dismissed -> finish()
            is DeviceTutorialViewModel.Event.Unsupported -> {
                // There is no tutorial to show for this device, so the activity logs the device
                // and closes.
                Timber.w(
                    "Device %s is not supported, documentation must be of type TutorialDocumentation",
                    event.device
                )
                finish()
            }
        }
    }
}
