/*
 * Declared as a factory, so each injection builds a new DashboardViewModel that no ViewModelStore
 * keeps.
 */
package common.app.core.di

import app.shared.base.core.data.provider.DatabaseProvider
import com.mobile.app.main.core.DashboardViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The dashboard.
 */
val dashboardModule = module {
    factory { DashboardViewModel(androidContext(), get(), get(), get<DatabaseProvider>().userDatabase, get()) }
}
