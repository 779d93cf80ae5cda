/*
 * Creates or edits an insulin dose. The intent's event id is passed as the Koin parameter for
 * InsulinViewModel. onCreate wires listeners for the "now" and "select date" mode buttons, the
 * dose field and save, then observes the view model's selection, toggle, dialog, binding, error
 * and, only in edit mode, edit-event streams. Date picks come back through onDateChanged, which
 * updates the view model and the button state. The companion helpers build the delete,
 * cannot-remove, cannot-edit and generic error dialogs, each with its own listener.
 */
package com.quanoto.glucichek.feature.insulin.views

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.picker.MealPresenter
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.extensions.setSafeOnClickListener
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.feature.insulin.R
import com.quanoto.glucichek.feature.insulin.input.DecimalInputFilter
import com.quanoto.glucichek.feature.insulin.viewmodel.InsulinViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar
import java.util.Date
import lib.app.modules.features.meal.DeleteCancelListener
import lib.app.modules.features.meal.SaveErrorListener

class InsulinActivity : BaseActivity(), MealPresenter.MealView {

    /**
     * This is created lazily, so getEventId reads the intent only on first access, which happens
     * in onCreate.
     */
    val viewModel: InsulinViewModel by viewModel {
        parametersOf(getEventId(this))
    }
    /**
     * This is built while the instance is constructed, so its starting time is when the activity
     * object was created, not when the screen was shown.
     */
    val dateSelector = MealPresenter(
        this,
        this,
        Calendar.getInstance().time)
    private val viewCache = HashMap<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ViewDataBinding = DataBindingUtil.setContentView(this, R.layout.activity_insulin)
        binding.lifecycleOwner = this
        binding.setVariable(BR.viewModel, viewModel)

        setSupportActionBar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)

        findCachedView(R.id.container).onFocusChangeListener = ContainerFocusListener(this)
        // Index 0 stands for the "now" mode and 1 for the custom date mode. The same pairing is
        // used by the observers below.
        findCachedView(R.id.nowButton).let {
            it.isSelected = true
            it.setOnClickListener(ModeClickListener(0, this))
        }
        findCachedView(R.id.selectButton).let {
            it.isSelected = false
            it.setOnClickListener(ModeClickListener(1, this))
        }
        (findCachedView(R.id.insulinET) as EditText).let {
            // Assigning filters replaces any filters the layout set. The dose input is governed
            // only by DecimalInputFilter with 3, 2 and the ceiling 999.99.
            it.filters = arrayOf<InputFilter>(DecimalInputFilter(3, 2, 999.99))
            it.onFocusChangeListener = InsulinFocusListener(this)
            it.setOnEditorActionListener(InsulinEditorListener(this))
        }
        findCachedView(R.id.saveButton).setSafeOnClickListener(SaveClickListener(this))

        // Each mode has a selection observer and a toggle observer built with the same index, so
        // the two streams drive the same button pair.
        viewModel.nowSelection.observe(this, SelectionObserver(0, this))
        viewModel.nowToggle.observe(this, ToggleObserver(0, this))
        viewModel.customSelection.observe(this, SelectionObserver(1, this))
        viewModel.customToggle.observe(this, ToggleObserver(1, this))
        viewModel.dialogEvent.observe(this, DialogEventObserver(this))
        viewModel.bindingState.observe(this, BindingObserver(binding))
        viewModel.errorEvent.observe(this, ErrorEventObserver(this))
        // editEvent is observed only when editing an existing event. In create mode it is never
        // subscribed.
        if (viewModel.isEditMode) {
            viewModel.editEvent.observe(this, EventObserver(this))
        }
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreen(this, "insulin_dose_create")
    }

    /**
     * Every change reaches the view model. Only a pick from the picker switches the buttons to the
     * custom date mode, through updateSelectionState(false).
     */
    override fun onDateChanged(date: Long, fromPicker: Boolean) {
        viewModel.date.value = Date(date)
        if (fromPicker) {
            updateSelectionState(selected = false)
        }
    }

    /**
     * selected describes the "now" button. For example, true selects nowButton, clears
     * selectButton and shows ic_calendar_unselected, while false selects selectButton and shows
     * ic_calendar.
     */
    fun updateSelectionState(selected: Boolean) {
        findCachedView(R.id.nowButton).isSelected = selected
        findCachedView(R.id.selectButton).isSelected = !selected
        val icon = if (selected) R.drawable.ic_calendar_unselected else R.drawable.ic_calendar
        (findCachedView(R.id.selectButton) as ImageButton).setImageDrawable(ContextCompat.getDrawable(this, icon))
    }

    /**
     * Each view is found once per id and reused. updateSelectionState relies on this when it looks
     * up selectButton twice.
     */
    fun findCachedView(id: Int): View = viewCache.getOrPut(id) { findViewById(id) }

    override fun onNavigateBack() {
        // Finishes directly instead of going through the navigator.
        finish()
    }

    companion object {
        @JvmStatic
        fun getEventId(activity: InsulinActivity): Int =
            activity.intent.getIntExtra("com.quanoto.glucichek.param.insulin_event_id", -1)

        @JvmStatic
        fun showDeleteDialog(activity: InsulinActivity, eventId: Int) {
            val config = AlertDialogConfig(
                title = activity.resources.getString(R.string.insulin_delete_modal_title),
                text = activity.resources.getString(R.string.insulin_delete_modal_subtitle),
                btnTextConfirm = activity.resources.getString(R.string.insulin_delete),
                btnTextCancel  = activity.resources.getString(R.string.button_cancel),
                null
            )
            activity.showAlertDialog(config, DeleteConfirmListener(activity, eventId), DeleteCancelListener())
        }

        @JvmStatic
        fun showCannotRemoveDialog(activity: InsulinActivity) {
            val config = AlertDialogConfig(
                title = activity.resources.getString(R.string.editInsulinValue_cannotRemoveTitle),
                text = activity.resources.getString(R.string.editInsulinValue_cannotRemoveSubTitle),
                btnTextConfirm = activity.resources.getString(R.string.editInsulinValue_cannotRemoveOk),
                btnTextCancel = null,
                null)

            activity.showAlertDialog(config, CannotRemoveListener(activity))
        }

        @JvmStatic
        fun showCannotEditDialog(activity: InsulinActivity) {
            val config = AlertDialogConfig(
                title = activity.resources.getString(R.string.editInsulinValue_cannotEditTitle),
                text = activity.resources.getString(R.string.editInsulinValue_cannotEditSubTitle),
                btnTextConfirm = activity.resources.getString(R.string.editInsulinValue_cannotEditOk),
                btnTextCancel = null,
                null)

            activity.showAlertDialog(config, CannotEditListener(activity))
        }

        @JvmStatic
        fun showGenericErrorDialog(activity: InsulinActivity) {
            val config = AlertDialogConfig(
                title = activity.resources.getString(R.string.generic_error_title),
                text = activity.resources.getString(R.string.generic_error_subtitle),
                btnTextConfirm = activity.resources.getString(R.string.ok),
                btnTextCancel = null,
                null)

            activity.showAlertDialog(config, SaveErrorListener())
        }
    }
}
