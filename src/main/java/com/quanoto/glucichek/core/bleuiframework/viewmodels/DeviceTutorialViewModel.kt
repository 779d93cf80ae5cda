/*
 * Loads one device's tutorial on one subject once, at construction, and turns it into pages with
 * drawable ids. The tutorial screen observes pages and events and reports back through
 * PageListener. onPageChanged tracks the shown page, and onSkipClicked ends the tutorial.
 */
package com.quanoto.glucichek.core.bleuiframework.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quanoto.glucichek.core.bleuiframework.data.DocumentationLoader
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject
import com.quanoto.glucichek.core.bleuiframework.model.DeviceGuide
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.ui.tutorial.PageListener
import com.quanoto.glucichek.core.ui.tutorial.TutorialPage
import kotlinx.coroutines.launch

/**
 * The pages of a device's tutorial on one subject. "Got it" on the last page completes it, skip
 * before dismisses it; a device with no tutorial on the subject is unsupported.
 */
class DeviceTutorialViewModel(app: Application, device: DeviceModel, subject: DeviceDocumentationSubject) :
    AndroidViewModel(app), PageListener {

    sealed class Event {
        object Completed : Event()
        object Dismissed : Event()
        data class Unsupported(val device: DeviceModel) : Event()
    }

    val pages = MutableLiveData<List<TutorialPage>>()
    val events = MutableLiveData<Event>()
    val currentPage = MutableLiveData<TutorialPage?>()

    init {
        // Runs in viewModelScope, so it stops if the ViewModel is cleared first, and it sets
        // LiveData values on the main thread. The first documentation entry for the device's model
        // wins. A missing model, a missing guide, or a guide that is not a Tutorial all give
        // Unsupported.
        viewModelScope.launch {
            val tutorial = DocumentationLoader(app).loadDocumentationTypes()
                .firstOrNull { it.model == device }?.guide(subject) as? DeviceGuide.Tutorial
            if (tutorial == null) {
                events.value = Event.Unsupported(device)
            } else {
                pages.value = tutorial.pages.map {
                    // getIdentifier returns 0 when no drawable has that name.
                    TutorialPage(it.title, it.text, app.resources.getIdentifier(it.image, "drawable", app.packageName), it.screenName)
                }
            }
        }
    }

    override fun onPageChanged(page: TutorialPage) {
        currentPage.value = page
    }

    override fun onSkipClicked(page: TutorialPage, isLastPage: Boolean) {
        events.value = if (isLastPage) Event.Completed else Event.Dismissed
    }
}
