/*
 * Checks and requests the Bluetooth permissions the scan needs, and records in private preferences
 * whether they were asked for. RequestPermissionsAction marks the request as made before asking.
 * arePermissionsGranted then combines that mark with the rationale state to detect a permanent
 * refusal. The two actions plug into showRationale's dialog: one requests again, the other opens
 * the app's system settings.
 */
package com.quanoto.glucichek.core.bleuiframework.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.quanoto.glucichek.core.bleuiframework.R
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog

/**
 * True only when every permission is granted, so an empty array gives true.
 */
fun hasPermissions(context: Context, permissions: Array<String>) =
    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/** What the rationale's button does. */
fun interface PermissionAction {
    fun run()
}

/**
 * The Bluetooth permissions the scan needs, asked for after a rationale. A refusal after a request
 * with no rationale left to show is "don't ask again": it is stored as "blocked".
 */
class PermissionsManager(val activity: Activity) {

    val context: Context get() = activity
    internal val preferences get() = context.getSharedPreferences("permissions_manager", Context.MODE_PRIVATE)

    /**
     * Android 12 (S) and later need the scan and connect permissions; older versions need fine
     * location for Bluetooth scanning.
     */
    fun requiredPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    fun arePermissionsGranted(): Boolean {
        val permissions = requiredPermissions()
        val granted = hasPermissions(context, permissions)
        // No rationale right after a request means the user chose not to be asked again. Before
        // the first request the rationale is also absent, which is why the requested flag must be
        // set first.
        if (!granted && preferences.getBoolean("requested", false) &&
            permissions.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            preferences.edit().putBoolean("blocked", true).apply()
        }
        return granted
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws. The action runs only from the
     * dialog's callback.
     */
    fun showRationale(action: PermissionAction) {
        (activity as FragmentActivity).showAlertDialog(
            AlertDialogConfig(
                context.getString(R.string.bleConnection_permissions_title),
                context.getString(R.string.bleConnection_permissions_text),
                context.getString(R.string.bleConnection_button_continue)
            ),
            { action.run() }
        )
    }
}

class OpenSettingsAction(private val manager: PermissionsManager, private val requestCode: Int) : PermissionAction {
    /**
     * The result comes back to the activity's onActivityResult with requestCode.
     */
    override fun run() = manager.activity.startActivityForResult(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", manager.context.packageName, null)),
        requestCode
    )
}

class RequestPermissionsAction(
    private val manager: PermissionsManager,
    private val permissions: Array<String>,
    private val requestCode: Int
) : PermissionAction {
    override fun run() {
        manager.preferences.edit().putBoolean("requested", true).apply()
        ActivityCompat.requestPermissions(manager.activity, permissions, requestCode)
    }
}
