/*
 * Holds the selected day as the epoch millis of its midnight and swaps the repository's meal query
 * whenever that value changes. dayMeals is what the screen observes. events is for one-shot
 * requests to the screen.
 */
package com.quanoto.glucichek.feature.carbs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Transformations
import com.quanoto.glucichek.core.data.meal.MealItem
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.core.ui.event.SingleLiveEvent
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseViewModel.TimeRange
import java.util.Date

/**
 * The carbs tab: the meals of the selected day (its local midnight; today at first).
 */
class CarbsViewModel(private val meals: MealRepository) : ViewModel() {

    sealed class Event {
        data class AddFood(val mealEventId: Int) : Event()
        object FoodLimitReached : Event()
    }

    /**
     * DAY.start yields today's local midnight, so the first query is for today.
     */
    val selectedDate = MutableLiveData(TimeRange.DAY.start(Date()).timeInMillis)

    val events = SingleLiveEvent<Event>()

    /**
     * Each new day drops the previous day's query and observes meals.day for the new one.
     */
    val dayMeals: LiveData<List<MealItem>> = Transformations.switchMap(selectedDate) { meals.day(it) }
}
