/*
 * Drives the screen for editing an insulin event's dose. In onCreate the holder inflates the
 * data-bound layout and hands the view model to the layout. It then wires views to listener and
 * observer objects, and each of those receives the holder so it can reach the activity and binding
 * through it. The view model is built lazily from the event id and pen address in the launching
 * intent. Save and delete clicks fire view model events, and error, loading, saved, state and
 * selection updates come back through the observers. Each start triggers a fresh load, and each
 * resume reports a screen view.
 */
package com.quanoto.glucichek.feature.insulin.views

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.extensions.MaxLengthFilter
import com.quanoto.glucichek.core.ui.extensions.disabledColorStateList
import com.quanoto.glucichek.core.ui.extensions.setSafeOnClickListener
import com.quanoto.glucichek.feature.insulin.R
import com.quanoto.glucichek.feature.insulin.databinding.ActivityMallyaInsulinBinding
import com.quanoto.glucichek.feature.insulin.listeners.ConfirmationListener
import com.quanoto.glucichek.feature.insulin.listeners.ContainerFocusListener
import com.quanoto.glucichek.feature.insulin.listeners.ErrorObserver
import com.quanoto.glucichek.feature.insulin.listeners.InsulinEditorActionListener
import com.quanoto.glucichek.feature.insulin.listeners.InsulinFocusListener
import com.quanoto.glucichek.feature.insulin.listeners.LoadingObserver
import com.quanoto.glucichek.feature.insulin.listeners.SaveClickListener
import com.quanoto.glucichek.feature.insulin.listeners.SavedObserver
import com.quanoto.glucichek.feature.insulin.listeners.SelectionChangeListener
import com.quanoto.glucichek.feature.insulin.listeners.SelectionObserver
import com.quanoto.glucichek.feature.insulin.listeners.StateObserver
import com.quanoto.glucichek.feature.insulin.viewmodels.InsulinViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

/**
 * Activity to set the insulin dose of an insulin event.
 */
class MallyaInsulinActivity : BaseActivity() {

    /**
     * Assigned only in ActivityHolder.bind, which onCreate calls; a listener or observer reading
     * it before then hits an uninitialized lateinit property.
     */
    lateinit var binding: ActivityMallyaInsulinBinding

    /**
     * Created on first access, which happens inside bind during onCreate, so the intent is already
     * available; a missing event id becomes -1 and a missing pen address becomes null.
     */
    private val viewModel: InsulinViewModel by viewModel {
        parametersOf(
            intent.getIntExtra("com.quanoto.glucichek.param.insulin_event_id", -1),
            intent.getStringExtra("com.quanoto.glucichek.param.pen_address_id")
        )
    }

