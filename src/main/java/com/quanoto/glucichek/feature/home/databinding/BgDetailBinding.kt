package com.quanoto.glucichek.feature.home.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.quanoto.glucichek.core.ui.binding.LayoutBinding

/**
 * Binding of activity_bg_detail, the frame of the detail screens: a header and the container of
 * the detail fragment. It has no variables.
 */
class BgDetailBinding(component: DataBindingComponent?, root: View) : LayoutBinding.Plain(component, root)
