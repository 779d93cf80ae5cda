/*
 * Holds the resource ids a legal-text screen observes to show its title and body.
 */
package app.main.modules.features.settings.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The legal text shown: string resource ids of its title and body.
 */
class LegalTextViewModel : ViewModel() {
    val title = MutableLiveData<Int>()
    val body = MutableLiveData<Int>()
}
