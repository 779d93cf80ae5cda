/*
 * Loads three stored integers into three edit fields. On save it checks them, writes them back
 * only when all pass, and otherwise marks the first field that fails.
 */
package com.quanoto.glucichek.feature.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.preferences.PreferenceStore
import lib.app.modules.core.ui.base.BaseFragment
import org.koin.android.ext.android.inject

/**
 * The target range in mg/dL and the blood-glucose tests a day, which the home's figures and the
 * graph read on resume. Save stores the three values and goes back to the settings list.
 */
class MeasurementSettingsFragment : BaseFragment() {

    private val preferences: PreferenceStore by inject()

    /**
     * Rebuilt from the current view on every read, so it throws before onViewCreated and after the
     * view is gone. Its order (lower, upper, tests) must match the zip above and the destructuring
     * in save.
     */
    private val fields
        get() = listOf(R.id.measurement_lower_limit, R.id.measurement_upper_limit, R.id.measurement_tests_per_day)
            .map { requireView().findViewById<EditText>(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_measurement_settings, container, false)
        setToolbar(view.findViewById(R.id.navigationHeader))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        // Unset values (-1) leave their field empty.
        fields.zip(listOf(preferences.lowerTargetLimit, preferences.upperTargetLimit, preferences.testsPerDay))
            .forEach { (field, value) -> if (value != -1) field.setText(value.toString()) }
        view.findViewById<View>(R.id.measurement_save).setOnClickListener { save() }
    }

    override fun onResume() {
        super.onResume()
        analyticsTracker.trackScreen(this, "settings_measurement")
    }

    /** Each value is a whole number above 0 and the lower limit is below the upper one; else nothing is stored. */
    private fun save() {
        val (lower, upper, tests) = fields.map { it.text.toString().trim().toIntOrNull()?.takeIf { value -> value > 0 } }
        // indexOf(false) picks the first failing check. For example, lower 70, upper 60 and tests
        // 4 give [true, false, true], so the upper field gets the error. An empty, non-numeric,
        // zero or negative entry becomes null and fails its own check first.
        val invalid = listOf(lower != null, upper != null && lower != null && lower < upper, tests != null).indexOf(false)
        if (invalid >= 0) {
            fields[invalid].error = getString(R.string.customFood_invalid)
            return
        }
        // All three checks passed, so none of these is null here.
        preferences.lowerTargetLimit = lower!!
        preferences.upperTargetLimit = upper!!
        preferences.testsPerDay = tests!!
        navigateBack()
    }
}
