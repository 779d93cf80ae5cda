/*
 * Drives the data-sharing sign-in after the web view's redirect: onRedirect pulls the code, runs
 * the network steps on the IO dispatcher and reports the result as one event plus loading flags.
 * Each step posts through GigyaAuthService, so any HTTP failure or failed check aborts the whole
 * chain and nothing is stored. The authorization and redirect URLs are built once from the remote
 * config when the view model is created.
 */
package lib.app.modules.features.settings.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.data.remote.model.requests.ConsentGranted
import com.quanoto.glucichek.core.data.remote.model.requests.GigyaAuthRequest
import com.quanoto.glucichek.core.data.remote.model.requests.GigyaAuthorizationUrl
import com.quanoto.glucichek.core.data.remote.model.requests.GigyaGetConsentsRequest
import com.quanoto.glucichek.core.data.remote.model.requests.GigyaSetConsentsRequest
import com.quanoto.glucichek.core.data.remote.model.requests.GigyaUserInfoRequest
import com.quanoto.glucichek.core.data.remote.model.responses.GigyaAuthToken
import com.quanoto.glucichek.core.data.remote.model.responses.GigyaGetConsentsResponse
import com.quanoto.glucichek.core.data.remote.model.responses.GigyaSetConsentsResponse
import com.quanoto.glucichek.core.data.remote.model.responses.GigyaUserInfoResponse
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.core.app.shared.config.remote.ConfigPreferencesManager
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.app.modules.core.data.remote.auth.GigyaAuthService
import timber.log.Timber

/** What the sign-in came to. */
enum class AuthUrlEvent { SIGNED_IN, FAILED }

/**
 * The data-sharing sign-in: the page the web view loads, then the code its redirect carries is
 * exchanged for tokens, the user's info is read, the consents the service requires are granted,
 * and the tokens and the user's id are kept in the preferences.
 */
class AuthFlowViewModel(
    private val config: ConfigPreferencesManager,
    private val preferences: PreferenceStore,
    private val service: GigyaAuthService
) : ViewModel() {

    /**
     * Built once; a changed config only takes effect for a new view model.
     */
    val authUrl = GigyaAuthorizationUrl.Builder()
        .withBaseUrl(config.getGigyaBaseUrl())
        .withClientId(config.getGigyaClientId())
        .withApiKey(config.getGigyaApiKey())
        .build().url

    /** Where the sign-in page sends the user back, with ?code=… or ?error=…. */
    val redirectUrl = "${config.getGigyaBaseUrl()}oidc/success"

    val urlEvents = MutableLiveData<AuthUrlEvent>()

    val loadingState = MutableLiveData<Boolean>()

    fun onRedirect(url: Uri) {
        // A redirect without a code, such as one carrying only an error, fails at once.
        val code = url.getQueryParameter("code") ?: return onPageError()
        loadingState.value = true
        viewModelScope.launch {
            // Any exception, from HTTP or from check, becomes FAILED and is logged; the flags are
            // then set back on the main thread.
            val event = withContext(AppDispatchers.io()) {
                try {
                    signIn(code)
                    AuthUrlEvent.SIGNED_IN
                } catch (e: Exception) {
                    Timber.e(e, "Data-sharing sign-in failed")
                    AuthUrlEvent.FAILED
                }
            }
            loadingState.value = false
            urlEvents.value = event
        }
    }

    fun onPageError() {
        urlEvents.value = AuthUrlEvent.FAILED
    }

    private fun signIn(code: String) {
        val apiKey = config.getGigyaApiKey()
        val request = GigyaAuthRequest.Builder().requestAccessToken().withAuthenticationCode(code)
            .withRedirectBaseUrl(config.getGigyaBaseUrl()).build()
        // The steps run in order and depend on each other: the token opens the user info, whose
        // locale goes into the consents request.
        val token = service.post<GigyaAuthToken>("oidc/token", request)
        val user = service.post<GigyaUserInfoResponse>("oidc/userinfo", GigyaUserInfoRequest(token.accessToken))
        val consents = service.post<Map<String, GigyaGetConsentsResponse>>("consents/get", GigyaGetConsentsRequest(apiKey))
        // Only required consents are granted: {a: required, b: optional} sends just {a: granted}.
        val granted = consents.filterValues { it.required }.mapValues { ConsentGranted(true) }
        val result = service.post<GigyaSetConsentsResponse>("consents/set",
            GigyaSetConsentsRequest(apiKey, token.accessToken, user.profile.locale, granted))
        // Any status but OK throws, so the preferences below are written only after the consents
        // are set.
        check(result.status == "OK") { "Consents not set: ${result.detail}" }
        // The whole token object is stored as JSON with the service's Gson, under a key read from
        // string resources.
        preferences.putString(preferences.context.getString(R.string.gigya_auth_token), service.gson.toJson(token))
        preferences.putString(preferences.context.getString(R.string.gigya_user_id), user.uid)
    }
}
