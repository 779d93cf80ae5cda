/*
 * Web view callbacks, observers and an error helper for the data-sharing sign-in screen.
 * AuthWebClient feeds page loading into loadingState and hands the redirect to AuthFlowViewModel.
 * AuthProgressObserver mirrors loadingState into the progress bar and the fragment's pageLoaded
 * flag. AuthNetworkObserver reads that flag to decide whether going offline shows an error.
 * AuthUrlObserver turns the view model's outcome into navigation or the error state, and showError
 * switches between the page and the error panel.
 */
package lib.app.modules.features.settings.view

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.ui.extensions.hide
import com.quanoto.glucichek.core.ui.extensions.show
import com.quanoto.glucichek.feature.settings.view.AuthFragment
import lib.app.modules.core.data.remote.auth.WebTracker
import lib.app.modules.features.settings.viewmodel.AuthFlowViewModel
import lib.app.modules.features.settings.viewmodel.AuthUrlEvent

/**
 * The sign-in pages' loads; the redirect to the app's redirect URL ends them: the view model
 * exchanges the code it carries.
 */
class AuthWebClient(private val viewModel: AuthFlowViewModel, private val webTracker: WebTracker) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
        shouldOverrideUrlLoading(view, request.url.toString())

    /**
     * Both overloads meet here, so the redirect check runs once whichever form the system calls.
     */
    @Deprecated("Android's older form; both hand on here")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // A prefix match: the redirect URL with any query counts; returning false lets the web
        // view load every other URL itself.
        if (!url.startsWith(viewModel.redirectUrl)) return false
        viewModel.onRedirect(Uri.parse(url))
        return true
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        viewModel.loadingState.value = true
    }

    /**
     * Only finished loads are tracked, by path.
     */
    override fun onPageFinished(view: WebView, url: String) {
        viewModel.loadingState.value = false
        webTracker.trackPage(url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Failures of images, scripts and other subresources are ignored; only the page itself
        // counts.
        if (!request.isForMainFrame) return
        webTracker.trackError(request.url.toString(), error.errorCode)
        viewModel.onPageError()
    }
}

/** A link the sign-in page opens in a new window (terms, help) opens in the browser. */
class AuthChromeClient : WebChromeClient() {
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // The popup gets a throwaway web view whose first navigation is sent to an external app
        // and never loaded.
        val window = WebView(view.context)
        window.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(window: WebView, request: WebResourceRequest): Boolean {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                return true
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = window
        resultMsg.sendToTarget()
        return true
    }
}

/** The back key in the web view goes back as the screen does. */
class AuthKeyListener(private val fragment: AuthFragment) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        // Back is consumed on both down and up, but navigation happens only on up, so one press
        // goes back once.
        if (event.action == KeyEvent.ACTION_UP) fragment.navigateBack()
        return true
    }
}

/** Signed in: the success screen; failed: the error state. */
class AuthUrlObserver(private val fragment: AuthFragment) : Observer<AuthUrlEvent> {
    override fun onChanged(event: AuthUrlEvent?) {
        when (event) {
            AuthUrlEvent.SIGNED_IN -> NavHostFragment.findNavController(fragment).navigate(R.id.action_auth_success)
            AuthUrlEvent.FAILED -> fragment.showError(R.string.auth_error_failed)
            null -> Unit
        }
    }
}

/** The progress bar shows while a page loads or the code is exchanged. */
class AuthProgressObserver(private val fragment: AuthFragment) : Observer<Boolean> {
    override fun onChanged(loading: Boolean?) {
        // A null value counts as not loaded.
        fragment.pageLoaded = loading == false
        if (loading == true) fragment.progressBar.show() else fragment.progressBar.hide()
    }
}

/**
 * Offline before the page has loaded: the error state; back online, a shown error is retried.
 */
class AuthNetworkObserver(private val fragment: AuthFragment) : Observer<Boolean> {
    override fun onChanged(online: Boolean?) {
        // Read before any change, so a retry only happens for an error already on screen.
        val errorShown = fragment.view?.findViewById<View>(R.id.auth_error)?.visibility == View.VISIBLE
        // Once a page has finished loading, losing the network leaves it on screen.
        if (online == false && !fragment.pageLoaded) fragment.showError(R.string.auth_error_offline)
        if (online == true && errorShown) fragment.showError(null)
    }
}

/** Shows the error state with its message instead of the page; null shows the page again, reloaded. */
fun AuthFragment.showError(@StringRes message: Int?) {
    // Without a view, as after onDestroyView, nothing changes.
    val root = view ?: return
    val error = root.findViewById<View>(R.id.auth_error)
    if (message == null) {
        error.hide()
        authenticationWebView.show()
        authenticationWebView.reload()
    } else {
        root.findViewById<TextView>(R.id.auth_error_text).setText(message)
        // Retry shows the page again and reloads it, the same path a reconnect takes.
        root.findViewById<View>(R.id.auth_retry).setOnClickListener { showError(null) }
        authenticationWebView.hide()
        error.show()
    }
}
