/*
 * Runs the meal entry screen: it binds a data-bound layout to a MealViewModel built from four
 * values read from the launching Intent, then attaches listener and observer objects to the now,
 * select, save and delete buttons and to the view model's saveStatus and calendarSelected. Most of
 * those objects are given this activity, and the public show methods below are what the activity
 * exposes for them. A date chosen from the calendar goes back into the view model through
 * onDateSelected. After a successful save the activity finishes and, for a positive event id,
 * opens the meal detail screen.
 */
package com.quanoto.glucichek.feature.meal

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.picker.MealPresenter
import com.quanoto.glucichek.core.ui.extensions.setSafeOnClickListener
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import lib.app.modules.features.meal.CalendarSelectionObserver
import lib.app.modules.features.meal.DeleteCancelListener
import lib.app.modules.features.meal.DeleteConfirmListener
import lib.app.modules.features.meal.MealViewModel
import lib.app.modules.features.meal.ModeClickListener
import lib.app.modules.features.meal.R
import lib.app.modules.features.meal.SaveClickListener
import lib.app.modules.features.meal.SaveErrorListener
import lib.app.modules.features.meal.SaveStatusObserver
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Date

class MealActivity : BaseActivity(), MealPresenter.MealView {

    /**
     * The view model is lazy, so it is built on first access in onCreate, when the Intent is
     * already set. The four values are passed by position, so reordering them changes which value
     * each parameter receives.
     */
    private val viewModel: MealViewModel by viewModel { parametersOf(mealEventId, selectedFoodRef, selectedFoodQuantity, isSelectedFoodCustom) }

    private val mealPresenter = MealPresenter(this, this, null)

    /**
     * Each getter reads the Intent again on every access. A missing event id becomes -1.
     */
    private val mealEventId: Int
        get() = intent.getIntExtra("com.quanoto.glucichek.param.meal_event_id", -1)

    /**
     * orEmpty turns a missing food reference into an empty string, never null.
     */
    private val selectedFoodRef: String
        get() = intent.getStringExtra("com.quanoto.glucichek.param.food_to_add_ref").orEmpty()

    /**
     * A missing quantity becomes -1, the same default the event id uses.
     */
    private val selectedFoodQuantity: Int
        get() = intent.getIntExtra("com.quanoto.glucichek.param.food_to_add_quantity", -1)

    private val isSelectedFoodCustom: Boolean
        get() = intent.getBooleanExtra("com.quanoto.glucichek.param.is_food_to_add_custom", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_meal)
        // Without a lifecycle owner, LiveData expressions in the layout would not update the
        // views.
        binding.lifecycleOwner = this
        binding.setVariable(BR.viewModel, viewModel)

        // The cast throws if the navigationHeader view is missing or is not a Toolbar.
        setToolbar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)

        // The now button gets mode 0 and the select button gets mode 1.
        findViewById<TextView>(R.id.nowButton).setOnClickListener(ModeClickListener(0, this))
        findViewById<ImageButton>(R.id.selectButton).setOnClickListener(ModeClickListener(1, this))
        findViewById<Button>(R.id.saveButton).setSafeOnClickListener(SaveClickListener(this))

        viewModel.saveStatus.observe(this, SaveStatusObserver(this))
        viewModel.calendarSelected.observe(this, CalendarSelectionObserver(this))
    }

    override fun onStart() {
        super.onStart()
        // The delete listener is set again on every start, and each call replaces the previous
        // lambda.
        findViewById<AppCompatButton>(R.id.deleteButton).setOnClickListener { showDeleteDialog() }
    }

    override fun onBackRequested() {
        finish()
    }

    fun notifyPresenter() {
        mealPresenter.attachView(this)
    }

    // --- Dialog & Navigation Helpers ---

    fun showDeleteDialog() {
        val config = AlertDialogConfig(
            resources.getString(R.string.meal_deleteDialogTitle),
            resources.getString(R.string.meal_deleteDialogDescription),
            resources.getString(R.string.insulin_delete),
            resources.getString(R.string.button_cancel),
            null
        )
        // Only the confirm listener is given this activity. The cancel listener is built without
        // it.
        showAlertDialog(config, DeleteConfirmListener(this), DeleteCancelListener())
    }

    fun showSaveSuccess() {
        Toast.makeText(applicationContext, R.string.meal_saveSuccess, Toast.LENGTH_SHORT).show()
        // finish() does not stop this method, so the detail screen is still started after it.
        finish()

        // A view model id that is not positive, such as the -1 default, ends the save with only
        // the toast and finish.
        if (viewModel.mealEventId > 0) {
            val intent = Intent("com.quanoto.glucichek.action.meal_detail").apply {
                putExtra("com.quanoto.glucichek.param.meal_event_id", viewModel.mealEventId)
                // With CLEAR_TOP, if the detail screen is already in the task, every activity
                // above it is removed and it comes to the front.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
        }
    }

    /**
     * The two buttons always take opposite states. For example, true deselects now, selects the
     * select button and shows ic_calendar, while false shows ic_calendar_unselected.
     */
    fun showCalendarIconState(isSelected: Boolean) {
        findViewById<TextView>(R.id.nowButton).isSelected = !isSelected
        val selectButton = findViewById<ImageButton>(R.id.selectButton)
        selectButton.isSelected = isSelected
        val iconRes = when (isSelected) {
            true -> R.drawable.ic_calendar
            false -> R.drawable.ic_calendar_unselected
        }
        selectButton.setImageDrawable(ContextCompat.getDrawable(this, iconRes))
    }

    /**
     * Dates that do not come from the calendar are ignored. The Long is treated as epoch
     * milliseconds, and calendarSelected is set before selectedDate.
     */
    override fun onDateSelected(date: Long, isFromCalendar: Boolean) {
        if (isFromCalendar) {
            viewModel.calendarSelected.value = true
            viewModel.selectedDate.value = Date(date)
        }
    }

    fun showSaveErrorDialog() {
        // The dialog has only an OK button: its cancel label and cancel listener are both null.
        showAlertDialog(AlertDialogConfig(
            resources.getString(R.string.generic_error_title),
            resources.getString(R.string.generic_error_subtitle),
            resources.getString(R.string.ok),
            null,
            null
        ), SaveErrorListener(), null)
    }
}
