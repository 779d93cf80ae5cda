/*
 * Gathers the app's moves between screens: fragment destinations through the navigation controller
 * of the nearest nav host, finishing an activity, and intents for the journal and the system's app
 * settings. Callers pass the fragment or activity that moves, and nothing is kept between calls.
 */
package app.glucose.diary.core.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.quanoto.glucichek.R

/**
 * Where the screens lead: destinations of the settings graph, and screens started by action.
 */
class Navigator {

    enum class Destination {
        /** Back to the settings list. */
        OPEN_SETTINGS,

        /** The Mallya pen's guides: pairing and reset. */
        OPEN_MALLYA_GUIDES
    }

    fun navigate(fragment: Fragment, destination: Destination) {
        when (destination) {
            // popBackStack with inclusive false leaves settingsFragment on top; if it is not on
            // the back stack, nothing is popped.
            Destination.OPEN_SETTINGS ->
                NavHostFragment.findNavController(fragment).popBackStack(R.id.settingsFragment, false)
            Destination.OPEN_MALLYA_GUIDES ->
                NavHostFragment.findNavController(fragment).navigate(R.id.mallyaGuidesFragment)
        }
    }

    /**
     * Closes the whole activity, not just the top fragment.
     */
    fun navigateBack(activity: Activity) = activity.finish()

    /** The journal of the day, opened from the home's detailed view. */
    fun createJournalActivityIntent() =
        Intent().setClassName("com.quanoto.glucichek", "com.quanoto.glucichek.feature.home.journaldetail.JournalDetailActivity")

    /** The system's settings of this app, where a denied permission can be granted. */
    fun openPermissionSettings(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    )
}
