/*
 * Drives the home screen: it shows recent journal items in a horizontal list, the average blood
 * glucose, below, in and above range counts and recommended tests, all fed by LiveData on
 * HomeViewModel. onCreateView binds the layout to the view model. onActivityCreated then wires the
 * list, buttons and observers. onResume tracks the screen, resets the food search and starts a new
 * aggregation. Picking a date writes it back to the view model. The top-level openJournalEvent
 * turns a tapped journal item into an intent for the matching detail screen, chosen by event type.
 */
package com.quanoto.glucichek.feature.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.glucichek.core.ui.extensions.hideKeyboard
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import app.glucose.diary.core.data.event.JournalEventType
import com.quanoto.glucichek.core.navigation.Navigation
import app.glucose.diary.core.navigation.Navigator
import app.glucose.diary.core.ui.datepicker.DatePickerDialog
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchListener
import app.glucose.diary.feature.home.HomeViewModel
import app.glucose.diary.feature.home.R
import app.glucose.diary.feature.home.databinding.FragmentHomeBinding
import app.glucose.diary.feature.home.isPenEntry
import app.glucose.diary.feature.home.isPenRecord
import app.glucose.diary.feature.home.journal.JournalItemsAdapter
import app.glucose.diary.feature.home.model.JournalItem
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchView
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Home fragment of the application, containing latest journal items.
 */
class HomeFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * One Koin-provided view model serves both the data-binding layout and the observers below, so
     * both read the same LiveData.
     */
    private val homeViewModel: HomeViewModel by viewModel()
    private val analytics: AnalyticsTracker by inject()
    private val navigator: Navigator by inject()

    /**
     * Assigned only inside the context block in onActivityCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var journalItemsAdapter: JournalItemsAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setStatusBarColor(R.color.blueberry_three)
        setLightStatusBar(false)

        // The list scrolls horizontally and is not reversed, so the first adapter item sits at the
        // left edge.
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        context?.let {
            // Each tapped item goes to the private openJournalEvent, which hands it to the
            // top-level router along with the host activity and analytics.
            journalItemsAdapter = JournalItemsAdapter(
                it,
                ::openJournalEvent
            )
        }

        my_journal_items_rv.layoutManager = layoutManager
        // Tells RecyclerView that content changes never resize the list view itself, so it can
        // skip relayout of the parent.
        my_journal_items_rv.setHasFixedSize(true)
        my_journal_items_rv.adapter = journalItemsAdapter
        my_journal_date_ib.setOnClickListener { showDatePicker() }

        my_journal_detailed_button.setOnClickListener {
            analytics.logEvent("home_myjournal_detailedview")
            startActivity(navigator.createJournalActivityIntent())
        }

        // Any focus change on the root view hides the soft keyboard, whether focus is gained or
        // lost.
        homeParentView.setOnFocusChangeListener { v, _ ->
            v.hideKeyboard()
        }

        // Tying observers to viewLifecycleOwner removes them when the view is destroyed. A null
        // list is turned into an empty one so the adapter clears instead of failing.
        homeViewModel.journalItems.observe(viewLifecycleOwner, Observer {
            journalItemsAdapter.updateList(it ?: emptyList())
        })

        homeViewModel.averageBG.observe(viewLifecycleOwner, Observer {
            setAverageText(it)
        })

        // Observed without a handler
        homeViewModel.showMeasurementSettingsWarning.observe(viewLifecycleOwner, Observer { })

        homeViewModel.journalEmpty.observe(viewLifecycleOwner, Observer { })

        // A value of -1 is a sentinel that updateBelowRange treats as "no count".
        homeViewModel.belowRange.observe(viewLifecycleOwner, Observer {
            updateBelowRange(it)
        })

        homeViewModel.recommended.observe(viewLifecycleOwner, Observer {
            updateRecommended(it)
        })

        homeViewModel.aboveRange.observe(viewLifecycleOwner, Observer {
            aboveRangeText.text = it.toString()
        })

        // True shows the violet gradient and false shows the gray one; the same pair is used by
        // updateRecommended.
        homeViewModel.averageBgAvailable.observe(viewLifecycleOwner, Observer {
            averageCircle.setBackgroundResource(
                if (it) R.drawable.circle_light_violet_gradient else R.drawable.circle_light_gray_gradient
            )
        })

        homeViewModel.inRange.observe(viewLifecycleOwner, Observer {
            inRangeText.text = it.toString()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is inflated without attaching to the container, as Fragment requires. The
        // same view model is given to the root and to the three included sections so their
        // bindings share one source.
        return DataBindingUtil.inflate<FragmentHomeBinding>(
            inflater, R.layout.fragment_home, container, false
        ).apply {
            lifecycleOwner = viewLifecycleOwner
            handler = this@HomeFragment
            viewModel = homeViewModel
            sectionMyJournal.viewModel = homeViewModel
            sectionMeasurementSettingsWarning.viewModel = homeViewModel
            sectionAverageBg.viewModel = homeViewModel
        }.root
    }

    /**
     * Month goes straight into Calendar.MONTH, which counts from 0.
     */
    override fun onDateSet(year: Int, month: Int, day: Int) {
        val selectedDate = Calendar.getInstance()
        // clear() zeroes every field first, so the resulting Date is local midnight of the chosen
        // day with no time left over from "now".
        selectedDate.clear()
        selectedDate.set(Calendar.YEAR, year)
        selectedDate.set(Calendar.MONTH, month)
        selectedDate.set(Calendar.DATE, day)

        homeViewModel.selectedDate.value = selectedDate.time
    }

    /**
     * Formats with the device locale, so 7.46 shows as "7.5" or "7,5" depending on the decimal
     * separator.
     */
    private fun setAverageText(average: Double) {
        averageCircleText.text = String.format(Locale.getDefault(), "%.1f", average)
    }

    /**
     * A count such as 3 shows the colored icon and "3". With -1 the icon turns gray, and the text
     * is "0" if a lower target limit is set (not -1); otherwise it shows the empty placeholder
     * string.
     */
    private fun updateBelowRange(count: Int) {
        if (count != -1) {
            boodIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_blood, null))
            belowRangeTExt.text = count.toString()
        } else {
            boodIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_blood_bw, null))
            if (homeViewModel.preferences.lowerTargetLimit != -1) {
                belowRangeTExt.text = "0"
            } else {
                belowRangeTExt.text = resources.getString(R.string.home_average_empty)
            }
        }
    }

    private fun updateRecommended(recommended: String) {
        // An empty value grays the circle and puts the placeholder both in the circle and inside
        // the recommended-tests sentence. Any other value is shown in violet and inserted into
        // that sentence.
        if (recommended.isEmpty()) {
            recommendedCircle.setBackgroundResource(R.drawable.circle_light_gray_gradient)
            recommendedCircleText.text = resources.getString(R.string.home_average_empty)
            recommendedTests.text = resources.getString(
                R.string.home_average_recommendedTests,
                resources.getString(R.string.home_average_empty)
            )
        } else {
            recommendedCircle.setBackgroundResource(R.drawable.circle_light_violet_gradient)
            recommendedCircleText.text = recommended
            recommendedTests.text = resources.getString(R.string.home_average_recommendedTests, recommended)
        }
    }

    private fun showDatePicker() {
        // Opens on the date already selected, or on today if none is set yet. Nothing is shown
        // while the fragment has no context.
        val date = homeViewModel.selectedDate.value ?: Date()
        context?.let {
            DatePickerDialog(
                context = it,
                startDate = date,
                callback = this
            ).dialog.show()
        }
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is detached when an item is
     * tapped.
     */
    private fun openJournalEvent(item: JournalItem) = openJournalEvent(requireActivity(), analytics, item)

    override fun onResume() {
        super.onResume()
        analytics.trackScreen(this, "home")

        foodSearchView.setTheme(1)
        // Clearing and re-registering the callback on every resume means that returning from a
        // food screen shows an empty search again.
        foodSearchView.clearSearch()
        foodSearchView.setCallback(object : FoodSearchListener {
            override fun onAddCustomFood() {
                analytics.logEvent("home_foodsearch_addcustom")
                // The custom-food screen is reached through an implicit action intent rather than
                // through the injected navigator.
                startActivity(Intent("com.quanoto.glucichek.action.custom_food"))
            }

            override fun onFoodSelected(foodId: Int) {
                analytics.logEvent("home_foodsearch")
                startActivity(Navigation.foodDetail(foodId))
            }
        })

        with(homeViewModel) {
            // launch returns at once, so the measurementSettings assignment below can happen
            // before aggregate() finishes.
            coroutineScope.launch { aggregate() }
        }
        with(homeViewModel) {
            measurementSettings.value = preferences.measurementSettings
        }
    }
}

