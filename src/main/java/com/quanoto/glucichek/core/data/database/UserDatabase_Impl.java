/*
 * Defines a Room database over eight SQLite tables and supplies the pieces Room calls to open,
 * check and observe it. createOpenHelper wraps a delegate in a RoomOpenHelper at schema version
 * 12. The delegate creates or drops the tables, turns on foreign keys and starts change tracking
 * each time the database opens, and compares the live schema with expected column, index and
 * foreign-key descriptions. createInvalidationTracker names the same eight tables so that queries
 * on them can be observed for changes. The DAO accessors build each implementation once, on first
 * use, and share it across threads.
 */
package com.quanoto.glucichek.core.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.app.glucose.core.data.dao.BloodSugarEventDao;
import com.app.glucose.core.data.dao.BloodSugarEventTagDao;
import com.app.glucose.core.data.dao.DeviceDao;
import com.app.glucose.core.data.dao.EventDao;
import com.app.glucose.core.data.dao.InsulinEventDao;
import com.app.glucose.core.data.dao.MealEventDao;
import com.app.glucose.core.data.dao.MealFoodDao;
import com.app.glucose.core.data.dao.TagDao;
import com.app.glucose.core.data.dao.EventDao_Impl;
import com.app.glucose.core.data.dao.DeviceDao_Impl;
import com.app.glucose.core.data.dao.MealFoodDao_Impl;
import com.app.glucose.core.data.dao.MealEventDao_Impl;

import app.shared.base.core.data.provider.QueriesKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each DAO that has an accessor here is built with this instance, so it runs its queries through
 * this database's open helper and invalidation tracker.
 */
public final class UserDatabase_Impl extends UserDatabase {
  /**
   * The volatile DAO fields are lazily filled caches. Volatile lets a thread that sees a non-null
   * value without taking the lock also see the fully constructed object behind it.
   */
  public volatile EventDao eventDao;

  public volatile DeviceDao deviceDao;

  public volatile MealFoodDao mealFoodDao;

  public volatile MealEventDao mealEventDao;
  
  public volatile InsulinEventDao insulinEventDao;
  
  public volatile BloodSugarEventDao bloodSugarEventDao;
  
  public volatile BloodSugarEventTagDao bloodSugarEventTagDao;
  
  public volatile TagDao tagDao;

