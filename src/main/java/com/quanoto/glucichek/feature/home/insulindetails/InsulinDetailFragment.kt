/*
 * A fragment showing one insulin dose, its view built wholly by the shared eventDetailView helper.
 */
package com.quanoto.glucichek.feature.home.insulindetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.glucose.diary.core.data.event.JournalEventType
import com.quanoto.glucichek.feature.home.eventDetailView

/** The insulin dose whose event id is the argument insulin_id_argument. */
class InsulinDetailFragment : Fragment() {
    /**
     * The inflater and container go unused; eventDetailView gets the argument key and the insulin
     * event type.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        eventDetailView("insulin_id_argument", JournalEventType.INSULIN_EVENT_TYPE)
}
