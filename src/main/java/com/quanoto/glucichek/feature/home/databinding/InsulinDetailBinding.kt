package com.quanoto.glucichek.feature.home.databinding

/** activity_insulin_detail is the frame of the other detail screens. */
typealias InsulinDetailBinding = BgDetailBinding
