/*
 * A plain class rather than a ViewModel subclass, so its state lasts as long as its holder keeps
 * it. The no-reading hint combines the newest-reading query with a stored preference flag. The
 * insulin-change popup is the sync repository's own LiveData, so clearing it here clears it for
 * every observer of that repository. Each popup answer first sets the value to null and then
 * continues, opens settings or stops the sync.
 */
package com.mobile.app.main.core

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.mobile.app.common.data.device.sync.InsulinSyncRepository
import com.mobile.app.common.data.device.sync.InsulinSyncRepository.InsulinChangeDetected
import com.quanoto.glucichek.core.bleuiframework.view.ui.activities.BLEUiFrameworkActivity
import com.quanoto.glucichek.core.data.database.UserDatabase
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.shared.config.remote.ConfigPreferencesManager

/**
 * The dashboard's state: Mallya mode (the mocked pen injection entry), the hint shown while no
 * blood-glucose reading is stored, requests to show the home tab, and the pens' insulin-change
 * popup with its three answers.
 */
class DashboardViewModel(
    private val context: Context,
    config: ConfigPreferencesManager,
    private val preferences: PreferenceStore,
    private val database: UserDatabase,
    private val insulinSync: InsulinSyncRepository
) {
    /** A request handled once: consume() gives it the first time, then null. */
    class Request {
        private var pending = true
        /**
         * A new Request per navigation means an observer that receives the same value again, for
         * example after re-subscribing, acts only once: the first consume gives Unit, later ones
         * give null.
         */
        fun consume() = if (pending) Unit.also { pending = false } else null
    }

    val isMallyaMode = config.isMallyaMode()
    val navigateTo = MutableLiveData<Request>()

    /**
     * Written with apply, so the write is asynchronous. showNoBloodGlucoseHint reads the flag only
     * when the reading list changes, so setting it alone does not hide a hint already emitted.
     */
    var isNoBloodGlucoseHintShown: Boolean
        get() = preferences.sharedPreferences.getBoolean(HINT_SHOWN, false)
        set(value) = preferences.sharedPreferences.edit().putBoolean(HINT_SHOWN, value).apply()

    /**
     * The list is empty exactly when no unremoved reading exists, so storing a first reading turns
     * the hint off.
     */
    val showNoBloodGlucoseHint: LiveData<Boolean> =
        Transformations.map(database.eventDao().latestBloodSugarReadings(1)) { it.isEmpty() && !isNoBloodGlucoseHintShown }

    /** The sync's last unanswered cartridge change; each answer clears it. */
    val insulinChangeDetectedCommand = insulinSync.insulinChangeDetected

    /** The pen keeps its insulin; the home tab shows the synced injections. */
    fun continueWithInsulin(event: InsulinChangeDetected) {
        insulinChangeDetectedCommand.value = null
        navigateTo.value = Request()
    }

    /** The pen's Mallya settings, where its insulin is chosen. */
    fun changeInsulin(event: InsulinChangeDetected) {
        insulinChangeDetectedCommand.value = null
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. The
        // extras name the settings page and the pen by its address.
        context.startActivity(Intent(context, BLEUiFrameworkActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("navigate", "settings-mallya-settings")
            .putExtra("com.quanoto.glucichek.param.pen_address_id", event.device.address))
    }

    fun pauseSync(event: InsulinChangeDetected) {
        insulinChangeDetectedCommand.value = null
        // The scan stays stopped until start is called again.
        insulinSync.stop()
    }

    /** The mounting (the pen's insulin) is held in the pen's row: deleting the row removes both. */
    fun deletePenAndMounting(penAddress: String, mountingId: Int) {
        database.deviceDao().deleteByAddress(penAddress)
    }

    private companion object {
        const val HINT_SHOWN = "no_blood_glucose_hint_shown"
    }
}
