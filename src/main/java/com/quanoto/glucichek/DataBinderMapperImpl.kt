/*
 * Maps layout resource ids to their binding classes for the data-binding runtime. For each layout,
 * the bindings table holds the name its root view's tag must carry and the constructor that wraps
 * the inflated view. getDataBinder checks the tag against that name before building, and
 * getLayoutId walks the same table backwards from a tag. Layouts with no variables of their own
 * get a LayoutBinding.Plain. convertBrIdToString turns the BR ids back into their names.
 */
package com.quanoto.glucichek

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.quanoto.glucichek.core.bleuiframework.databinding.ActivityBleuiFrameworkBinding
import com.quanoto.glucichek.core.bleuiframework.databinding.DeviceTutorialActivityBinding
import com.quanoto.glucichek.core.ui.binding.LayoutBinding
import com.quanoto.glucichek.databinding.ActivityDataConsentBinding
import com.quanoto.glucichek.feature.bloodglucose.databinding.BloodGlucoseBinding
import com.quanoto.glucichek.feature.bgresult.databinding.ActivityBgResultBinding
import com.quanoto.glucichek.feature.insulin.databinding.ActivityInsulinBinding
import com.quanoto.glucichek.feature.insulin.databinding.ActivityMallyaInsulinBinding
import com.quanoto.glucichek.feature.insulin.databinding.ActivityMockedInsulinBinding
import lib.app.modules.features.settings.databinding.FragmentAuthBinding
import lib.app.modules.features.settings.databinding.FragmentAuthSuccessBinding
import com.quanoto.glucichek.feature.carbs.databinding.FragmentCarbsBinding
import com.quanoto.glucichek.feature.foodsearch.databinding.ActivityFoodDetailBinding
import com.quanoto.glucichek.feature.home.databinding.BgDetailBinding
import com.quanoto.glucichek.feature.home.databinding.JournalDetailBinding
import app.glucose.diary.feature.home.databinding.FragmentHomeBinding
import com.quanoto.glucichek.feature.meal.databinding.ActivityMealBinding

/**
 * The app's data-binding mapper, as the data-binding compiler would generate it: the binding
 * class of each layout, whose root is tagged "layout/NAME_0".
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Each name is the layout's file name, so the root of activity_meal must be tagged
     * "layout/activity_meal_0". The order of entries matters to getLayoutId, which returns the
     * first entry whose name matches a tag.
     */
    private val bindings: Map<Int, Pair<String, (DataBindingComponent?, View) -> ViewDataBinding>> = mapOf(
        R.layout.activity_data_consent to ("activity_data_consent" to ::ActivityDataConsentBinding),
        R.layout.legal_text_detail_fragment to ("legal_text_detail_fragment" to { c, v -> LayoutBinding.Plain(c, v) }),
        R.layout.fragment_carbs to ("fragment_carbs" to ::FragmentCarbsBinding),
        R.layout.activity_meal to ("activity_meal" to ::ActivityMealBinding),
        R.layout.activity_food_detail to ("activity_food_detail" to ::ActivityFoodDetailBinding),
        R.layout.activity_bg_detail to ("activity_bg_detail" to ::BgDetailBinding),
        R.layout.fragment_home to ("fragment_home" to ::FragmentHomeBinding),
        R.layout.activity_journal_detail to ("activity_journal_detail" to ::JournalDetailBinding),
        R.layout.activity_insulin_detail to ("activity_bg_detail" to ::BgDetailBinding),
        R.layout.activity_bg_result to ("activity_bg_result" to ::ActivityBgResultBinding),
        R.layout.activity_insulin to ("activity_insulin" to ::ActivityInsulinBinding),
        R.layout.activity_mallya_insulin to ("activity_mallya_insulin" to ::ActivityMallyaInsulinBinding),
        R.layout.activity_mocked_insulin to ("activity_mocked_insulin" to ::ActivityMockedInsulinBinding),
        R.layout.fragment_blood_glucose to ("fragment_blood_glucose" to ::BloodGlucoseBinding),
        R.layout.fragment_about to ("fragment_about" to { c, v -> LayoutBinding.Plain(c, v) }),
        R.layout.fragment_feedback to ("fragment_feedback" to { c, v -> LayoutBinding.Plain(c, v) }),
        R.layout.fragment_auth to ("fragment_auth" to ::FragmentAuthBinding),
        R.layout.fragment_auth_success to ("fragment_auth_success" to ::FragmentAuthSuccessBinding),
        R.layout.activity_bleui_framework to ("activity_bleui_framework" to ::ActivityBleuiFrameworkBinding),
        R.layout.device_tutorial_activity to ("device_tutorial_activity" to ::DeviceTutorialActivityBinding),
        R.layout.activity_dashboard to ("activity_dashboard" to { c, v -> LayoutBinding.Plain(c, v) }),
    )

    /**
     * Returns null for a layout that is not in the table. For a known layout, a root with any
     * other tag fails the require with IllegalArgumentException before any binding is made.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        val (name, create) = bindings[layoutId] ?: return null
        // The suffix _0 marks the single root, so a view inflated from another layout, or one with
        // no tag, stops here.
        require(view.tag == "layout/${name}_0") { "The tag of $name's root is invalid. Received: ${view.tag}" }
        return create(component, view)
    }

    /**
     * Layouts with several root views are not mapped, and this overload always returns null.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    /**
     * Reverse lookup: builds the expected tag from each entry's name and returns that entry's
     * layout id. It returns 0 when nothing matches, including for a null tag.
     */
    override fun getLayoutId(tag: String?): Int =
        bindings.entries.firstOrNull { "layout/${it.value.first}_0" == tag }?.key ?: 0

    /**
     * Only the two ids declared in BR have names; any other id gives null.
     */
    override fun convertBrIdToString(localId: Int): String? = when (localId) {
        BR._all -> "_all"
        BR.viewModel -> "viewModel"
        else -> null
    }
}
