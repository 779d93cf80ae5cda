/*
 * A vertical layout holding a search field with result rows below it. Each edit of the trimmed
 * text rebuilds the rows from the food database: one row per match, then one row for adding a
 * custom food. Taps are forwarded to the FoodSearchListener set through setCallback. setTheme
 * chooses the text colour and re-runs the search so that existing rows pick it up.
 */
package com.quanoto.glucichek.core.ui.foodsearchview

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.R
import org.koin.core.KoinComponent
import org.koin.core.inject

/** Told which food was picked in a FoodSearchView, or that the user wants to add their own. */
interface FoodSearchListener {
    fun onFoodSelected(foodId: Int)
    fun onAddCustomFood()
}

/** A search over the food library's terms: the foods found, then a row to add a custom food. */
class FoodSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), KoinComponent {

    /**
     * Koin's inject is lazy, so the provider is resolved on the first non-empty search.
     */
    private val databases: DatabaseProvider by inject()
    /**
     * Until a listener is set, taps on rows do nothing.
     */
    private var listener: FoodSearchListener? = null
    /**
     * Read by addRow, so rows take the colour current when they were built.
     */
    private var textColor = 0
    private val field = EditText(context).apply {
        setHint(R.string.foodSearch_hint)
        isSingleLine = true
    }
    private val results = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        addView(field)
        addView(results)
        // The field is empty at this point, so this sets colours only.
        setTheme(0)
        // Surrounding spaces are trimmed, so a field of only spaces counts as empty.
        field.doAfterTextChanged { search(it.toString().trim()) }
    }

    /** 0: dark text for a light background; 1: light text for a dark one. */
    fun setTheme(theme: Int) {
        textColor = ContextCompat.getColor(context, if (theme == 1) R.color.white else R.color.text_primary)
        field.setTextColor(textColor)
        field.setHintTextColor(ContextCompat.getColor(context, R.color.grey_light))
        // Re-running the search rebuilds the rows in the new colour.
        search(field.text.toString().trim())
    }

    fun setCallback(listener: FoodSearchListener) {
        this.listener = listener
    }

    /**
     * Clearing fires the text watcher, and the empty search removes every row.
     */
    fun clearSearch() = field.text.clear()

    private fun search(text: String) {
        results.removeAllViews()
        // Empty text shows nothing, not even the add-custom row.
        if (text.isEmpty()) return
        databases.foodDatabase.foodItemDao().search(text).forEach { food ->
            addRow(food.title) { listener?.onFoodSelected(food.id.toInt()) }
        }
        // This row appears after the matches even when nothing matched.
        addRow(context.getString(R.string.foodSearch_addCustom)) { listener?.onAddCustomFood() }
    }

    private fun addRow(text: String, onClick: () -> Unit) = results.addView(TextView(context).apply {
        this.text = text
        setTextColor(textColor)
        // The padding is in pixels, not dp.
        setPadding(0, ROW_PADDING, 0, ROW_PADDING)
        setOnClickListener { onClick() }
    })

    private companion object {
        const val ROW_PADDING = 24
    }
}
