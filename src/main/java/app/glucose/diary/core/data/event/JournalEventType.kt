/*
 * Each constant carries the string stored in the event table to mark its kind.
 */
package app.glucose.diary.core.data.event

/**
 * The kinds of diary events, as stored in the event table's type column.
 */
enum class JournalEventType(val type: String) {
    BLOOD_SUGAR_EVENT_TYPE("blood_sugar"),
    INSULIN_EVENT_TYPE("insulin"),
    MEAL_EVENT_TYPE("meal")
}
