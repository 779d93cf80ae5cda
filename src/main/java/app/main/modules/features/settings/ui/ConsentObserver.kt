/*
 * Mirrors the consent LiveData onto the activity's switch, looking the switch up on each change;
 * null counts as no consent and unchecks it.
 */
package app.main.modules.features.settings.ui

import android.widget.CompoundButton
import androidx.lifecycle.Observer
import com.quanoto.glucichek.R
import com.quanoto.glucichek.feature.settings.view.DataConsentActivity

/**
 * Shows the analytics consent in its switch.
 */
class ConsentObserver(private val activity: DataConsentActivity) : Observer<Boolean> {
    override fun onChanged(consent: Boolean?) {
        activity.findViewById<CompoundButton>(R.id.analytics_consent_switch).isChecked = consent == true
    }
}