  /**
   * Room calls this while setting up the database. The tracker is later started from onOpen
   * through internalInitInvalidationTracker, once the database is open.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Only the eight
    // tables listed below are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names passed here have to match the tables created in createAllTables. A table left out
    // of this list would not notify observers when its rows change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event","blood_sugar_event","insulin_event","meal_event","blood_sugar_event_tag","tag","device","meal_food");
  }

  /**
   * The returned helper opens the database file lazily. The delegate callbacks below run only at
   * that point, never when this method is called.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 12 is the schema version. When an existing file has a lower version, Room looks for
    // migrations up to 12 and then checks the result with onValidateSchema.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      // Runs only for a brand-new database. IF NOT EXISTS keeps each statement harmless if a table
      // is already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `type` TEXT NOT NULL, `foreign_key` INTEGER NOT NULL, `created_at` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, `removed_at` INTEGER DEFAULT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blood_sugar_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` REAL NOT NULL, `type` INTEGER, `note` TEXT, `id_measurement` INTEGER, `address_meter` TEXT, `data_measurement` TEXT NOT NULL, `sync` INTEGER NOT NULL, `bg_unit_id` INTEGER NOT NULL, `operation_id` TEXT)");
        // SQLite treats NULLs as distinct in a unique index. Two readings with the same
        // address_meter and value but a null id_measurement can therefore both be stored, while
        // two with id_measurement 5 and the same meter and value cannot.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_blood_sugar_event_id_measurement_address_meter_value` ON `blood_sugar_event` (`id_measurement`, `address_meter`, `value`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `insulin_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `injector_insulin_id` TEXT, `value` REAL NOT NULL, `type` INTEGER NOT NULL, `note` TEXT, `sync` INTEGER NOT NULL, `priming` INTEGER NOT NULL, `operation_id` TEXT, `address` TEXT, `id_injection` TEXT)");
        // id_injection is nullable, so any number of rows without an injection id can coexist.
        // Each non-null id may appear only once.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `insulin_event_id_injection_index` ON `insulin_event` (`id_injection`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `meal_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meal_type` INTEGER NOT NULL)");
        // With foreign keys on, deleting a blood_sugar_event row also deletes its tag links.
        // Deleting a tag that is still linked fails, because its delete action is NO ACTION.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blood_sugar_event_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blood_sugar_event_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, FOREIGN KEY(`blood_sugar_event_id`) REFERENCES `blood_sugar_event`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT NOT NULL, `rank` INTEGER NOT NULL)");
        // The DEFAULT clauses here must match the default strings given for device in
        // onValidateSchema, or validation fails after a migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL DEFAULT 'GLUCOMETER', `model` TEXT NOT NULL DEFAULT 'ACCUCHEK_GUIDE', `address` TEXT NOT NULL, `dataDevice` TEXT NOT NULL, `targetRanges` TEXT NOT NULL, `features` TEXT NOT NULL, `remove` INTEGER NOT NULL, `peripheral` TEXT, `needsReset` INTEGER NOT NULL DEFAULT 0, `injector_pen_id` TEXT, `injector_insulin_id` TEXT)");
        // A unique index on address allows at most one device row per address.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_device_address` ON `device` (`address`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `meal_food` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `quantity` INTEGER NOT NULL, `meal_id` INTEGER NOT NULL, `food_ref` TEXT NOT NULL)");
        // room_master_table holds the schema identity string. RoomOpenHelper reads it back on open
        // and compares it with the hash passed below, so the two literals must stay the same.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8e325f2a4a2d97c9e23c7faa07fa7b63')");
      }

      // Used for destructive migration. Each table is dropped, then registered callbacks are told
      // through onDestructiveMigration, after which Room recreates the tables with
      // createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `event`");
        _db.execSQL("DROP TABLE IF EXISTS `blood_sugar_event`");
        _db.execSQL("DROP TABLE IF EXISTS `insulin_event`");
        _db.execSQL("DROP TABLE IF EXISTS `meal_event`");
        _db.execSQL("DROP TABLE IF EXISTS `blood_sugar_event_tag`");
        _db.execSQL("DROP TABLE IF EXISTS `tag`");
        _db.execSQL("DROP TABLE IF EXISTS `device`");
        _db.execSQL("DROP TABLE IF EXISTS `meal_food`");
        // mCallbacks may be null when no callbacks were added, so every callback loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new database. It only forwards to the registered
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised so that the tracker and later
        // callbacks work against this open connection.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's bookkeeping on this connection. Observers of the tables named in
        // createInvalidationTracker depend on it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step. It clears triggers that Room keeps for FTS tables so
        // that migrations can alter tables freely.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Runs after a migration. For each table it builds the expected description, reads the real
      // one with TableInfo.read and compares the two. It stops at the first mismatch and returns
      // an invalid result listing both; the valid result is returned only when all eight tables
      // match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, not-null flag, primary key position (1 for id, 0
        // otherwise), default value as SQL text, and how the column was defined.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(7);
        _columnsEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEvent.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsEvent.put("foreign_key", new TableInfo.Column("foreign_key", "INTEGER", true, 0, null, 1));
        // The default is given as the SQL text "0" because it is compared with the DEFAULT 0
        // clause in the stored schema. Writing null here would fail on a database created by
        // createAllTables.
        _columnsEvent.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, "0", 1));
        _columnsEvent.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
        // removed_at is the only nullable event column. Its default is the literal text "NULL",
        // matching DEFAULT NULL in the CREATE statement.
        _columnsEvent.put("removed_at", new TableInfo.Column("removed_at", "INTEGER", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(_db, "event");
        // TableInfo.equals compares columns, foreign keys and indices. A column added in the
        // entity but missing from the migrated table makes this branch return.
        if (! _infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "event(com.quanoto.glucichek.core.data.model.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsBloodSugarEvent = new HashMap<String, TableInfo.Column>(10);
        _columnsBloodSugarEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBloodSugarEvent.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
        _columnsBloodSugarEvent.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsBloodSugarEvent.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        _columnsBloodSugarEvent.put("id_measurement", new TableInfo.Column("id_measurement", "INTEGER", false, 0, null, 1));
        _columnsBloodSugarEvent.put("address_meter", new TableInfo.Column("address_meter", "TEXT", false, 0, null, 1));
        _columnsBloodSugarEvent.put("data_measurement", new TableInfo.Column("data_measurement", "TEXT", true, 0, null, 1));
        _columnsBloodSugarEvent.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, 1));
        _columnsBloodSugarEvent.put("bg_unit_id", new TableInfo.Column("bg_unit_id", "INTEGER", true, 0, null, 1));
        _columnsBloodSugarEvent.put("operation_id", new TableInfo.Column("operation_id", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBloodSugarEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBloodSugarEvent = new HashSet<TableInfo.Index>(1);
        // The column order in the list matters, because the unique index is defined on
        // (id_measurement, address_meter, value) in that order.
        _indicesBloodSugarEvent.add(new TableInfo.Index("index_blood_sugar_event_id_measurement_address_meter_value", true, Arrays.asList("id_measurement", "address_meter", "value")));
        final TableInfo _infoBloodSugarEvent = new TableInfo("blood_sugar_event", _columnsBloodSugarEvent, _foreignKeysBloodSugarEvent, _indicesBloodSugarEvent);
        final TableInfo _existingBloodSugarEvent = TableInfo.read(_db, "blood_sugar_event");
        if (! _infoBloodSugarEvent.equals(_existingBloodSugarEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "blood_sugar_event(com.quanoto.glucichek.core.data.model.BloodSugarEvent).\n"
                  + " Expected:\n" + _infoBloodSugarEvent + "\n"
                  + " Found:\n" + _existingBloodSugarEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsInsulinEvent = new HashMap<String, TableInfo.Column>(10);
        _columnsInsulinEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsInsulinEvent.put("injector_insulin_id", new TableInfo.Column("injector_insulin_id", "TEXT", false, 0, null, 1));
        _columnsInsulinEvent.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
        _columnsInsulinEvent.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsInsulinEvent.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        _columnsInsulinEvent.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, 1));
        _columnsInsulinEvent.put("priming", new TableInfo.Column("priming", "INTEGER", true, 0, null, 1));
        _columnsInsulinEvent.put("operation_id", new TableInfo.Column("operation_id", "TEXT", false, 0, null, 1));
        _columnsInsulinEvent.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsInsulinEvent.put("id_injection", new TableInfo.Column("id_injection", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInsulinEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInsulinEvent = new HashSet<TableInfo.Index>(1);
        // The index name has to match the one created in createAllTables exactly, because the
        // comparison includes index names.
        _indicesInsulinEvent.add(new TableInfo.Index("insulin_event_id_injection_index", true, Arrays.asList("id_injection")));
        final TableInfo _infoInsulinEvent = new TableInfo("insulin_event", _columnsInsulinEvent, _foreignKeysInsulinEvent, _indicesInsulinEvent);
        final TableInfo _existingInsulinEvent = TableInfo.read(_db, "insulin_event");
        if (! _infoInsulinEvent.equals(_existingInsulinEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "insulin_event(com.quanoto.glucichek.core.data.model.InsulinEvent).\n"
                  + " Expected:\n" + _infoInsulinEvent + "\n"
                  + " Found:\n" + _existingInsulinEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsMealEvent = new HashMap<String, TableInfo.Column>(2);
        _columnsMealEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMealEvent.put("meal_type", new TableInfo.Column("meal_type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMealEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMealEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMealEvent = new TableInfo("meal_event", _columnsMealEvent, _foreignKeysMealEvent, _indicesMealEvent);
        final TableInfo _existingMealEvent = TableInfo.read(_db, "meal_event");
        if (! _infoMealEvent.equals(_existingMealEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "meal_event(com.quanoto.glucichek.core.data.model.MealEvent).\n"
                  + " Expected:\n" + _infoMealEvent + "\n"
                  + " Found:\n" + _existingMealEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsBloodSugarEventTag = new HashMap<String, TableInfo.Column>(3);
        _columnsBloodSugarEventTag.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBloodSugarEventTag.put("blood_sugar_event_id", new TableInfo.Column("blood_sugar_event_id", "INTEGER", true, 0, null, 1));
        _columnsBloodSugarEventTag.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBloodSugarEventTag = new HashSet<TableInfo.ForeignKey>(2);
        // The ForeignKey arguments are the referenced table, the delete action, the update action,
        // the local columns and the referenced columns. Here that means ON DELETE CASCADE and ON
        // UPDATE NO ACTION, matching the CREATE statement.
        _foreignKeysBloodSugarEventTag.add(new TableInfo.ForeignKey("blood_sugar_event", "CASCADE", "NO ACTION",Arrays.asList("blood_sugar_event_id"), Arrays.asList("id")));
        // Unlike the link to blood_sugar_event, deleting a referenced tag is not cascaded.
        _foreignKeysBloodSugarEventTag.add(new TableInfo.ForeignKey("tag", "NO ACTION", "NO ACTION",Arrays.asList("tag_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBloodSugarEventTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBloodSugarEventTag = new TableInfo("blood_sugar_event_tag", _columnsBloodSugarEventTag, _foreignKeysBloodSugarEventTag, _indicesBloodSugarEventTag);
        final TableInfo _existingBloodSugarEventTag = TableInfo.read(_db, "blood_sugar_event_tag");
        if (! _infoBloodSugarEventTag.equals(_existingBloodSugarEventTag)) {
          return new RoomOpenHelper.ValidationResult(false, "blood_sugar_event_tag(com.quanoto.glucichek.core.data.model.BloodSugarEventTag).\n"
                  + " Expected:\n" + _infoBloodSugarEventTag + "\n"
                  + " Found:\n" + _existingBloodSugarEventTag);
        }
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(3);
        _columnsTag.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTag.put("key", new TableInfo.Column("key", "TEXT", true, 0, null, 1));
        _columnsTag.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(_db, "tag");
        if (! _infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "tag(com.quanoto.glucichek.core.data.model.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(13);
        _columnsDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        // Quoted defaults keep their single quotes, because they are compared as SQL text with the
        // DEFAULT clause in the stored schema.
        _columnsDevice.put("type", new TableInfo.Column("type", "TEXT", true, 0, "'GLUCOMETER'", 1));
        _columnsDevice.put("model", new TableInfo.Column("model", "TEXT", true, 0, "'ACCUCHEK_GUIDE'", 1));
        _columnsDevice.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, 1));
        _columnsDevice.put("dataDevice", new TableInfo.Column("dataDevice", "TEXT", true, 0, null, 1));
        _columnsDevice.put("targetRanges", new TableInfo.Column("targetRanges", "TEXT", true, 0, null, 1));
        _columnsDevice.put("features", new TableInfo.Column("features", "TEXT", true, 0, null, 1));
        _columnsDevice.put("remove", new TableInfo.Column("remove", "INTEGER", true, 0, null, 1));
        _columnsDevice.put("peripheral", new TableInfo.Column("peripheral", "TEXT", false, 0, null, 1));
        // needsReset has a default of "0", so rows copied by a migration that lacks the column
        // still satisfy NOT NULL.
        _columnsDevice.put("needsReset", new TableInfo.Column("needsReset", "INTEGER", true, 0, "0", 1));
        _columnsDevice.put("injector_pen_id", new TableInfo.Column("injector_pen_id", "TEXT", false, 0, null, 1));
        _columnsDevice.put("injector_insulin_id", new TableInfo.Column("injector_insulin_id", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(1);
        _indicesDevice.add(new TableInfo.Index("index_device_address", true, Arrays.asList("address")));
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        if (! _infoDevice.equals(_existingDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "device(com.quanoto.glucichek.core.data.model.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsMealFood = new HashMap<String, TableInfo.Column>(4);
        _columnsMealFood.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMealFood.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, 1));
        _columnsMealFood.put("meal_id", new TableInfo.Column("meal_id", "INTEGER", true, 0, null, 1));
        _columnsMealFood.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMealFood = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMealFood = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMealFood = new TableInfo("meal_food", _columnsMealFood, _foreignKeysMealFood, _indicesMealFood);
        final TableInfo _existingMealFood = TableInfo.read(_db, "meal_food");
        if (! _infoMealFood.equals(_existingMealFood)) {
          return new RoomOpenHelper.ValidationResult(false, "meal_food(com.quanoto.glucichek.core.data.model.MealFood).\n"
                  + " Expected:\n" + _infoMealFood + "\n"
                  + " Found:\n" + _existingMealFood);
        }
        // Reached only when every table matched its description. A null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No extra work is needed after a migration. Foreign keys and change tracking are set up in
      // onOpen, which runs after migrations.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "8e325f2a4a2d97c9e23c7faa07fa7b63", "f91303a0d5d6018ee26fa08adb9e1dc6");
    // The configuration carries Room's context, file name and the RoomOpenHelper as callback. A
    // null name gives an in-memory database under the usual SupportSQLiteOpenHelper convention.
    final SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(openHelper)
        .build();
    // The factory comes from Room's configuration, so the SQLite implementation in use is chosen
    // there rather than here.
    final SupportSQLiteOpenHelper helper = configuration.sqliteOpenHelperFactory.create(config);
    return helper;
  }

  /**
   * Double-checked locking: the unlocked read serves the common case once the DAO exists. The
   * second check inside the lock stops two threads from both building an EventDao_Impl. The other
   * three accessors follow the same pattern.
   */
  @Override
  public EventDao eventDao() {
    if (eventDao != null) {
      return eventDao;
    } else {
      // Locking on this database instance means all four accessors share one monitor. Building one
      // DAO briefly blocks first-time calls to the others.
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new EventDao_Impl(this);
        }
        return eventDao;
      }
    }
  }

  @Override
  public DeviceDao deviceDao() {
    // The same once-only, thread-shared construction as eventDao, for the device DAO.
    if (deviceDao != null) {
      return deviceDao;
    } else {
      synchronized(this) {
        if(deviceDao == null) {
          deviceDao = new DeviceDao_Impl(this);
        }
        return deviceDao;
      }
    }
  }

  @Override
  public MealFoodDao mealFoodDao() {
    // The same once-only, thread-shared construction as eventDao, for the meal food DAO.
    if (mealFoodDao != null) {
      return mealFoodDao;
    } else {
      synchronized(this) {
        if(mealFoodDao == null) {
          mealFoodDao = new MealFoodDao_Impl(this);
        }
        return mealFoodDao;
      }
    }
  }

  @Override
  public MealEventDao mealEventDao() {
    // The same once-only, thread-shared construction as eventDao, for the meal event DAO.
    if (mealEventDao != null) {
      return mealEventDao;
    } else {
      synchronized(this) {
        if(mealEventDao == null) {
          mealEventDao = new MealEventDao_Impl(this);
        }
        return mealEventDao;
      }
    }
  }

  /**
   * Removes the content of every table while keeping the tables themselves.
   */
  @Override
  public void clearAllTables() {
    // blood_sugar_event_tag comes first in this list, ahead of blood_sugar_event and tag, the two
    // tables it references by foreign key.
    QueriesKt.clearTables(this, "blood_sugar_event_tag", "event", "blood_sugar_event", "insulin_event", "meal_event", "tag", "device", "meal_food");
  }
}
