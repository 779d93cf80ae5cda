/*
 * Shows one blood glucose event by placing a BgDetailFragment in the container view. onCreate
 * inflates the layout, installs the toolbar as the action bar, makes the status bar white with the
 * light style, then passes the event id from the launching intent to the fragment as its argument.
 */
package com.quanoto.glucichek.feature.home.bgdetails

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

class BgDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<BgDetailBinding>(this, R.layout.activity_bg_detail)
        binding.lifecycleOwner = this

        setSupportActionBar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)

        setStatusBarColor(R.color.white)
        setLightStatusBar(true)

        // If the extra is missing, the id is -1, and it is passed on unchanged, so the fragment
        // receives -1.
        val bgId = intent.getIntExtra("com.quanoto.glucichek.param.bg_event_id", -1)
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = BgDetailFragment()
        fragment.arguments = bundleOf("bg_id_argument" to bgId)
        // This runs on every onCreate, including after recreation, so a new fragment replaces
        // whatever the container already holds.
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    override fun onNavigateBack() {
        navigator.navigateBack(this)
    }

    override fun onResume() {
        super.onResume()
        // The screen is reported on each resume, so returning to it counts again.
        analytics.trackScreen(this, "blood_glucose_test_display")
    }
}
