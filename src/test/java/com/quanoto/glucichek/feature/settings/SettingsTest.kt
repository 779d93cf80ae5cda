/*
 * Robolectric tests that host the settings navigation graph in a NavHostFragment inside a plain
 * AppCompatActivity, which is built fresh before each test. The screen property always reads the
 * current destination. click taps a row by child position, idles the looper and returns the
 * destination it led to, and back returns to the settings list. Started activities are checked
 * through the shadow application's queue of started intents, one intent consumed per call. The
 * sign-in test starts a local GigyaStandIn server, points the configured base URL at it and posts
 * the form the way a user would.
 */
package com.quanoto.glucichek.feature.settings

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.quanoto.glucichek.R
import com.quanoto.glucichek.alertDialog
import com.quanoto.glucichek.core.data.remote.model.responses.GigyaAuthToken
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.feature.settings.view.AboutFragment
import com.quanoto.glucichek.feature.settings.view.AuthFragment
import com.quanoto.glucichek.feature.settings.view.AuthSuccessFragment
import com.quanoto.glucichek.feature.settings.view.FeedbackFragment
import com.quanoto.glucichek.feature.settings.view.GuidesFragment
import com.quanoto.glucichek.feature.settings.view.MallyaGuidesFragment
import com.quanoto.glucichek.feature.settings.view.SettingsFragment
import com.quanoto.glucichek.koin
import com.quanoto.glucichek.waitUntil
import common.core.app.shared.config.remote.ConfigPreferencesManager
import gigya.GigyaStandIn
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

