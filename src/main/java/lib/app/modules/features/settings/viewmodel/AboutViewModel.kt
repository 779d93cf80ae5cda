/*
 * Reads the installed package's version once, when the view model is created, into a LiveData that
 * this class never updates.
 */
package lib.app.modules.features.settings.viewmodel

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The installed app's version, as About shows it. */
data class AboutState(val versionName: String, val versionCode: Long)

class AboutViewModel(application: Application) : AndroidViewModel(application) {

    val aboutState: LiveData<AboutState> = MutableLiveData(
        application.packageManager.getPackageInfo(application.packageName, 0).let {
            // A null versionName becomes an empty string; the code is the long form on every API
            // level.
            AboutState(it.versionName.orEmpty(), PackageInfoCompat.getLongVersionCode(it))
        }
    )
}