    /**
     * Keeps view setup in one place and is passed as the argument to every listener and observer,
     * which reach the activity through the activity property.
     */
    inner class ActivityHolder {
        val activity get() = this@MallyaInsulinActivity

        fun bind(activity: MallyaInsulinActivity) {
            // Must run first, since every later step reads views from the binding assigned here.
            binding = DataBindingUtil.setContentView(activity, R.layout.activity_mallya_insulin)

            // Bind activity
            binding.lifecycleOwner = activity
            // The lifecycle owner set above lets LiveData bound in the layout update the views,
            // and this variable gives the layout expressions the same view model instance the
            // listeners and observers use.
            binding.setVariable(BR.viewModel, viewModel)

            binding.closeButton.setOnClickListener(SaveClickListener(this))

            // Set support action bar for the header
            val toolbar = binding.navigationHeader.toolbar
            // Makes the header toolbar the activity's action bar, so it must run after
            // setContentView has created the toolbar view.
            setSupportActionBar(toolbar)

            // Set focus change listener on the container
            binding.container.onFocusChangeListener = ContainerFocusListener(this)

            // Set focus change listener on the insulinET
            binding.insulinET.onFocusChangeListener = InsulinFocusListener(this)

            // Set the listener on the insulinET
            binding.insulinET.setOnEditorActionListener(InsulinEditorActionListener(this))

            // Replace the max value filter of the insulinET
            binding.insulinET.let {
                // Copies the current filters, drops every MaxLengthFilter already present and
                // appends one built with 80. This leaves exactly one such filter, in last
                // position, while the other filters keep their order.
                val filters = it.filters.toMutableList()
                filters.removeAll { filter -> filter is MaxLengthFilter }
                filters.add(MaxLengthFilter(80))
                it.filters = filters.toTypedArray()
            }

            binding.selMallyaInsulin.onConfirmationAsked = ConfirmationListener(this)

            binding.selMallyaInsulin.setOnSelectionChange(SelectionChangeListener(this))

            // Save and delete only trigger view model events here, and their outcome reaches the
            // screen later through the observers registered below.
            binding.saveButton.setSafeOnClickListener {
                viewModel.saveEvent.call()
            }

            binding.rdButtonPriming.setOnClickListener {
                viewModel.rbFlagSet.set(true)
                viewModel.primingActivated.set(false)
                viewModel.injectionActivated.set(true)
            }

            binding.rdButtonInjection.setOnClickListener {
                viewModel.rbFlagSet.set(true)
                viewModel.primingActivated.set(true)
                viewModel.injectionActivated.set(false)
            }

            binding.deleteButton.setSafeOnClickListener {
                viewModel.deleteEvent.call()
            }

            // Each observer is tied to the activity's lifecycle, so it stops getting updates once
            // the activity is destroyed and is registered again by the next onCreate.
            viewModel.errorEvent.observe(activity, ErrorObserver(this))

            viewModel.loading.observe(activity, LoadingObserver(this))

            viewModel.savedEvent.observe(activity, SavedObserver(this))

            viewModel.stateEvent.observe(activity, StateObserver(this))

            viewModel.selectionEvent.observe(activity, SelectionObserver(this))

            // Give each view its disabled colors
            for (view in listOf<View>(
                binding.entriesTitle,
                binding.mallyaInsulinInjectionDatetimeHeaderTv,
                binding.mallyaInsulinInjectionDatetimeDateTv,
                binding.mallyaInsulinInjectionDatetimeTimeTv,
                binding.unitsHint,
                binding.unitsLabel,
                binding.mallyaInsulinTitle,
                binding.mallyaInsulinInjectionDatetimeIv,
                binding.selMallyaInsulin,
                binding.rdButtonInjection,
                binding.rdButtonPriming,
                binding.editTextView
            )) {
                // Views are handled by type. An ImageView gets a tint list, and an EditText gets
                // hint and text colors. A RadioButton gets a button tint list and text color, and
                // any other TextView gets a text color. Anything else is only logged. Each state
                // list combines the textDisabled color with the view's current default color.
                val disabledColorRes = R.color.textDisabled
                // Fallback used only when an ImageView or RadioButton has no tint list; it is
                // declared inside the loop, so a tint found for one view never carries over to the
                // next.
                var defaultColor = Color.GREEN
                if (view is ImageView) {
                    val disabledColor = ContextCompat.getColor(view.context, disabledColorRes)
                    val tintColor = view.imageTintList?.defaultColor
                    if (tintColor == null) {
                        Timber.i(
                            "ImageView should define an android:tint to have a default color. Fallback to green (%s)",
                            view
                        )
                    } else {
                        defaultColor = tintColor
                    }
                    view.imageTintList = disabledColorStateList(disabledColor, defaultColor)
                    continue
                }
                if (view is TextView) {
                    // EditText and RadioButton are TextView subclasses, so they are checked inside
                    // this branch before the plain TextView case, and each continue keeps a view
                    // from being colored twice.
                    if (view is EditText) {
                        val disabledColor = ContextCompat.getColor(view.context, disabledColorRes)
                        view.setHintTextColor(disabledColorStateList(disabledColor, view.textColors.defaultColor))
                        view.setTextColor(
                            disabledColorStateList(view.context.getColor(disabledColorRes), view.textColors.defaultColor)
                        )
                        continue
                    }
                    if (view is RadioButton) {
                        val disabledColor = ContextCompat.getColor(view.context, disabledColorRes)
                        val tintColor = view.buttonTintList?.defaultColor
                        if (tintColor == null) {
                            Timber.i(
                                "RadioButton should define an android:buttonTint to have a default color. Fallback to green (%s)",
                                view
                            )
                        } else {
                            defaultColor = tintColor
                        }
                        view.buttonTintList = disabledColorStateList(disabledColor, defaultColor)
                        view.setTextColor(
                            disabledColorStateList(view.context.getColor(disabledColorRes), view.textColors.defaultColor)
                        )
                        continue
                    }
                    val disabledColor = ContextCompat.getColor(view.context, disabledColorRes)
                    view.setTextColor(disabledColorStateList(disabledColor, view.textColors.defaultColor))
                    continue
                }
                // Reached only for views that are neither ImageView nor TextView; their colors are
                // left unchanged.
                Timber.i("Could not set disable color for view of type ${view::class.simpleName}")
            }
        }
    }

    inner class ErrorHandler {
        /**
         * Builds a dialog from the generic error title, subtitle and an OK label, passing null for
         * the last two config values; the dismiss callback simply closes the dialog.
         */
        fun showGenericError() {
            with(
                AlertDialogConfig(
                    getString(R.string.generic_error_title),
                    getString(R.string.generic_error_subtitle),
                    getString(R.string.ok),
                    null,
                    null
                )
            ) {
                showAlertDialog(this, onDismiss = { dialog -> dialog.dismiss() })
            }
        }
    }

    /**
     * Both are created with the activity instance but touch no views until bind or
     * showGenericError runs.
     */
    val holder = ActivityHolder()
    val errorHandler = ErrorHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the base activity is fully set up before the layout and
        // listeners are created.
        holder.bind(this)
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, so each return to the foreground counts as a new display of
        // the screen.
        analytics.trackScreen(this, "mallya_insulin_dose_display")
    }

    override fun onStart() {
        super.onStart()
        // Launched on every start, so coming back from the background reloads the event; it runs
        // in the view model's coroutine scope rather than one tied to the activity.
        viewModel.coroutineScope.launch {
            viewModel.load()
        }
    }

}