/** The settings graph hosted on its own, as the dashboard's settings tab hosts it. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The application the tests read strings, preferences and started intents from.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var activity: AppCompatActivity
    private lateinit var host: NavHostFragment

    /**
     * NavHostFragment makes the current destination its primary navigation fragment, so this is
     * read again after every navigation.
     */
    private val screen: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!

    @Before
    fun hostSettings() {
        // setup takes the activity through create, start and resume, so fragments added to it are
        // created at once.
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = controller.get()
        host = NavHostFragment.create(R.navigation.settings)
        // commitNow creates the host and its start destination before the test body runs. Making
        // it primary lets system back reach the nav host's back stack, which back() relies on.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(list: Int, row: Int): Fragment {
        // A row is found by child index, so the index matches the adapter position only while the
        // list starts at its first row.
        screen.requireView().findViewById<ViewGroup>(list).getChildAt(row).performClick()
        // Idling finishes the navigation or intent the click posted before the current destination
        // is read.
        idle()
        return screen
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Every destination these tests open with back() sits directly above the settings list.
        assertTrue(screen is SettingsFragment)
    }

    private fun text(id: Int) = screen.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Each call takes the oldest started intent that has not yet been read, so the calls must
     * follow the order of the clicks.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun eachEntryReachesItsScreenAndBackLeadsToSettings() {
        // Row 0 starts an activity by class instead of navigating within the graph.
        click(R.id.settings_list, 0)
        assertEquals("com.quanoto.glucichek.core.bleuiframework.view.ui.activities.BLEUiFrameworkActivity", started().component!!.className)
        assertTrue(click(R.id.settings_list, 2) is AuthFragment)
        back()
        assertTrue(click(R.id.settings_list, 3) is GuidesFragment)
        back()
        assertTrue(click(R.id.settings_list, 4) is AboutFragment)
        assertEquals("Version 4.1.4 (18636)", text(R.id.about_version))
        back()
        assertTrue(click(R.id.settings_list, 5) is FeedbackFragment)
        back()
    }

    @Test
    fun measurementSettingsStoreTheRangeAndTestsADayAndRefuseABadEntry() {
        val preferences = koin<PreferenceStore>()
        click(R.id.settings_list, 1)
        // Values are zipped onto the lower limit, upper limit and tests-per-day fields in that
        // order, then saved.
        fun enter(vararg values: String) {
            listOf(R.id.measurement_lower_limit, R.id.measurement_upper_limit, R.id.measurement_tests_per_day)
                .zip(values).forEach { (field, value) -> screen.requireView().findViewById<EditText>(field).setText(value) }
            screen.requireView().findViewById<View>(R.id.measurement_save).performClick()
            idle()
        }
        // A lower limit above the upper limit is refused, with the error placed on the upper limit
        // field.
        enter("180", "70", "4")
        assertEquals(app.getString(R.string.customFood_invalid), screen.requireView().findViewById<EditText>(R.id.measurement_upper_limit).error)
        // -1 is what the store reports while nothing has been saved, so the refused entry wrote
        // nothing.
        assertEquals(listOf(-1, -1, -1), listOf(preferences.lowerTargetLimit, preferences.upperTargetLimit, preferences.testsPerDay))
        enter("70", "180", "4")
        // A valid save returns to the list.
        assertTrue(screen is SettingsFragment)
        assertEquals(listOf(70, 180, 4), listOf(preferences.lowerTargetLimit, preferences.upperTargetLimit, preferences.testsPerDay))
        click(R.id.settings_list, 1)
        // Reopening the screen shows the saved upper limit.
        assertEquals("180", text(R.id.measurement_upper_limit))
    }

    @Test
    fun eachLegalTextShowsItsTitleAndBodyAndCloses() {
        // Rows 6 to 8 each open the same legal text screen, with a different title and body.
        listOf(
            Triple(6, R.string.privacy_policy_detail_title, R.string.privacy_policy_body),
            Triple(7, R.string.terms_of_use_detail_title, R.string.terms_of_use_body),
            Triple(8, R.string.legal_statement_title, R.string.legal_statement_body)
        ).forEach { (row, title, body) ->
            click(R.id.settings_list, row)
            assertEquals(app.getString(title), text(R.id.legal_text_title))
            // The body is compared with the HTML resource rendered to plain text, using legacy
            // mode (flag 0).
            assertEquals(Html.fromHtml(app.getString(body), 0).toString(), text(R.id.legal_text_body))
            // The header's close leaves for the list, as back does
            ArrayList<View>().also { screen.requireView().findViewsWithText(it, app.getString(R.string.close), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single().performClick()
            idle()
            assertTrue(screen is SettingsFragment)
        }
    }

    @Test
    fun feedbackRowsSendTheirIntentsOrSayWhatIsMissing() {
        click(R.id.settings_list, 5)
        click(R.id.feedbackRV, 0)
        started().let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            // The email row sends a mailto: intent, with the address in EXTRA_EMAIL rather than in
            // the URI.
            assertEquals("mailto:", it.dataString)
            assertEquals("support@quanoto.com", it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        }
        click(R.id.feedbackRV, 1)
        started().let {
            assertEquals("com.android.vending", it.`package`)
            assertEquals("https://play.google.com/store/apps/details?id=com.quanoto.glucichek", it.dataString)
        }
        click(R.id.feedbackRV, 2)
        started().let {
            // Sharing wraps the text intent in a chooser, so the text is read from EXTRA_INTENT.
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val share = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(app.getString(R.string.settings_share_text), share.getStringExtra(Intent.EXTRA_TEXT))
        }

        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves. This drives the no-email-client dialog and the Play Store toast.
        shadowOf(app).checkActivities(true)
        click(R.id.feedbackRV, 0)
        val dialog = activity.alertDialog()
        assertEquals(app.getString(R.string.feedback_email_no_client), dialog.config!!.text)
        click(R.id.feedbackRV, 1)
        assertEquals(app.getString(R.string.play_store_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun guidesRestartTheTutorialOrOpenTheMallyaGuides() {
        click(R.id.settings_list, 3)
        // The first guides row restarts the tutorial: started is set, visible is cleared, and the
        // tutorial action is started.
        click(R.id.settings_list, 0)
        val preferences = koin<PreferenceStore>().sharedPreferences
        assertTrue(preferences.getBoolean(app.getString(R.string.tutorial_started), false))
        // The default here is true, so reading false proves the value was written.
        assertEquals(false, preferences.getBoolean(app.getString(R.string.tutorial_visible), true))
        assertEquals("com.quanoto.glucichek.action.tutorial", started().action)
        assertTrue(click(R.id.settings_list, 1) is MallyaGuidesFragment)
        // Rows 0 and 1 of the Mallya guides start the pairing and reset guide actions.
        listOf("pairing", "reset").forEachIndexed { row, guide ->
            click(R.id.settings_list, row)
            assertEquals("com.quanoto.glucichek.action.show_mallya_${guide}_guide", started().action)
        }
    }

    @Test
    fun aNetworkLostAfterTheAppComesBackShowsTheOfflineError() {
        val auth = click(R.id.settings_list, 2) as AuthFragment
        // The activity goes to the background and comes back before the network is lost.
        controller.pause().stop().restart().resume()
        // onLost is called on every registered callback with a network of id 1.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        idle()
        // The offline error is visible and uses the offline text.
        assertEquals(View.VISIBLE, auth.requireView().findViewById<View>(R.id.auth_error).visibility)
        assertEquals(app.getString(R.string.auth_error_offline), text(R.id.auth_error_text))
    }

    /** What the sign-in page does for the user: posts its form, and is sent to the app's redirect URL. */
    private fun signIn(page: String, email: String): String {
        // Fetches the page, takes the first form action and resolves it against the page URL.
        val html = URL(page).readText()
        val action = Regex("action=\"([^\"]+)\"").find(html)!!.groupValues[1]
        val connection = URL(URL(page), action).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header, the app's redirect URL,
        // can be read.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("email=$email&password=secret".toByteArray()) }
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }

    @Test
    fun signInExchangesTheRedirectCodeForStoredTokensAndARefusedCodeShowsTheError() {
        val config = koin<ConfigPreferencesManager>()
        // Port 0 lets the system pick a free port, which is read back from standIn.port.
        val standIn = GigyaStandIn(0, config.getGigyaApiKey(), config.getGigyaClientId()).start()
        try {
            // commit writes the preference synchronously, before the auth screen opens and builds
            // its sign-in URL from this base.
            app.getSharedPreferences(ConfigPreferencesManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.config_gigya_base_url), "http://localhost:${standIn.port}/").commit()
            val auth = click(R.id.settings_list, 2) as AuthFragment
            val webView = auth.authenticationWebView
            // lastLoadedUrl is the sign-in page the web view was told to load.
            val redirect = signIn(shadowOf(webView).lastLoadedUrl, "ann@example.com")
            val client = shadowOf(webView).webViewClient
            val preferences = koin<PreferenceStore>()

            // Everything up to "code=" is kept and the code is replaced. The client still handles
            // the URL and returns true, but the exchange fails and no token is stored.
            assertTrue(client.shouldOverrideUrlLoading(webView, redirect.substringBefore("code=") + "code=forged"))
            waitUntil { auth.requireView().findViewById<View>(R.id.auth_error).visibility == View.VISIBLE }
            assertEquals(app.getString(R.string.auth_error_failed), text(R.id.auth_error_text))
            assertNull(preferences.getString(app.getString(R.string.gigya_auth_token)))

            // The real redirect leads to the success screen once the code has been exchanged.
            assertTrue(client.shouldOverrideUrlLoading(webView, redirect))
            waitUntil { screen is AuthSuccessFragment }
            // The token is stored as JSON and parsed back with Gson.
            val token = Gson().fromJson(preferences.getString(app.getString(R.string.gigya_auth_token)), GigyaAuthToken::class.java)
            assertTrue(token.accessToken.isNotEmpty() && token.refreshToken.isNotEmpty())
            // The server records data-sharing grants per email for the account that signed in.
            assertEquals(mapOf("terms.dataSharing" to true, "privacy.dataSharing" to true), standIn.grants["ann@example.com"])
            screen.requireView().findViewById<View>(R.id.btn_home).performClick()
            assertEquals("com.quanoto.glucichek.action.dashboard", started().action)
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            standIn.stop()
        }
    }
}
