/*
 * Sends sign-in page loads and failures to the analytics tracker under one event name.
 */
package lib.app.modules.core.data.remote.auth

import android.net.Uri
import com.quanoto.glucichek.core.analytics.AnalyticsTracker

/**
 * Analytics of the sign-in pages: each page loaded and each page that failed, by path (never the
 * query, which may carry a code).
 */
class WebTracker(private val analyticsTracker: AnalyticsTracker) {

    /**
     * Only the path part of the URL is kept; host, query and fragment are dropped.
     */
    fun trackPage(url: String) = analyticsTracker.logEvent("data_sharing_page", "path" to Uri.parse(url).path)

    fun trackError(url: String, code: Int) = analyticsTracker.trackError("data_sharing_page", code, Uri.parse(url).path)
}
