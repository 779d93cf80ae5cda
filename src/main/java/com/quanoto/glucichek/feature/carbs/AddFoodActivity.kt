/*
 * Runs the screen for adding a food to a meal: on create it sets up the toolbar and a white, light
 * status bar, then wires the food search view to an AddFoodSearchListener built on this activity,
 * and hides the keyboard whenever the root layout gains focus. Each time the screen resumes, the
 * search is cleared.
 */
package com.quanoto.glucichek.feature.carbs

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.extensions.hideKeyboard
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchView

class AddFoodActivity : BaseActivity() {

    /**
     * Memo of findViewById results keyed by view id, filled on demand by getCachedView.
     */
    private val viewCache: HashMap<Int, View?> = HashMap()

    /**
     * Meal id handed in by the launching intent; -1 when the extra is absent.
     */
    fun getMealEventId() = intent.getIntExtra("com.quanoto.glucichek.param.meal_event_id", -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_food)
        setSupportActionBar(findViewById<View>(R.id.navigationHeader) as Toolbar)
        setStatusBarColor(R.color.white)
        setLightStatusBar(true)
        (getCachedView(R.id.foodSearchView) as FoodSearchView).setTheme(0)
        (getCachedView(R.id.foodSearchView) as FoodSearchView).setCallback(AddFoodSearchListener(this))
        (getCachedView(R.id.linear_layout) as LinearLayout).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    hideKeyboard()
                }
            }
    }

    /**
     * Clearing here empties the search on every return to the screen.
     */
    override fun onResume() {
        super.onResume()
        (getCachedView(R.id.foodSearchView) as FoodSearchView).clearSearch()
    }

    fun getCachedView(id: Int): View? {
        // A stored view is returned directly; otherwise the id is looked up and the result stored,
        // including null, which the elvis treats as a miss and looks up again next time.
        return viewCache[id] ?: findViewById<View>(id).also { viewCache[id] = it }
    }
}
