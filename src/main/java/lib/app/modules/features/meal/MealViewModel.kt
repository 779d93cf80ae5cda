/*
 * Holds a meal's editing state as LiveData, saves it through MealRepository with write and deletes
 * it on the IO dispatcher, reporting both through saveStatus.
 */
package lib.app.modules.features.meal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.glucose.app.core.ui.state.SaveState
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.core.ui.event.write
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.launch
import java.util.Date

/**
 * A meal created or edited: its moment (now, or one picked in the calendar) and its foods, with
 * the food to add (foodRef, foodQuantity) if one was passed.
 */
class MealViewModel(
    mealEventId: Int,
    foodRef: String,
    foodQuantity: Int,
    private val isFoodCustom: Boolean,
    private val meals: MealRepository,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    /** The meal's event id; a new meal's once it is saved. */
    @Volatile
    var mealEventId = mealEventId
        private set

    private val meal = meals.meal(mealEventId)
    /**
     * Both a ref and a positive quantity are needed: a blank ref or a quantity of 0 gives no food
     * to add.
     */
    private val foodToAdd = foodRef.takeIf { it.isNotEmpty() && foodQuantity > 0 }?.let { meals.foodItem(it, foodQuantity) }

    val isEdit = meal != null
    val selectedDate = MutableLiveData(meal?.let { Date(it.date) } ?: Date())
    /**
     * An edited meal starts on the calendar, so saving keeps its stored date rather than now.
     */
    val calendarSelected = MutableLiveData(isEdit)
    val foods = MutableLiveData(meal?.foods.orEmpty() + listOfNotNull(foodToAdd))
    val saveStatus = MutableLiveData<SaveState>()

    /** Stores the meal at its moment (now, unless one was picked) with the food to add. */
    fun save() = write({
        val date = if (calendarSelected.value == true) selectedDate.value!!.time else System.currentTimeMillis()
        // The id returned is kept, so a later save or delete targets the stored meal.
        mealEventId = meals.save(mealEventId, date, foodToAdd)
        if (foodToAdd != null) analytics.logFoodEvent("meal_food_added", isFoodCustom)
    }) { saveStatus.postValue(if (it) SaveState.SAVED else SaveState.ERROR) }

    fun delete() = viewModelScope.launch(AppDispatchers.io()) {
        meals.remove(mealEventId)
        // DELETED is posted only after remove returns.
        saveStatus.postValue(SaveState.DELETED)
    }
}
