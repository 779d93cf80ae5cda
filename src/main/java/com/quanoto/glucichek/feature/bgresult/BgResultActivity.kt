/*
 * Screen for entering a blood glucose reading. It binds a layout to a view model created from an
 * event id in the intent, and implements the MealView callbacks setDate and close used with a
 * MealPresenter date picker. The chosen time lives in viewModel.dateState, while the now and
 * select buttons only show which date mode is active. Save, delete, error and not-allowed outcomes
 * come back as observed LiveData events, which this class turns into a result code, dialogs,
 * navigation or finishing.
 */
package com.quanoto.glucichek.feature.bgresult

import android.app.Activity
import android.content.Intent
import com.quanoto.glucichek.BR
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.extensions.setSafeOnClickListener
import com.quanoto.glucichek.core.ui.picker.MealPresenter
import com.quanoto.glucichek.core.ui.picker.view.MealView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar
import java.util.Date

class BgResultActivity : BaseActivity(), MealView {

    private val viewModel: BgResultViewModel by viewModel {
        // The id extra falls back to -1 when absent, and that value is handed to the view model's
        // constructor through Koin parameters.
        parametersOf(intent.getIntExtra("com.quanoto.glucichek.param.bg_event_id", -1))
    }

    /**
     * Built with this activity as both context and view, starting from the current time.
     */
    private val datePicker = MealPresenter(this, this, Calendar.getInstance().time)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_bg_result)
        binding.lifecycleOwner = this
        binding.setVariable(BR.viewModel, viewModel)
    
        setToolbar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)
    
        // Hides the keyboard whenever the container takes focus. The Done action below moves focus
        // here, so pressing Done also closes the keyboard.
        findViewById<LinearLayout>(R.id.container).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
        }

        findViewById<TextView>(R.id.nowButton).apply {
            isSelected = true
            // Passes false so setDate leaves the mode alone, then marks "now" as the active mode
            // explicitly.
            setOnClickListener { setDate(System.currentTimeMillis(), false); setDateMode(true) }
        }
         findViewById<ImageButton>(R.id.selectButton).apply {
             isSelected = false
             setOnClickListener { datePicker.start() }
        }

        findViewById<EditText>(R.id.bgResultET).apply {
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                hint = if (hasFocus) "" else getString(R.string.home_bgDetail_insertValue)
            }
            setOnEditorActionListener { _, actionId, _->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    this@BgResultActivity.findViewById<LinearLayout>(R.id.container).requestFocus()
                    true
                } else false
            }
        }

        findViewById<AppCompatButton>(R.id.saveButton).setSafeOnClickListener { viewModel.save() }
        findViewById<AppCompatButton>(R.id.saveAndEnterInsulinButton).setSafeOnClickListener { viewModel.saveAndEnterInsulin() }

        viewModel.saveState.observe(this, Observer {
            // Only a true value sets RESULT_OK. A false value leaves the result untouched.
            if (it) setResult(Activity.RESULT_OK)
        })
        viewModel.dateChange.observe(this, Observer { datePicker.start() })
        viewModel.timeState.observe(this, Observer { setDateMode(false) })
        viewModel.closeEvent.observe(this, Observer { finish() })
        viewModel.errorEvent.observe(this, Observer { showGenericErrorDialog() })
        viewModel.deleteEvent.observe(this, Observer<Int> { showDeleteDialog(it) })
        viewModel.notAllowedEvent.observe(this, Observer<Boolean> { isShared ->
            if (isShared) showCannotEditDialog() else showCannotRemoveDialog()
        })

        val selectedDate: Date? = intent.getSerializableExtra("com.quanoto.glucichek.param.bg_selected_date") as Date?
        val nowTime = System.currentTimeMillis()
        // A selected date in the future is clamped to the current time. For example, a selected
        // date of tomorrow becomes now. A missing date also yields now.
        val timeMillis = selectedDate?.time?.takeIf { it <= nowTime } ?: nowTime
        // Calendar mode is chosen whenever a date was passed in, even if it was clamped to now.
        setDate(timeMillis, selectedDate != null)

        // The insulin observer is registered only when insulin is enabled. It opens the insulin
        // screen through an implicit action and closes this one.
        if (viewModel.insulinEnabled)
        viewModel.insulinEvent.observe(this, Observer { startActivity(Intent("com.quanoto.glucichek.action.insulin")); finish() })
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreen(this, "blood_glucose_test_create")
    }

    /**
     * Writes the time into the view model's date state. Passing true also switches the buttons to
     * calendar mode, while false keeps the current mode.
     */
    override fun setDate(timeInMillis: Long, forceCalendar: Boolean) {
        viewModel.dateState.value = Date(timeInMillis)
        if (forceCalendar) setDateMode(false)
    }

    override fun close() {
        finish()
    }

    /**
     * Keeps exactly one of the two buttons selected and swaps the calendar icon to match the
     * selected state.
     */
    fun setDateMode(isNow: Boolean) {
        findViewById<TextView>(R.id.nowButton).isSelected = isNow
        findViewById<ImageButton>(R.id.selectButton).apply {
            isSelected = !isNow
            setImageDrawable(ContextCompat.getDrawable(this@BgResultActivity, if (isNow) R.drawable.ic_calendar_unselected else R.drawable.ic_calendar))
        }

    }

    /**
     * Only acknowledges the error. The screen stays open, so the user can retry.
     */
    private fun showGenericErrorDialog() {
        showAlertDialog(AlertDialogConfig(
            resources.getString(R.string.generic_error_title),
            resources.getString(R.string.generic_error_subtitle),
            resources.getString(R.string.ok),
            null,
            null
        ), listener = {
            // NOP
        }, cancelListener = null)
    }

    /**
     * Shown when notAllowedEvent is false. Confirming closes the screen.
     */
    private fun showCannotRemoveDialog() {
        showAlertDialog(AlertDialogConfig(
            resources.getString(R.string.editBGValue_delete_cannot_remove_title),
            resources.getString(R.string.editBGValue_delete_cannot_remove_subtitle),
            resources.getString(R.string.editBGValue_delete_cannot_remove_ok),
            null,
            null
        ), listener = {
            finish()
        }, cancelListener = null)
    }

    /**
     * Shown when notAllowedEvent is true, which the observer calls isShared. Confirming closes the
     * screen.
     */
    private fun showCannotEditDialog() {
        showAlertDialog(AlertDialogConfig(
            resources.getString(R.string.editBGValue_cannotEditTitle),
            resources.getString(R.string.home_bgDetail_dataHasBeenShared),
            resources.getString(R.string.editBGValue_cannotEditOk),
            null,
            null
        ), listener = {
            finish()
        }, cancelListener = null)
    }

    /**
     * The id comes from deleteEvent. Only the confirm button deletes it, and cancel leaves
     * everything unchanged.
     */
    private fun showDeleteDialog(bgEventId: Int) {
        showAlertDialog(AlertDialogConfig(
            resources.getString(R.string.editBGValue_delete_modal_title),
            resources.getString(R.string.editBGValue_delete_modal_subtitle),
            resources.getString(R.string.editBGValue_delete),
            resources.getString(R.string.editBGValue_cancel),
            null
        ), listener = {
            viewModel.delete(bgEventId)
        }, cancelListener = {
            // NOP
        })
    }

}
