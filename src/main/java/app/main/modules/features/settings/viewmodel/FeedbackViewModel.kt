/*
 * Turns a feedback row position into one of three LiveData events.
 */
package app.main.modules.features.settings.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The feedback rows' taps: each event is true from the tap until the screen has acted on it.
 */
class FeedbackViewModel : ViewModel() {

    val emailEvent = MutableLiveData<Boolean>()
    val reviewEvent = MutableLiveData<Boolean>()
    val shareEvent = MutableLiveData<Boolean>()

    /** By row position: e-mail, review, share. */
    val events = listOf(emailEvent, reviewEvent, shareEvent)

    fun onFeedbackClick(position: Int) {
        // Positions outside 0 to 2 are ignored; position 1, for example, sets reviewEvent. This
        // uses setValue, so calls must come on the main thread.
        events.getOrNull(position)?.value = true
    }
}
