/*
 * A fragment showing one blood-glucose reading, its view built wholly by the shared
 * eventDetailView helper.
 */
package com.quanoto.glucichek.feature.home.bgdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.glucose.diary.core.data.event.JournalEventType
import com.quanoto.glucichek.feature.home.eventDetailView

/** The blood-glucose reading whose event id is the argument bg_id_argument. */
class BgDetailFragment : Fragment() {
    /**
     * The inflater and container go unused; eventDetailView gets the argument key and the
     * blood-sugar event type.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        eventDetailView("bg_id_argument", JournalEventType.BLOOD_SUGAR_EVENT_TYPE)
}
