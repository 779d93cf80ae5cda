/*
 * Each model has a reader from a cursor's current row and a writer to ContentValues. Columns are
 * snake_case apart from iscustom, dataDevice and targetRanges. Readers apply !! to required
 * columns, so a null there throws NullPointerException, and they turn integer flags into Booleans
 * by comparing with 1. A reader and its writer must name the same columns for a row to survive a
 * round trip.
 */
package com.quanoto.glucichek.core.data.model

import android.content.ContentValues
import android.database.Cursor
import app.shared.base.core.data.provider.double
import app.shared.base.core.data.provider.long
import app.shared.base.core.data.provider.string
import com.mobile.app.common.model.device.Device
import com.quanoto.glucichek.core.data.bluetooth.BluetoothDeviceJsonAdapter
import com.quanoto.glucichek.core.devices.DeviceType

/*
 * Row mappers shared by the DAO implementations: cursor columns to models, models to the values
 * of an insert. An id of 0 is left out of an insert, so the database assigns one.
 */

private fun ContentValues.putId(id: Long) = apply { if (id != 0L) put("id", id) }

/**
 * removed_at is the only column that may be null here; created_at and updated_at must be set.
 */
fun Cursor.toEvent() = Event(
    long("id")!!, long("date")!!, string("type")!!, long("foreign_key")!!,
    long("created_at")!!, long("updated_at")!!, long("removed_at")
)

fun Event.toValues() = ContentValues().putId(id).apply {
    put("date", date)
    put("type", type)
    put("foreign_key", foreignKey)
    put("created_at", createdAt)
    put("updated_at", updatedAt)
    // A null removedAt is stored as NULL.
    put("removed_at", removedAt)
}

/**
 * type stays null when its column is null. A null data_measurement becomes an empty string, and a
 * sync of NULL or 0 reads as false.
 */
fun Cursor.toBloodSugarEvent() = BloodSugarEvent(
    long("id")!!, double("value")!!, long("type")?.toInt(), string("note"), long("id_measurement"),
    string("address_meter"), string("data_measurement") ?: "", long("sync") == 1L,
    long("bg_unit_id")!!.toInt(), string("operation_id")
)

/**
 * Reads event_id, date and value, so the query behind the cursor must give its columns those
 * names.
 */
fun Cursor.toBloodSugarReading() = BloodSugarReading(long("event_id")!!, long("date")!!, double("value")!!)

fun BloodSugarEvent.toValues() = ContentValues().putId(id).apply {
    put("value", value)
    put("type", type)
    put("note", note)
    put("id_measurement", idMeasurement)
    put("address_meter", addressMeter)
    put("data_measurement", dataMeasurement)
    // A Boolean is stored as 1 or 0, which matches the comparison with 1L when reading.
    put("sync", sync)
    put("bg_unit_id", bgUnitId)
    put("operation_id", operationId)
}

fun Cursor.toInsulinEvent() = InsulinEvent(
    long("id")!!, double("value")!!, long("type")!!.toInt(), string("note"), long("sync") == 1L,
    long("priming") == 1L, string("injector_insulin_id"), string("operation_id"), string("address"),
    string("id_injection")
)

fun InsulinEvent.toValues() = ContentValues().putId(id).apply {
    put("value", value)
    put("type", type)
    put("note", note)
    put("sync", sync)
    put("priming", priming)
    put("injector_insulin_id", injectorInsulinId)
    put("operation_id", operationId)
    put("address", address)
    put("id_injection", idInjection)
}

/**
 * A missing id reads as 0, so the row would be inserted as new if written back. language must be
 * present even though the model defaults it to en.
 */
fun Cursor.toFood() = Food(
    long("id") ?: 0, string("ref")!!, long("iscustom") == 1L, string("title")!!,
    string("portion_unit")!!, double("carbohydrates")!!, string("portion_name"),
    double("portion_weight"), string("language")!!
)

fun Food.toValues() = ContentValues().putId(id).apply {
    put("ref", ref)
    put("iscustom", isCustom)
    put("title", title)
    put("portion_unit", portionUnit)
    put("carbohydrates", carbohydrates)
    put("portion_name", portionName)
    put("portion_weight", portionWeight)
    put("language", language)
}

/**
 * A null rank reads as 0.
 */
fun Cursor.toFoodPortion() = FoodPortion(long("id")!!, long("rank") ?: 0, double("value")!!, string("photo_name"), string("food_ref")!!)

fun FoodPortion.toValues() = ContentValues().putId(id).apply {
    put("rank", rank)
    put("value", value)
    put("photo_name", photoName)
    put("food_ref", foodRef)
}

fun Cursor.toFoodSearchIndex() = FoodSearchIndex(long("id")!!, string("language")!!, long("rank") ?: 0, string("term")!!, string("food_ref")!!)

fun FoodSearchIndex.toValues() = ContentValues().putId(id).apply {
    put("language", language)
    put("rank", rank)
    put("term", term)
    put("food_ref", foodRef)
}

fun Cursor.toMealFood() = MealFood(long("id")!!, long("quantity")!!.toInt(), long("meal_id")!!, string("food_ref")!!)

fun MealFood.toValues() = ContentValues().putId(id).apply {
    put("quantity", quantity)
    put("meal_id", mealId)
    put("food_ref", foodRef)
}

/**
 * type and model are stored by enum name, and valueOf throws IllegalArgumentException for a name
 * the enums lack.
 */
fun Cursor.toDevice(peripherals: BluetoothDeviceJsonAdapter) = Device(
    long("id")!!, string("name")!!, DeviceType.valueOf(string("type")!!), DeviceModel.valueOf(string("model")!!),
    string("address")!!, string("dataDevice")!!, string("peripheral")?.let(peripherals::fromJson), string("injector_insulin_id")
)

fun Device.toValues(peripherals: BluetoothDeviceJsonAdapter) = ContentValues().putId(id).apply {
    put("name", name)
    put("type", type.name)
    put("model", model.name)
    put("address", address)
    put("dataDevice", dataDevice)
    // targetRanges, features and remove get fixed values on every write, and toDevice reads none
    // of them.
    put("targetRanges", "")
    put("features", "")
    put("remove", false)
    put("peripheral", peripheral?.let(peripherals::toJson))
    put("injector_insulin_id", injectorInsulinId)
}
