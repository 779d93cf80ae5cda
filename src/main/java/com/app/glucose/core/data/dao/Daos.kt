/*
 * Diary data access written as SQL over the shared row helpers. Each event is a row in event whose
 * type string picks a detail table (blood_sugar_event, insulin_event or meal_event) and whose
 * foreign_key holds that detail row's id. Inserts write the detail row first and updates write
 * both rows, each inside one transaction. Removal is soft: removed_at is set, and the type, last,
 * entry and reading queries leave such events out, while getById and the detail getters do not.
 * Readings and devices are also offered as LiveData through liveQuery, which is given the tables
 * each query reads.
 */
package com.app.glucose.core.data.dao

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import app.shared.base.core.data.provider.deleteRows
import app.shared.base.core.data.provider.insertRow
import app.shared.base.core.data.provider.liveQuery
import app.shared.base.core.data.provider.queryFirst
import app.shared.base.core.data.provider.queryList
import app.shared.base.core.data.provider.updateRows
import app.glucose.diary.core.data.event.JournalEventType
import com.quanoto.glucichek.core.data.model.BloodSugarEvent
import com.quanoto.glucichek.core.data.model.BloodSugarReading
import com.quanoto.glucichek.core.data.model.Event
import com.quanoto.glucichek.core.data.model.InsulinEvent
import com.quanoto.glucichek.core.data.model.MealEvent
import com.mobile.app.common.model.device.Device
import com.quanoto.glucichek.core.devices.DeviceType
import com.quanoto.glucichek.core.data.bluetooth.BluetoothDeviceJsonAdapter
import com.quanoto.glucichek.core.data.model.MealFood
import com.quanoto.glucichek.core.data.model.toBloodSugarEvent
import com.quanoto.glucichek.core.data.model.toBloodSugarReading
import com.quanoto.glucichek.core.data.model.toDevice
import com.quanoto.glucichek.core.data.model.toEvent
import com.quanoto.glucichek.core.data.model.toInsulinEvent
import com.quanoto.glucichek.core.data.model.toMealFood
import com.quanoto.glucichek.core.data.model.toValues
import org.koin.java.KoinJavaComponent

/*
 * DAOs of the user's diary (UserDatabase).
 */

interface BloodSugarEventDao
interface BloodSugarEventTagDao
interface InsulinEventDao
interface TagDao
interface MealEventDao

class MealEventDao_Impl(db: RoomDatabase) : MealEventDao

/**
 * Events, each stored together with its row in its kind's own table.
 */
interface EventDao {
    fun insert(event: Event): Long
    fun getById(id: Long): Event?
    fun getBloodSugarEvent(id: Long): BloodSugarEvent?
    fun getInsulinEvent(id: Long): InsulinEvent?
    fun update(event: Event): Int

    /** The events of a type dated in [from, to), oldest first; removed ones left out. */
    fun getByType(type: String, from: Long, to: Long): List<Event>

    /** The latest event of a type, removed ones left out. */
    fun getLast(type: String): Event?

    /** These return the new event's id. */
    fun insertBloodSugar(date: Long, event: BloodSugarEvent): Long
    fun insertInsulin(date: Long, event: InsulinEvent): Long
    fun insertMeal(date: Long, event: MealEvent): Long

    /** The readings not removed, dated from from (inclusive) to to (exclusive), oldest first. */
    fun bloodSugarReadings(from: Long, to: Long): LiveData<List<BloodSugarReading>>

    /** The limit newest readings not removed, newest first. */
    fun latestBloodSugarReadings(limit: Int): LiveData<List<BloodSugarReading>>

    /** The stored insulin event of a pen's injection, if any. */
    fun getInsulinByInjection(idInjection: String): InsulinEvent?

    /** The event of that type, unless removed. */
    fun getEntry(id: Long, type: JournalEventType): Event?

    /** These store the event (its date) with its detail row. */
    fun updateBloodSugar(event: Event, detail: BloodSugarEvent): Int
    fun updateInsulin(event: Event, detail: InsulinEvent): Int

    /** Marks the event removed (removed_at), as the meals are. */
    fun remove(event: Event): Int
}

