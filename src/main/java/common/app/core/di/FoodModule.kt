/*
 * Keeps one meal repository and one image provider for the whole app. The meal and food-detail
 * view models take their ids, quantity and flag as injection parameters.
 */
package common.app.core.di

import com.glucose.app.feature.foodsearch.detail.FoodDetailViewModel
import com.glucose.app.feature.foodsearch.detail.image.FoodImageProvider
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.feature.carbs.CarbsViewModel
import lib.app.modules.features.meal.MealViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The food library and the meals. */
val foodModule = module {
    single { MealRepository(get()) }
    single { FoodImageProvider(androidContext()) }
    viewModel { CarbsViewModel(get()) }
    // Callers must pass the parameters with these types and in this order, because the
    // destructuring matches them by position, not by name.
    viewModel { (mealEventId: Int, foodRef: String, quantity: Int, isCustom: Boolean) ->
        MealViewModel(mealEventId, foodRef, quantity, isCustom, get(), get())
    }
    viewModel { (foodId: Int, mealEventId: Int, mealFoodId: Int, quantity: Int, isCreate: Boolean) ->
        FoodDetailViewModel(foodId, mealEventId, mealFoodId, quantity, isCreate, androidContext(), get(), get(), get(), get())
    }
}
