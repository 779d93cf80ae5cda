package com.quanoto.glucichek.feature.carbs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Transformations
import com.quanoto.glucichek.core.data.meal.MealItem
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.core.ui.event.SingleLiveEvent
import java.util.Calendar

/**
 * The carbs tab: the meals of the selected day (its local midnight; today at first).
 */
class CarbsViewModel(private val meals: MealRepository) : ViewModel() {

    sealed class Event {
        data class AddFood(val mealEventId: Int) : Event()
        object FoodLimitReached : Event()
    }

    val selectedDate = MutableLiveData(Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis)

    val events = SingleLiveEvent<Event>()

    val dayMeals: LiveData<List<MealItem>> = Transformations.switchMap(selectedDate) { meals.day(it) }
}