class EventDao_Impl(private val db: RoomDatabase) : EventDao {
    override fun insert(event: Event) = db.insertRow("event", event.toValues())

    /**
     * Returns removed events too; getEntry is the lookup that skips them.
     */
    override fun getById(id: Long) = db.queryFirst("SELECT * FROM event WHERE id = ?", id) { it.toEvent() }

    override fun getBloodSugarEvent(id: Long) =
        db.queryFirst("SELECT * FROM blood_sugar_event WHERE id = ?", id) { it.toBloodSugarEvent() }

    override fun getInsulinEvent(id: Long) =
        db.queryFirst("SELECT * FROM insulin_event WHERE id = ?", id) { it.toInsulinEvent() }

    /**
     * Rewrites every column of the row with event.id from event's values, so a partially filled
     * Event overwrites stored fields.
     */
    override fun update(event: Event) = db.updateRows("event", event.toValues(), "id = ?", event.id)

    override fun getByType(type: String, from: Long, to: Long) = db.queryList(
        "SELECT * FROM event WHERE type = ? AND removed_at IS NULL AND date >= ? AND date < ? ORDER BY date", type, from, to
    ) { it.toEvent() }

    override fun getLast(type: String) = db.queryFirst(
        "SELECT * FROM event WHERE type = ? AND removed_at IS NULL ORDER BY date DESC LIMIT 1", type
    ) { it.toEvent() }

    /**
     * The detail closure runs first inside the transaction so its new row id can become
     * foreign_key; createdAt and updatedAt share one clock reading. The result is the event row's
     * id, not the detail's.
     */
    private fun insertWithDetail(date: Long, type: JournalEventType, detail: () -> Long) = db.runInTransaction<Long> {
        val now = System.currentTimeMillis()
        insert(Event(date = date, type = type.type, foreignKey = detail(), createdAt = now, updatedAt = now))
    }

    /**
     * Blood sugar and insulin store their whole detail model; a meal's detail row holds only
     * meal_type.
     */
    override fun insertBloodSugar(date: Long, event: BloodSugarEvent) =
        insertWithDetail(date, JournalEventType.BLOOD_SUGAR_EVENT_TYPE) { db.insertRow("blood_sugar_event", event.toValues()) }

    override fun insertInsulin(date: Long, event: InsulinEvent) =
        insertWithDetail(date, JournalEventType.INSULIN_EVENT_TYPE) { db.insertRow("insulin_event", event.toValues()) }

    override fun insertMeal(date: Long, event: MealEvent) = insertWithDetail(date, JournalEventType.MEAL_EVENT_TYPE) {
        // The meal's foods are not part of this row; they live in meal_food, joined by meal_id.
        db.insertRow("meal_event", android.content.ContentValues().apply { put("meal_type", event.mealType) })
    }

    /**
     * where is appended after the type and removal filters, and its arguments are bound after the
     * event type, so its placeholders come after the type's. Each row pairs an event with its
     * blood_sugar_event through foreign_key and carries event_id, date and value.
     */
    private fun readings(where: String, vararg args: Any?) = db.liveQuery(arrayOf("event", "blood_sugar_event")) {
        db.queryList(
            "SELECT e.id AS event_id, e.date, b.value FROM event e JOIN blood_sugar_event b ON b.id = e.foreign_key " +
                "WHERE e.type = ? AND e.removed_at IS NULL $where",
            JournalEventType.BLOOD_SUGAR_EVENT_TYPE.type, *args
        ) { it.toBloodSugarReading() }
    }

    /**
     * from is inclusive and to exclusive, so day windows [0, 86400000) and [86400000, 172800000)
     * never share a reading.
     */
    override fun bloodSugarReadings(from: Long, to: Long) =
        readings("AND e.date >= ? AND e.date < ? ORDER BY e.date", from, to)

    /**
     * Newest first, with the limit bound as a parameter. With limit 1 the list is empty exactly
     * when no unremoved reading exists, which the dashboard's hint relies on.
     */
    override fun latestBloodSugarReadings(limit: Int) = readings("ORDER BY e.date DESC LIMIT ?", limit)

