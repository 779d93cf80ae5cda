/*
 * Builds a day's journal from the user database: for each event type it loads that type's events
 * within the day, fills each item's value from the blood-sugar, insulin or meal record the event
 * points to, and merges everything into one list by time. day wraps the same read in a LiveData
 * that reruns it when the journal's tables change.
 */
package app.glucose.diary.feature.home.model

import androidx.lifecycle.LiveData
import app.glucose.diary.core.data.event.JournalEventType
import app.shared.base.core.data.provider.DatabaseProvider
import app.shared.base.core.data.provider.liveQuery
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseViewModel.TimeRange
import java.util.Date

/**
 * An event of the journal: its type (a JournalEventType's type), its event id, its date and value
 * (mg/dL, insulin units or grams of carbs). penAddress and insulinId are those of a pen's injection.
 */
data class JournalItem(
    val eventType: String,
    val eventId: Int,
    val date: Long,
    val value: Double?,
    val penAddress: String? = null,
    val insulinId: String? = null
)

/** The journal of a day, from the stored events. */
class Journal(private val databases: DatabaseProvider, private val meals: MealRepository) {

    /** The items of the types of the day that holds date, oldest first. */
    fun items(date: Date, types: List<JournalEventType> = JournalEventType.values().toList()): List<JournalItem> {
        val events = databases.userDatabase.eventDao()
        val start = TimeRange.DAY.start(date)
        // The day's bounds are computed once from date, so all types share the same window.
        val end = TimeRange.DAY.end(start)
        return types.flatMap { type ->
            events.getByType(type.type, start.timeInMillis, end).map { event ->
                val item = JournalItem(type.type, event.id.toInt(), event.date, null)
                when (type) {
                    // An event whose linked record is missing keeps a null value.
                    JournalEventType.BLOOD_SUGAR_EVENT_TYPE -> item.copy(value = events.getBloodSugarEvent(event.foreignKey)?.value)
                    JournalEventType.INSULIN_EVENT_TYPE -> events.getInsulinEvent(event.foreignKey).let {
                        item.copy(value = it?.value, penAddress = it?.address, insulinId = it?.injectorInsulinId)
                    }
                    JournalEventType.MEAL_EVENT_TYPE -> item.copy(value = meals.toMeal(event).carbs)
                }
            }
        }.sortedBy { it.date }
    }

    /** The items of the day that holds date, kept up to date. */
    fun day(date: Date): LiveData<List<JournalItem>> =
        databases.userDatabase.liveQuery(arrayOf("event", "blood_sugar_event", "insulin_event", "meal_food")) { items(date) }
}
