/*
 * Shows one insulin dose by placing an InsulinDetailFragment in the container view. The flow
 * matches the other detail screens: inflate the layout, set the toolbar, make the status bar white
 * with the light style, then forward the dose id from the intent as the fragment's only argument.
 */
package com.quanoto.glucichek.feature.home.insulindetails

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.feature.home.R
import com.quanoto.glucichek.feature.home.databinding.InsulinDetailBinding

class InsulinDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<InsulinDetailBinding>(this, R.layout.activity_insulin_detail)
        binding.lifecycleOwner = this

        setSupportActionBar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)

        setStatusBarColor(R.color.white)
        setLightStatusBar(true)

        // With no extra, the id is -1. The fragment gets that -1 under "insulin_id_argument", a
        // key that differs from the intent's extra key.
        val insulinId = intent.getIntExtra("com.quanoto.glucichek.param.insulin_event_id", -1)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = InsulinDetailFragment()
        fragment.arguments = bundleOf("insulin_id_argument" to insulinId)
        transaction.replace(R.id.container, fragment)
        // The fragment is rebuilt and replaced on every onCreate, even when the activity is
        // recreated.
        transaction.commit()
    }

    override fun onNavigateBack() {
        navigator.navigateBack(this)
    }

    override fun onResume() {
        super.onResume()
        // Tracked once per resume, not once per creation.
        analytics.trackScreen(this, "insulin_dose_display")
    }
}
