/*
 * Binds the entry view models to values given at injection. Two classes named InsulinViewModel are
 * told apart by an import alias.
 */
package common.app.core.di

import com.quanoto.glucichek.feature.bgresult.BgResultViewModel
import com.quanoto.glucichek.feature.insulin.viewmodels.InsulinViewModel as PenInjectionViewModel
import com.quanoto.glucichek.feature.insulin.viewmodel.InsulinViewModel
import com.quanoto.glucichek.feature.insulin.viewmodels.MockedInsulinViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Entering blood glucose and insulin. */
val insulinModule = module {
    viewModel { (eventId: Int) -> BgResultViewModel(eventId, get()) }
    viewModel { (eventId: Int) -> InsulinViewModel(eventId, get()) }
    // penAddress may be null. Parameters are matched by position.
    viewModel { (eventId: Int, penAddress: String?) -> PenInjectionViewModel(eventId, penAddress, get()) }
    viewModel { (units: Int) -> MockedInsulinViewModel(units, get()) }
}
