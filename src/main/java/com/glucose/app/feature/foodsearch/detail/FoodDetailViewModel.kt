/*
 * Drives the food detail screen. loadFood reads the food and its ranked portions from the food
 * database and fills food, the portion tabs and the quantity; every label is derived from those
 * LiveData through map. The user's choices go through selectPortion and customPortion.
 * addFoodToMeal or addFoodToLastMeal then hands the food's ref and quantity() to the meal
 * repository and reports the result through saveState, closeEvent or actions. loadFood does its
 * reads on the calling dispatcher and switches to main only to set values.
 */
package com.glucose.app.feature.foodsearch.detail

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.shared.base.core.data.provider.DatabaseProvider
import com.glucose.app.core.ui.state.SaveState
import com.glucose.app.feature.foodsearch.R
import com.glucose.app.feature.foodsearch.detail.image.FoodImageProvider
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.data.meal.MealRepository
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * A food, its portions and the quantity to add: a preset portion's or a custom one. Opened for a
 * meal (mealEventId) it adds to it, or sets its food mealFoodId unless isMealFoodCreate.
 */
class FoodDetailViewModel(
    private val foodId: Int,
    private val mealEventId: Int,
    private val mealFoodId: Int,
    private val quantity: Int,
    private val isMealFoodCreate: Boolean,
    private val context: Context,
    private val meals: MealRepository,
    private val databases: DatabaseProvider,
    private val imageProvider: FoodImageProvider,
    val analytics: AnalyticsTracker
) : ViewModel() {

    sealed class Action {
        object ShowAddError : Action()
        data class EditFood(val foodId: Int) : Action()
    }

    /** A portion tab: its quantity (null: no such portion) and picture. */
    data class Portion(val value: Int?, val imagePath: String?)

    /** portions: the three preset tabs, then the custom one. */
    data class FoodItem(val ref: String, val isCustom: Boolean, val title: String, val unit: String, val carbohydrates: Double, val portions: List<Portion>)

    /**
     * Jobs in this scope are cancelled with the view model and run on the io dispatcher.
     */
    val scope = viewModelScope + AppDispatchers.io()
    /**
     * The DAO is fetched from the provider on each use rather than held.
     */
    private val foods get() = databases.foodDatabase.foodItemDao()

    val food = MutableLiveData<FoodItem?>()
    val portionTab = MutableLiveData<Int>()

    /** The preset tab picked; null once the custom portion was edited. */
    val selectedPortion = MutableLiveData<Int?>()

    /** The quantity to add, in the food's unit. */
    val customPortion = MutableLiveData<Int?>()
    /**
     * Only customPortion changes drive these labels, and they read food.value at that moment.
     * loadFood sets food before customPortion, so the unit is already there on first load.
     */
    val customPortionText = map(customPortion) { q -> q?.let { "$it ${food.value?.unit}" }.orEmpty() }
    /**
     * Carbohydrates are given per 100 units, so 12.5 per 100 g with 80 g gives 12.5 * 80 / 100 =
     * 10.0. A missing food or quantity counts as 0.
     */
    val carbsLabel = map(customPortion) { q -> context.getString(R.string.foodDetail_carbs, (food.value?.carbohydrates ?: 0.0) * (q ?: 0) / 100) }
    val portionLabel = map(customPortion) { q -> q?.let { context.getString(R.string.foodDetail_portion, it, food.value?.unit) }.orEmpty() }
    val customPortionLabel = map(food) { it?.let { context.getString(R.string.foodDetail_per100, it.carbohydrates, it.unit) }.orEmpty() }
    val hasPortionImages = map(food) { it?.portions?.any { portion -> portion.imagePath != null } == true }
    private val custom = map(food) { it?.isCustom == true }

    /** The latest meal, null when there is none. */
    val lastMealId = MutableLiveData<Int?>()
    val actions = MutableLiveData<Action>()
    val saveState = MutableLiveData<SaveState>()
    val closeEvent = MutableLiveData<Unit>()

    val isForMeal get() = mealEventId > 0

    fun isCustom(): LiveData<Boolean> = custom

    fun isFoodCustom() = food.value?.isCustom == true

    fun quantity() = customPortion.value ?: 0

    /** The number the text starts with ("120 g": 120), if any. */
    fun parseQuantity(text: CharSequence) = text.takeWhile { it.isDigit() }.toString().toIntOrNull()

    /** A quantity of at least 1, at most MAX_QUANTITY; else null. */
    fun validQuantity(quantity: Int?) = quantity?.takeIf { it > 0 }?.coerceAtMost(MAX_QUANTITY)

    /**
     * tab must lie between 0 and CUSTOM_TAB, because portions always holds four entries. The
     * custom tab, or a preset without a quantity, sets customPortion to null, and selectedPortion
     * takes tab even for the custom tab.
     */
    fun selectPortion(tab: Int) {
        portionTab.value = tab
        selectedPortion.value = tab
        customPortion.value = food.value?.portions?.get(tab)?.value
    }

    fun editFood() {
        actions.value = Action.EditFood(foodId)
    }

    /**
     * Loads the food (none closes the screen) and the last meal. The first load shows the
     * quantity passed, on a preset tab if one has it; else the first portion.
     */
    suspend fun loadFood() {
        // With no food of that id, the screen closes through closeEvent and nothing else is set.
        val row = foods.getById(foodId.toLong()) ?: return closeEvent.postValue(Unit)
        // At most the first three ranked portions become presets. List always builds CUSTOM_TAB +
        // 1 = 4 tabs, filling missing presets with Portion(null, null). Index 3, the custom tab,
        // never has a value or a picture.
        val presets = foods.getPortions(row.ref).take(CUSTOM_TAB)
        val portions = List(CUSTOM_TAB + 1) { i ->
            Portion(presets.getOrNull(i)?.value?.toInt(), imageProvider.imagePath(presets.getOrNull(i)?.photoName))
        }
        val item = FoodItem(row.ref, row.isCustom, row.title, row.portionUnit, row.carbohydrates, portions)
        val lastMeal = meals.lastMealId()
        withContext(AppDispatchers.main()) {
            lastMealId.value = lastMeal
            // Only the first load picks the tab and quantity; later loads refresh food and
            // lastMealId and keep the user's choice.
            val first = food.value == null
            food.value = item
            if (!first) return@withContext
            // With a quantity passed, the first preset holding exactly that quantity is chosen, or
            // else the custom tab with selectedPortion null; without one, tab 0 is chosen.
            // Example: presets 50, 100, 150 with quantity 100 give tab 1, while quantity 120 gives
            // tab 3 showing 120. Without a quantity, customPortion takes tab 0's value, or 100
            // when that tab has none.
            val preset = if (quantity > 0) portions.indexOfFirst { it.value == quantity }.takeIf { it >= 0 } else 0
            portionTab.value = preset ?: CUSTOM_TAB
            selectedPortion.value = preset
            customPortion.value = if (quantity > 0) quantity else portions[0].value ?: 100
        }
    }

    fun addFoodToMeal() = addTo(mealEventId)

    /**
     * With no meal stored, -1 is passed to the repository as the meal id.
     */
    fun addFoodToLastMeal() = addTo(meals.lastMealId() ?: -1)

    /** A meal that holds the most foods already refuses it (ShowAddError). */
    private fun addTo(eventId: Int) {
        // Does nothing before the food has loaded.
        val food = food.value ?: return
        // The existing meal food is updated only when it is being edited (not isMealFoodCreate,
        // and mealFoodId > 0) in the meal the screen was opened for. Adding to the last meal, or
        // any other case, adds a new entry.
        val stored = if (!isMealFoodCreate && mealFoodId > 0 && eventId == mealEventId) {
            meals.updateFood(eventId, mealFoodId, food.ref, quantity())
        } else {
            meals.addFood(eventId, food.ref, quantity())
        }
        // Posted rather than set, so this may run off the main thread. On success, SAVED is
        // followed by closing; on failure, ERROR comes with ShowAddError.
        saveState.postValue(if (stored) SaveState.SAVED else SaveState.ERROR)
        if (stored) closeEvent.postValue(Unit) else actions.postValue(Action.ShowAddError)
    }

    /**
     * The delete runs in the io scope, and the screen closes even when no food was loaded.
     */
    fun deleteFood() = scope.launch {
        food.value?.let { foods.delete(it.ref) }
        closeEvent.postValue(Unit)
    }

    /**
     * CUSTOM_TAB is both the custom tab's index and the number of preset tabs.
     */
    companion object {
        const val CUSTOM_TAB = 3
        const val MAX_QUANTITY = 9999
    }
}
