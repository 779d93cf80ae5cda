/*
 * Runs an authentication page inside a WebView. onCreateView hides the toolbar and sets up the
 * WebView with caching off, JavaScript on, multiple-window support, and an AuthWebClient built
 * from the view model and the web tracker. onActivityCreated then observes urlEvents and
 * loadingState, loads the view model's authUrl and registers the network monitor's callback. The
 * URL, progress and network observers all receive this fragment. onDestroyView unregisters that
 * callback again. Back and pause step back through the WebView's history and go to settings only
 * once that history is empty.
 */
package com.quanoto.glucichek.feature.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import lib.app.modules.core.data.remote.auth.WebTracker
import app.glucose.diary.core.navigation.Navigator
import lib.app.modules.core.network.connectivity.NetworkMonitor
import lib.app.modules.core.ui.base.BaseFragment
import lib.app.modules.features.settings.R
import lib.app.modules.features.settings.databinding.FragmentAuthBinding
import lib.app.modules.features.settings.view.AuthChromeClient
import lib.app.modules.features.settings.view.AuthKeyListener
import lib.app.modules.features.settings.view.AuthNetworkObserver
import lib.app.modules.features.settings.view.AuthProgressObserver
import lib.app.modules.features.settings.view.AuthUrlObserver
import lib.app.modules.features.settings.view.AuthWebClient
import lib.app.modules.features.settings.viewmodel.AuthFlowViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

open class AuthFragment : BaseFragment() {
    /**
     * These two fields are public and assigned in onCreateView. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authenticationWebView: WebView
    lateinit var progressBar: ProgressBar
    var pageLoaded: Boolean = false

    private val viewModel by viewModel<AuthFlowViewModel>()
    private val networkMonitor by inject<NetworkMonitor>()
    private val webTracker by inject<WebTracker>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentAuthBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_auth, container, false)

        with(binding.root) {
            progressBar = findViewById(R.id.progress_bar)
            authenticationWebView = findViewById(R.id.webview_auth)
            setToolbar(findViewById<View>(R.id.navigationHeader) as Toolbar)
            // The toolbar is still passed to setToolbar, then set to GONE so it takes no layout
            // space.
            toolbar?.visibility = View.GONE

            with(authenticationWebView) {
                // Both app cache and cache mode are turned off, so pages always load from the
                // network and not from stored copies.
                settings.setAppCacheEnabled(false)
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                webViewClient = AuthWebClient(viewModel, webTracker)
                webChromeClient = AuthChromeClient()
                // With multiple windows on, new-window requests from the page go to the chrome
                // client instead of loading in this view.
                settings.setSupportMultipleWindows(true)
                settings.javaScriptEnabled = true
                // The key listener gets the fragment, not the WebView.
                setOnKeyListener(AuthKeyListener(this@AuthFragment))
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
        // registered. That exception is logged at info level and the teardown continues.
        try {
            networkMonitor.run {
                connectivityManager
                        ?.unregisterNetworkCallback(networkCallback)
            }
        } catch (exception: IllegalArgumentException) {
            Timber.i("Unable to unregister network callback - ${exception.message}")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.urlEvents.observe(viewLifecycleOwner, AuthUrlObserver(this))
        // The URL observer is attached before the first load starts.
        authenticationWebView.loadUrl(viewModel.authUrl)
        viewModel.loadingState.observe(viewLifecycleOwner, AuthProgressObserver(this))
        // A null connectivityManager skips registration, and the matching unregister in
        // onDestroyView is skipped too.
        networkMonitor.run {
            connectivityManager
                    ?.registerDefaultNetworkCallback(networkCallback)
            // Tied to the view, so a recreated view adds no second observer.
            networkStatus.observe(viewLifecycleOwner, AuthNetworkObserver(this@AuthFragment))
        }
    }

    override fun navigateBack() {
        // For example, after the user moves from the start page to two more pages, each back step
        // returns one page. Only on the first page does this navigate to settings.
        if (authenticationWebView.canGoBack()) {
            authenticationWebView.goBack()
        } else {
            navigator.navigate(this, Navigator.Destination.OPEN_SETTINGS)
        }
    }

    override fun onBackRequested() {
        navigateBack()
    }

    override fun onPauseView() {
        // Pausing the view counts as one back step too, so it can either move back within the page
        // or leave the screen.
        navigateBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs on the view that onCreateView returned.
        setupViews(view)
    }
}
