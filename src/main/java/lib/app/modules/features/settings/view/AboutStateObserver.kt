/*
 * Writes the version name and code of an AboutState into the About screen's version label.
 */
package lib.app.modules.features.settings.view

import android.widget.TextView
import androidx.lifecycle.Observer
import com.quanoto.glucichek.R
import com.quanoto.glucichek.feature.settings.view.AboutFragment
import lib.app.modules.features.settings.viewmodel.AboutState

/** Shows the app's version on About. */
class AboutStateObserver(private val fragment: AboutFragment) : Observer<AboutState> {
    override fun onChanged(state: AboutState?) {
        // A null state leaves the label unchanged; requireView throws if the view is gone.
        state ?: return
        fragment.requireView().findViewById<TextView>(R.id.about_version).text =
            fragment.getString(R.string.about_version, state.versionName, state.versionCode)
    }
}