/** Opens an item's screen as the home decides; the journal opens its items the same way. */
fun openJournalEvent(activity: Activity, analytics: AnalyticsTracker, item: JournalItem) = with(activity) {
    val eventType = item.eventType
    val eventId = item.eventId
    // Items lacking either the type or the id are ignored, and so are types matching none of the
    // three branches.
    if (eventType != null && eventId != null) {
        if (eventType == JournalEventType.BLOOD_SUGAR_EVENT_TYPE.type) {
            analytics.logEvent("home_myjournal_bgdetail")
            val intent = Intent("com.quanoto.glucichek.action.bg_detail")
            // SINGLE_TOP reuses the detail activity if it is already on top of the task instead of
            // stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("com.quanoto.glucichek.param.bg_event_id", eventId)
            startActivity(intent)
        } else if (eventType == JournalEventType.INSULIN_EVENT_TYPE.type) {
            // Pen entries open the insulin detail screen. Every other insulin item opens the edit
            // screen, but only pen records are logged to analytics.
            if (item.isPenEntry) {
                analytics.logEvent("home_myjournal_insulindetail")
                val intent = Intent("com.quanoto.glucichek.action.insulin_detail")
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("com.quanoto.glucichek.param.insulin_event_id", eventId)
                startActivity(intent)
            } else {
                if (item.isPenRecord) {
                    analytics.logEvent("home_myjournal_insulindetail")
                }
                val intent = Intent("com.quanoto.glucichek.action.edit_mallya_insulin")
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("com.quanoto.glucichek.param.insulin_event_id", eventId)
                // A null pen address is sent as an empty string, so the extra is always present.
                intent.putExtra("com.quanoto.glucichek.param.pen_address_id", item.penAddress ?: "")
                startActivity(intent)
            }
        } else if (eventType == JournalEventType.MEAL_EVENT_TYPE.type) {
            analytics.logEvent("home_myjournal_mealdetail")
            val intent = Intent("com.quanoto.glucichek.action.meal_detail")
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("com.quanoto.glucichek.param.meal_event_id", eventId)
            startActivity(intent)
        }
    }
}
