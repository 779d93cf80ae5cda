/*
 * Builds meal cards and food rows by hand. addMealCard inflates a card, fills in its title and
 * food rows through showFoods, and shows the edit and add-food buttons only when an edit listener
 * is given. The listener interfaces carry ids as Int, so each card converts the food and meal-food
 * ids before calling out.
 */
package com.quanoto.glucichek.core.ui.meal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.meal.MealFoodItem
import com.quanoto.glucichek.core.data.meal.MealItem
import java.text.DateFormat
import java.util.Date

/** A day was picked; month is zero-based. */
interface DateSelectionListener {
    /**
     * The same signature lets CalendarPicker.Listener satisfy this interface and the picker's own
     * listener with one lambda.
     */
    fun onDateSelected(year: Int, month: Int, day: Int)
}

interface MealEditListener {
    fun onEditMealClicked(mealEventId: Int)
    fun onAddFoodClicked(mealEventId: Int, foodCount: Int)
}

fun interface MealItemListener {
    fun onFoodClicked(foodId: Int, mealFoodId: Int, mealEventId: Int, quantity: String)
}

/**
 * The date is shown at medium length and the time at short length, in the default locale and time
 * zone.
 */
fun formatEntryDate(date: Long): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(date))

/** A row per food: title, quantity and carbs; a click goes to onClick. */
fun LinearLayout.showFoods(foods: List<MealFoodItem>, onClick: ((MealFoodItem) -> Unit)? = null) {
    // Old rows are removed first, so repeated calls replace the rows rather than add to them.
    removeAllViews()
    foods.forEach { food ->
        addView(TextView(context).apply {
            text = context.getString(R.string.meal_foodRow, food.title, food.quantity, food.unit, food.carbs)
            setPadding(0, 8, 0, 8)
            // Without onClick, rows are not clickable.
            if (onClick != null) setOnClickListener { onClick(food) }
        })
    }
}

/** Adds a meal's card: moment, carbs, foods and, with an editListener, edit and add-food buttons. */
fun ViewGroup.addMealCard(meal: MealItem, editListener: MealEditListener?, itemListener: MealItemListener?) {
    // attachToRoot is false here, but the parent's layout params still apply, and addView below
    // attaches the card.
    val card = LayoutInflater.from(context).inflate(R.layout.item_meal, this, false)
    card.findViewById<TextView>(R.id.mealTitle).text = context.getString(R.string.meal_title, formatEntryDate(meal.date), meal.carbs)
    card.findViewById<LinearLayout>(R.id.mealFoods).showFoods(meal.foods, itemListener?.let { listener ->
        { listener.onFoodClicked(it.foodId.toInt(), it.id.toInt(), meal.eventId, it.quantity.toString()) }
    })
    // The buttons' listeners are still set, but the buttons are hidden when there is no listener.
    card.findViewById<View>(R.id.mealActions).isVisible = editListener != null
    card.findViewById<View>(R.id.mealEdit).setOnClickListener { editListener?.onEditMealClicked(meal.eventId) }
    // foodCount is the number of foods already in the meal.
    card.findViewById<View>(R.id.mealAddFood).setOnClickListener { editListener?.onAddFoodClicked(meal.eventId, meal.foods.size) }
    // Cards are appended; this never clears earlier cards.
    addView(card)
}
