/*
 * Shows one meal event by placing a MealDetailFragment in the container view. It sets up the
 * toolbar and a white, light-style status bar, then forwards the meal event id from the intent as
 * the fragment's argument.
 */
package com.quanoto.glucichek.feature.home.mealdetail

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.feature.home.R
import com.quanoto.glucichek.feature.home.databinding.BgDetailBinding

class MealDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<BgDetailBinding>(this, R.layout.activity_bg_detail)
        binding.lifecycleOwner = this

        // The cast assumes the navigationHeader view in this layout is a Toolbar.
        setSupportActionBar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)

        setStatusBarColor(R.color.white)
        setLightStatusBar(true)

        // It is -1 when the extra is absent.
        val mealEventId = intent.getIntExtra("com.quanoto.glucichek.param.meal_event_id", -1)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = MealDetailFragment()
        // The fragment reads the id under "meal_id_argument", not under the intent's extra key.
        fragment.arguments = bundleOf("meal_id_argument" to mealEventId)
        transaction.replace(R.id.container, fragment)
        // The fragment is rebuilt and replaced on every onCreate, including recreation.
        transaction.commit()
    }

    override fun onNavigateBack() {
        // Back navigation goes through the shared navigator rather than finish().
        navigator.navigateBack(this)
    }
}
