/*
 * With edit_food, fills the form from the food named by food_id. On save it validates the three
 * fields and inserts a food with one portion and one search term under a new ref. After an edit,
 * the caller learns the new id from the result. After a create, the new food's detail opens with
 * the incoming extras.
 */
package com.quanoto.glucichek.feature.foodsearch.customfood

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.model.Food
import com.quanoto.glucichek.core.data.model.FoodPortion
import com.quanoto.glucichek.core.data.model.FoodSearchIndex
import com.quanoto.glucichek.core.navigation.Navigation
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.extensions.setSafeOnClickListener
import org.koin.android.ext.android.inject
import java.util.UUID

/**
 * A food of the user's own: name, a portion (g), carbohydrates per 100 g. custom_food creates one
 * and opens it; edit_food (food_id) stores an edited copy, returns its new_food_id, and only the
 * copy is found by search then.
 */
class CustomFoodActivity : BaseActivity() {

    private val databases: DatabaseProvider by inject()
    private val foods get() = databases.foodDatabase.foodItemDao()
    /**
     * The lookup runs before the action is checked; for any other action its result is dropped and
     * edited is null. food_id defaults to -1.
     */
    private val edited by lazy {
        foods.getById(intent.getIntExtra("com.quanoto.glucichek.param.food_id", -1).toLong())
            .takeIf { intent.action == "com.quanoto.glucichek.action.edit_food" }
    }
    /**
     * save relies on the order name, portion, carbs, both for its destructuring and for the index
     * used to mark an error.
     */
    private val fields by lazy {
        listOf(R.id.customFoodName, R.id.customFoodPortion, R.id.customFoodCarbs).map { findViewById<EditText>(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_food)
        setToolbar(findViewById(R.id.navigationHeader))
        edited?.let { food ->
            fields[0].setText(food.title)
            // Shows the first stored portion as a whole number, so 150.0 becomes 150. With no
            // portion, the field is left empty.
            fields[1].setText(foods.getPortions(food.ref).firstOrNull()?.value?.toInt()?.toString())
            fields[2].setText(food.carbohydrates.toString())
        }
        findViewById<View>(R.id.customFoodSave).setSafeOnClickListener { save() }
    }

    private fun save() {
        val (name, portion, carbs) = fields.map { it.text.toString().trim() }
        // The portion must be a whole number above zero, so "0" or "1.5" fails.
        val quantity = portion.toIntOrNull()?.takeIf { it > 0 }
        // Carbohydrates per 100 g may run from 0 to 100 inclusive.
        val carbohydrates = carbs.toDoubleOrNull()?.takeIf { it in 0.0..100.0 }
        // Marks only the first bad field. A name with portion "abc" gives index 1, the portion
        // field.
        val invalid = listOf(name.isNotEmpty(), quantity != null, carbohydrates != null).indexOf(false)
        if (invalid >= 0) {
            fields[invalid].error = getString(R.string.customFood_invalid)
            return
        }
        // A fresh ref on every save ties together the food, its portion and its search term, even
        // when editing.
        val ref = "custom_${UUID.randomUUID()}"
        // The search term is the lowercased name, with language en and rank 1.
        val id = foods.insertCustom(
            Food(ref = ref, isCustom = true, title = name, portionUnit = "g", carbohydrates = carbohydrates!!),
            FoodPortion(rank = 1, value = quantity!!.toDouble(), photoName = null, foodRef = ref),
            FoodSearchIndex(language = "en", rank = 1, term = name.lowercase(), foodRef = ref),
            edited?.ref
        ).toInt()
        // Editing returns the new id to the caller; creating continues to the detail of the new
        // food.
        if (edited != null) {
            setResult(RESULT_OK, Intent().putExtra("com.quanoto.glucichek.param.new_food_id", id))
        } else {
            // A food created for a meal keeps that meal's extras
            startActivity(Navigation.foodDetail(id).putExtras(intent))
        }
        // Both paths close this screen.
        finish()
    }
}
