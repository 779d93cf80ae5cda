/*
 * Hides the splash loading label when a database migration error or success action arrives, and on
 * success hands control back to LaunchActivity.checkIfDatabaseHasChanged to compare hashes and
 * navigate.
 */
package com.quanoto.glucichek

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.quanoto.glucichek.core.ui.extensions.hide

class MigrationReceiver(private val activity: LaunchActivity): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        when(intent.action) {
            "com.quanoto.glucichek.broadcast_receiver.action.db_migration_error" -> {
                activity.findViewById<TextView>(R.id.loadingText).hide()
            }
            "com.quanoto.glucichek.broadcast_receiver.action.db_migration_success" -> {
                activity.findViewById<TextView>(R.id.loadingText).hide()
                activity.checkIfDatabaseHasChanged()
            }
        }
    }
}
