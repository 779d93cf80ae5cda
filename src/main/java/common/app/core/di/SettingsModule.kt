/*
 * Keeps the network monitor, the tracker and the auth service as single instances, resolved by
 * type into each other and into AuthFlowViewModel. The about and feedback view models need at most
 * the application.
 */
package common.app.core.di

import app.main.modules.features.settings.viewmodel.FeedbackViewModel
import lib.app.modules.core.data.remote.auth.GigyaAuthService
import lib.app.modules.core.data.remote.auth.WebTracker
import lib.app.modules.core.network.connectivity.NetworkMonitor
import lib.app.modules.features.settings.viewmodel.AboutViewModel
import lib.app.modules.features.settings.viewmodel.AuthFlowViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Settings, about, feedback and the data-sharing sign-in. */
val settingsModule = module {
    single { NetworkMonitor(androidContext()) }
    single { WebTracker(get()) }
    single { GigyaAuthService(get()) }
    viewModel { AboutViewModel(androidApplication()) }
    viewModel { FeedbackViewModel() }
    viewModel { AuthFlowViewModel(get(), get(), get()) }
}
