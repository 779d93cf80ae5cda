/*
 * Activity extension properties that look up two dashboard views by id, anew on every read.
 */
package kotlinx.android.synthetic.main.activity_dashboard

import android.app.Activity
import android.view.View
import com.quanoto.glucichek.R

val Activity.fabMenu: View get() = findViewById(R.id.fabMenu)
val Activity.nav_host_container: View get() = findViewById(R.id.nav_host_container)
