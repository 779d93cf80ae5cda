/*
 * Drives the carbs home screen: a data-bound layout shows the view model and reports meal edits,
 * date picks and item clicks back to this fragment as listener. Once the view exists,
 * onViewStateRestored wires the food search, keyboard hiding, the calendar button and the new-meal
 * button. Add-food clicks are not acted on directly: they post an Event to viewModel.events, which
 * onEventReceived (observed from onViewCreated) turns into either the add-food screen or a limit
 * dialog. The calendar picker and onDateSelected share viewModel.selectedDate as epoch millis.
 */
package com.quanoto.glucichek.feature.carbs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.glucose.app.core.meal.model.AddFoodFrom
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.core.navigation.Navigation
import com.quanoto.glucichek.core.ui.datepicker.CalendarPicker
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.extensions.hideKeyboard
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchListener
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchView
import com.quanoto.glucichek.core.ui.meal.DateSelectionListener
import com.quanoto.glucichek.core.ui.meal.MealEditListener
import com.quanoto.glucichek.core.ui.meal.MealItemListener
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.feature.carbs.databinding.FragmentCarbsBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class CarbsFragment : Fragment(), MealEditListener, DateSelectionListener, MealItemListener, CalendarPicker.Listener {
    private val viewModel: CarbsViewModel by viewModel()

    private val analytics: AnalyticsTracker by inject()

    /**
     * Lazily created view lookup cache, emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // Looks up only inside the fragment's current view, so it yields null before onCreateView
        // returns or after the view is gone, and the casting callers need the view to exist. Only
        // non-null results are stored.
        return viewCache!![id] ?: view?.findViewById<View>(id)?.also { viewCache!![id] = it }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        setStatusBarColor(R.color.white)
        setLightStatusBar(true)
        (getCachedView(R.id.foodSearchView) as FoodSearchView).setTheme(0)
        (getCachedView(R.id.foodSearchView) as FoodSearchView).setCallback(object : FoodSearchListener {
            override fun onFoodSelected(foodId: Int) {
                analytics.logEvent("home_foodsearch")
                startActivity(Navigation.foodDetail(foodId))
            }

            override fun onAddCustomFood() {
                analytics.logEvent("home_foodsearch_addcustom")
                startActivity(Intent(
                    "com.quanoto.glucichek.action.custom_food"
                ))
            }
        })
        (getCachedView(R.id.homeParentView) as ConstraintLayout).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    hideKeyboard()
                }
            }

        (getCachedView(R.id.calendar_button) as ImageButton).setOnClickListener {
            showDatePicker()
        }
        (getCachedView(R.id.add_new_meal) as AppCompatButton).setOnClickListener {
            analytics.logEvent("create_new_meal")
            startActivity(Intent(
                "com.quanoto.glucichek.action.meal"
            ))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        val binding: FragmentCarbsBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_carbs, container, false
        )
        // Lets the layout observe the view model's LiveData under this fragment's lifecycle.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.listener = this
        binding.dateListener = this
        binding.itemListener = this
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view hierarchy gets fresh lookups instead of views from the destroyed one.
        viewCache?.clear()
    }

    override fun onEditMealClicked(mealEventId: Int) {
        // Opens meal editing for the given meal with fixed food-to-add extras: an empty reference,
        // quantity -1 and not custom.
        val intent = Intent("com.quanoto.glucichek.action.edit_meal")
        intent.putExtra("com.quanoto.glucichek.param.meal_event_id", mealEventId)
        intent.putExtra("com.quanoto.glucichek.param.food_to_add_ref", "")
        intent.putExtra("com.quanoto.glucichek.param.food_to_add_quantity", -1)
        intent.putExtra("com.quanoto.glucichek.param.is_food_to_add_custom", false)
        startActivity(intent)
    }

    override fun onAddFoodClicked(mealEventId: Int, foodCount: Int) {
        // A meal takes another food only while it holds fewer than 10
        viewModel.events.value = if (foodCount < MealRepository.MAX_FOODS) {
            CarbsViewModel.Event.AddFood(mealEventId)
        } else {
            CarbsViewModel.Event.FoodLimitReached
        }
    }

    override fun onFoodClicked(foodId: Int, mealFoodId: Int, mealEventId: Int, quantity: String) {
        startActivity(
            Navigation.foodDetail(
                foodId, mealEventId, mealFoodId, quantity.toIntOrNull() ?: -1
            )
        )
    }

    override fun onDateSelected(year: Int, month: Int, day: Int) {
        Calendar.getInstance().run {
            // Clearing first zeroes the time-of-day fields, so the stored millis mark the start of
            // that local day; month is zero-based as Calendar expects.
            clear()
            set(year, month, day)
            viewModel.selectedDate.value = timeInMillis
        }
    }

    override fun onResume() {
        super.onResume()
        // Screen tracking and search clearing repeat on every resume, not just on the first
        // display.
        analytics.trackScreen(this, "carbs_home")
        (getCachedView(R.id.foodSearchView) as FoodSearchView).clearSearch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying the observer to viewLifecycleOwner removes it with the view, so a recreated view
        // does not receive each event twice.
        viewModel.events.observe(viewLifecycleOwner, ::onEventReceived)
    }

    private fun onEventReceived(event: CarbsViewModel.Event) {
        when (event) {
            is CarbsViewModel.Event.AddFood -> {
                analytics.logEvent("meal_details_add_food")
                val intent = Intent(
                    "com.quanoto.glucichek.action.add_food"
                )
                intent.putExtra(
                    "com.quanoto.glucichek.param.meal_event_id", event.mealEventId
                )
                // The origin travels as the enum's ordinal, so the receiving side depends on the
                // declaration order of AddFoodFrom.
                intent.putExtra(
                    "com.quanoto.glucichek.param.add_food_from", AddFoodFrom.CARBS.ordinal
                )
                startActivity(intent)
            }
            is CarbsViewModel.Event.FoodLimitReached -> {
                // The dialog's action is an empty lambda, so dismissing it only closes the dialog.
                showAlertDialog(
                    AlertDialogConfig(
                        getString(R.string.mealDetail_addFood_cta_errorTitle),
                        getString(R.string.mealDetail_addFood_cta_errorText),
                        getString(R.string.mealDetail_addFood_cta_errorButton)
                    ), {}
                )
            }
        }
    }

    private fun showDatePicker() {
        // With no date chosen yet, the picker opens on the current time; if the fragment has no
        // context, nothing is shown.
        val selectedDate = viewModel.selectedDate.value ?: System.currentTimeMillis()
        context?.let { ctx ->
            CalendarPicker(ctx, Date(selectedDate), listener = this).dialog.show()
        }
    }
}
