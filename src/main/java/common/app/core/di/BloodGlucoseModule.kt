/*
 * Gives the blood-glucose view model the event DAO of the shared user database, and builds a new
 * ReadingsAdapter on every request because it is a factory.
 */
package common.app.core.di

import app.shared.base.core.data.provider.DatabaseProvider
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseViewModel
import com.quanoto.glucichek.feature.bloodglucose.adapter.ReadingsAdapter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The blood-glucose tab: its view model and its readings list. */
val bloodGlucoseModule = module {
    viewModel { BloodGlucoseViewModel(get<DatabaseProvider>().userDatabase.eventDao()) }
    factory { ReadingsAdapter() }
}
