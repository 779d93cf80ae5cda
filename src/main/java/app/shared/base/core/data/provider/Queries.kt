/*
 * Gives RoomDatabase small query and write helpers: reads map each cursor row through a caller's
 * lambda, live reads use Room's invalidation tracker, writes go through the open helper inside
 * Room transactions, and cursor accessors read a column by name. Values are bound as arguments;
 * only table names are spliced into SQL.
 */
package app.shared.base.core.data.provider

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import java.util.concurrent.Callable

/**
 * Small helpers the hand-written DAO implementations share: every value is bound as a parameter.
 */
fun <T> RoomDatabase.queryList(sql: String, vararg args: Any?, map: (Cursor) -> T): List<T> =
    query(SimpleSQLiteQuery(sql, args)).use { cursor ->
        val rows = ArrayList<T>(cursor.count)
        // map sees the cursor on the current row and must not move it; use closes the cursor even
        // if map throws.
        while (cursor.moveToNext()) rows.add(map(cursor))
        rows
    }

fun <T> RoomDatabase.queryFirst(sql: String, vararg args: Any?, map: (Cursor) -> T): T? =
    queryList(sql, *args, map = map).firstOrNull()

fun <T> RoomDatabase.liveQuery(tables: Array<String>, block: () -> T): LiveData<T> =
    invalidationTracker.createLiveData(tables, false) { block() }

/**
 * The writes run in Room's transactions, as its DAO code does, so that the invalidation tracker
 * hears of them and the live queries are refreshed.
 */
fun RoomDatabase.insertRow(table: String, values: ContentValues): Long = runInTransaction(Callable {
    // A row clashing with a unique key is replaced, and the old one is deleted.
    openHelper.writableDatabase.insert(table, SQLiteDatabase.CONFLICT_REPLACE, values)
})

fun RoomDatabase.updateRows(table: String, values: ContentValues, where: String, vararg args: Any?): Int = runInTransaction(Callable {
    openHelper.writableDatabase.update(table, SQLiteDatabase.CONFLICT_REPLACE, values, where, args)
})

fun RoomDatabase.deleteRows(table: String, where: String, vararg args: Any?): Int = runInTransaction(Callable {
    openHelper.writableDatabase.delete(table, where, args)
})

/**
 * Room's clearAllTables: every table emptied in one transaction, in the order given.
 */
fun RoomDatabase.clearTables(vararg tables: String) {
    val db = openHelper.writableDatabase
    // If one DELETE fails, the transaction rolls back all of them.
    runInTransaction { tables.forEach { db.execSQL("DELETE FROM `$it`") } }
}

/**
 * Throws IllegalArgumentException for a column not in the result; SQL NULL reads as null.
 */
fun Cursor.string(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
fun Cursor.long(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
fun Cursor.double(column: String): Double? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getDouble(it) }
