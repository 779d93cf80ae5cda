/*
 * Gathers an app-wide start module and the feature modules into one list for Koin to load.
 * Definitions are created when first requested and matched by type, so one module can get() what
 * another declares. For example, BluetoothScanner here receives the InsulinSyncRepository declared
 * in devicesModule.
 */
package common.app.core.di

import app.glucose.diary.core.navigation.Navigator
import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.preferences.PreferenceStore
import common.app.core.service.bluetooth.BluetoothConfigurator
import common.app.core.service.bluetooth.BluetoothScanner
import common.app.core.service.bluetooth.BluetoothStateManager
import common.app.core.service.bluetooth.BluetoothStateReceiver
import common.app.core.service.bluetooth.BluetoothSupport
import common.core.app.SplashViewModel
import common.core.app.security.SignatureValidator
import common.core.app.shared.config.remote.ConfigPreferencesManager
import common.core.app.shared.data.DataManager
import common.core.app.shared.data.DatabaseMigrator
import common.core.app.shared.data.UserPreferencesMigrator
import app.main.modules.features.settings.viewmodel.DataConsentViewModel
import app.main.modules.features.settings.viewmodel.LegalTextViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The Koin modules the app starts with.
 */
object AppModules {

    private val startModule = module {
        single { PreferenceStore(androidContext()) }
        single { AnalyticsTracker(get()) }
        single { DatabaseProvider(androidContext()) }
        single { ConfigPreferencesManager(androidContext()) }
        single { SignatureValidator() }
        single { Navigator() }
        // The configurator builds its four parts itself, so they are not Koin definitions.
        // devicesModule exposes the support object through it.
        single { BluetoothConfigurator(BluetoothSupport(androidContext()), BluetoothStateManager(), BluetoothScanner(get()), BluetoothStateReceiver()) }
        // The two migrators are built here only for DataManager and receive the same singleton
        // PreferenceStore and DatabaseProvider by type.
        single { DataManager(androidContext(), get(), DatabaseMigrator(androidContext(), get(), get()), UserPreferencesMigrator(androidContext(), get())) }
        // Each viewModel definition gives one instance per ViewModelStore owner, unlike the
        // singles above.
        viewModel { SplashViewModel(androidApplication(), get(), get()) }
        viewModel { DataConsentViewModel(androidApplication(), get(), get()) }
        viewModel { LegalTextViewModel() }
    }

    val modules = listOf(
        startModule,
        foodModule,
        homeModule,
        insulinModule,
        bloodGlucoseModule,
        settingsModule,
        devicesModule,
        dashboardModule,
    )
}
