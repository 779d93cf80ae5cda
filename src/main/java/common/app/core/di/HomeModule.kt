/*
 * Keeps one Journal for the app, while the home and journal view models are built per
 * ViewModelStore owner from dependencies resolved by type.
 */
package common.app.core.di

import app.glucose.diary.feature.home.HomeViewModel
import app.glucose.diary.feature.home.model.Journal
import com.quanoto.glucichek.feature.home.journaldetail.JournalViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The home tab and the journal. */
val homeModule = module {
    single { Journal(get(), get()) }
    viewModel { HomeViewModel(get(), get()) }
    viewModel { JournalViewModel(get()) }
}
