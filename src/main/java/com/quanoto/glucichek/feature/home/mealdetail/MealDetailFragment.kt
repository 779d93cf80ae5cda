/*
 * Shows one stored meal as a card inside an empty vertical layout, looking the meal up by id in
 * the injected MealRepository once the view exists.
 */
package com.quanoto.glucichek.feature.home.mealdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.core.ui.meal.addMealCard
import org.koin.android.ext.android.inject

/**
 * The meal whose event id is the argument meal_id_argument: its moment, foods and carbs.
 */
class MealDetailFragment : Fragment() {

    private val meals: MealRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws without arguments; a missing key reads as 0, and an id with no
        // meal leaves the layout empty.
        meals.meal(requireArguments().getInt("meal_id_argument"))?.let { (view as ViewGroup).addMealCard(it, null, null) }
    }
}