    override fun getInsulinByInjection(idInjection: String) =
        db.queryFirst("SELECT * FROM insulin_event WHERE id_injection = ?", idInjection) { it.toInsulinEvent() }

    /**
     * Matching both id and type means an id belonging to another kind of event gives null, as a
     * removed one does.
     */
    override fun getEntry(id: Long, type: JournalEventType) =
        db.queryFirst("SELECT * FROM event WHERE id = ? AND type = ? AND removed_at IS NULL", id, type.type) { it.toEvent() }

    /**
     * The detail row is written before the event row. The result adds the rows changed in both,
     * for example 2 when both ids exist. updatedAt is always stamped with the current time,
     * whatever event carries.
     */
    private fun updateWithDetail(event: Event, detail: () -> Int) = db.runInTransaction<Int> {
        detail() + update(event.copy(updatedAt = System.currentTimeMillis()))
    }

    override fun updateBloodSugar(event: Event, detail: BloodSugarEvent) =
        updateWithDetail(event) { db.updateRows("blood_sugar_event", detail.toValues(), "id = ?", detail.id) }

    override fun updateInsulin(event: Event, detail: InsulinEvent) =
        updateWithDetail(event) { db.updateRows("insulin_event", detail.toValues(), "id = ?", detail.id) }

    /**
     * The whole event row is rewritten with removedAt and updatedAt set to now. The detail closure
     * writes nothing and adds 0, and the detail row stays in its table.
     */
    override fun remove(event: Event) = updateWithDetail(event.copy(removedAt = System.currentTimeMillis())) { 0 }
}

/**
 * The paired devices, one a Bluetooth address.
 */
interface DeviceDao {
    fun getAll(): LiveData<List<Device>>
    fun getByAddress(address: String): Device?

    /** Inserts the device, or replaces the one with its id or address. */
    fun save(device: Device): Long
    fun deleteByAddress(address: String): Int

    /** The first paired device of a type. */
    fun getFirst(type: DeviceType): Device?
}

/**
 * Every read and write maps the peripheral column through peripherals, so the lazy Koin lookup
 * happens on the first device access rather than at construction.
 */
class DeviceDao_Impl(private val db: RoomDatabase) : DeviceDao {
    /** The peripheral column's adapter needs the app's Bluetooth adapter, so it comes from Koin. */
    private val peripherals by lazy { KoinJavaComponent.get(BluetoothDeviceJsonAdapter::class.java) }

    /**
     * Devices come ordered by id, and the list is wrapped in LiveData over the device table.
     */
    override fun getAll() = db.liveQuery(arrayOf("device")) { db.queryList("SELECT * FROM device ORDER BY id") { it.toDevice(peripherals) } }

    override fun getByAddress(address: String) =
        db.queryFirst("SELECT * FROM device WHERE address = ?", address) { it.toDevice(peripherals) }

    override fun save(device: Device) = db.insertRow("device", device.toValues(peripherals))

    override fun deleteByAddress(address: String) = db.deleteRows("device", "address = ?", address)

    /**
     * "First" means the lowest id. The type is matched by the enum's name, the form the rows
     * store.
     */
    override fun getFirst(type: DeviceType) =
        db.queryFirst("SELECT * FROM device WHERE type = ? ORDER BY id LIMIT 1", type.name) { it.toDevice(peripherals) }
}

/**
 * The foods of the meals.
 */
interface MealFoodDao {
    fun insert(mealFood: MealFood): Long
    fun update(mealFood: MealFood): Int
    fun getByMeal(mealId: Long): List<MealFood>
}

/**
 * Meal foods belong to their meal through meal_id; getByMeal lists them by id, and a meal with
 * none gives an empty list.
 */
class MealFoodDao_Impl(private val db: RoomDatabase) : MealFoodDao {
    override fun insert(mealFood: MealFood) = db.insertRow("meal_food", mealFood.toValues())

    override fun update(mealFood: MealFood) = db.updateRows("meal_food", mealFood.toValues(), "id = ?", mealFood.id)

    override fun getByMeal(mealId: Long) = db.queryList("SELECT * FROM meal_food WHERE meal_id = ? ORDER BY id", mealId) { it.toMealFood() }
}
