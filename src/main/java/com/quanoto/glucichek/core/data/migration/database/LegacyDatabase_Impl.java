/*
 * Describes a legacy SQLite schema to Room at version 2 and opens it through the configured helper
 * factory. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and
 * validates fourteen tables, and createInvalidationTracker and clearAllTables name the same
 * fourteen tables. The delegate's onOpen stores the opened database in mDatabase and starts the
 * invalidation tracker before any registered callback runs. Each DAO accessor creates its object
 * lazily on first use and caches it in a volatile field, so every later call returns the same
 * instance.
 */
package com.quanoto.glucichek.core.data.migration.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.app.glucose.core.data.migration.dao.EventDao;
import com.app.glucose.core.data.migration.dao.FamilyDao;
import com.app.glucose.core.data.migration.dao.FoodDao;
import com.app.glucose.core.data.migration.dao.FoodDao_Impl;
import com.app.glucose.core.data.migration.dao.FoodLinkDao;
import com.app.glucose.core.data.migration.dao.FoodPortionDao;
import com.app.glucose.core.data.migration.dao.LegacyDeviceDao;
import com.app.glucose.core.data.migration.dao.LegacyDeviceDao_Impl;
import com.app.glucose.core.data.migration.dao.LegacyProfileDao;
import com.app.glucose.core.data.migration.dao.LegacySettingsDao;
import com.app.glucose.core.data.migration.dao.LegacyUserDao;
import com.app.glucose.core.data.migration.dao.LegacyUserDao_Impl;
import com.app.glucose.core.data.migration.dao.MeasurementDao;
import com.app.glucose.core.data.migration.dao.NoteDao;
import com.app.glucose.core.data.migration.dao.TagDao;

import app.shared.base.core.data.provider.QueriesKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete LegacyDatabase whose table definitions appear three times: as CREATE statements, as
 * expected TableInfo values in onValidateSchema, and as name lists for invalidation tracking and
 * clearing. A change to a table needs the matching edit in all three places, plus a new identity
 * hash in both the master-table insert and the delegate constructor. Otherwise validation fails on
 * open, or the tracker watches the wrong tables.
 */
public final class LegacyDatabase_Impl extends LegacyDatabase {

  /**
   * Cached DAO instances, each null until its accessor first runs. They are volatile so a thread
   * that sees a non-null reference outside the lock also sees the fully constructed object. Each
   * accessor below assigns its field only inside synchronized(this).
   */
  public volatile FoodDao foodDao;
  public volatile FamilyDao familyDao;
  public volatile FoodLinkDao foodLinkDao;
  public volatile FoodPortionDao foodPortionDao;
  public volatile MeasurementDao measurementDao;
  public volatile EventDao eventDao;
  public volatile TagDao tagDao;
  public volatile NoteDao noteDao;
  public volatile LegacyDeviceDao legacyDeviceDao;
  public volatile LegacyUserDao legacyUserDao;
  public volatile LegacyProfileDao legacyProfileDao;
  public volatile LegacySettingsDao legacySettingsDao;

  /**
   * Room calls this while the database is being set up, and queries then use the tracker to learn
   * which tables changed after a write.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty with initial capacity zero because the schema declares no FTS shadow
    // tables and no views. The tracker therefore watches only the plain table names passed after
    // them.
    final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<>(0);
    // The fourteen names match the tables created in createAllTables one for one. A table missing
    // here would not notify observers when its rows change, and a name with no table behind it
    // would fail when the tracker sets up its triggers.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "food","family","food_family","food_link","food_note","food_portion","food_search_index","event","blood_sugar_event","insulin_event","blood_sugar_event_tag","tag","device","meal_event");
  }

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses for every connection. The delegate handles
   * create, drop, open, migrate and validate events, and the final helper comes from whatever
   * factory the DatabaseConfiguration carries.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 passed to the delegate is the schema version. The two hash strings after the anonymous
    // class are the identity hashes that RoomOpenHelper compares with the one stored in
    // room_master_table. The first must equal the value written in createAllTables, or a newly
    // created database would be rejected as changed on its next open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the rowid of a
        // deleted row. language gets the literal default 'fr' when an insert leaves it out. Its
        // quoted form must match the "'fr'" default expected in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food` (`id` INTEGER, `language` TEXT NOT NULL DEFAULT 'fr', `ref` TEXT, `iscustom` INTEGER NOT NULL, `title` TEXT NOT NULL, `synonyms` TEXT, `related_foods` TEXT, `portion_unit` TEXT NOT NULL, `portion_name` TEXT, `portion_weight` REAL, `carbohydrates` REAL NOT NULL, `carbohydrates_index` INTEGER NOT NULL, `lipid_scale` INTEGER, `energy` REAL, `proteins` REAL, `sugars` REAL, `fibers` REAL, `lipids` REAL, `saturated_fatty_acids` REAL, `sodium` REAL, `salt` REAL, `alcohol` REAL, `advice` TEXT, PRIMARY KEY(`id`))");
        // AUTOINCREMENT here and on the later tables keeps ids growing and never reuses one, even
        // after deletes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `family` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL)");
        // Unique index, so inserting a second family with an existing name fails with a constraint
        // error unless the DAO uses a conflict strategy. Validation expects this index by the
        // exact name family_name with unique set to true.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `family_name` ON `family` (`name`)");
        // Rows tie a food to a family by the food's text ref, not its numeric id. The two plain
        // indexes created next let lookups from either side avoid a full table scan.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_family` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `food_ref` TEXT NOT NULL, `family_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `food_family_food_ref` ON `food_family` (`food_ref`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `food_family_family_id` ON `food_family` (`family_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_link` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `rank` INTEGER, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `food_ref` TEXT)");
        // Only this table spells out NOT NULL on its id. That is why its validation entry marks id
        // as not-null while every other id column is expected as nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `food_ref` TEXT, `content` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_portion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `rank` INTEGER, `value` REAL NOT NULL, `photo_name` TEXT, `food_ref` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_search_index` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `language` TEXT NOT NULL, `rank` INTEGER, `term` TEXT NOT NULL, `food_ref` TEXT)");
        // A generic event row with a date, a type string and a foreign_key integer. No SQL
        // constraint links foreign_key to any other table, so the schema does not enforce which
        // table it points to.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER, `type` TEXT, `foreign_key` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blood_sugar_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `value` REAL, `type` INTEGER, `note` TEXT, `id_measurement` INTEGER, `address_meter` TEXT, `data_measurement` TEXT, `sync` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `insulin_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `value` REAL, `type` INTEGER, `note` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `blood_sugar_event_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `blood_sugar_event_id` INTEGER, `tag_id` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT, `rank` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `address` TEXT, `dataDevice` TEXT, `targetRanges` TEXT, `features` TEXT, `remove` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `meal_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `value` REAL, `data` TEXT)");
        // Room keeps its own bookkeeping table here. Its fixed row with id 42 holds the identity
        // hash that later opens compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the single row on a repeat create instead of failing on the
        // duplicate id 42. The hash literal must stay identical to the first hash argument of the
        // RoomOpenHelper constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '95b429d6c84fcc113e246636ff626f71')");
      }

      // Runs when Room falls back to a destructive migration. Every table from createAllTables is
      // dropped with IF EXISTS, so a partly built database does not make the drop fail, and the
      // callbacks are told only after all drops are done.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here. The create step that follows rewrites its row
        // through INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `food`");
        _db.execSQL("DROP TABLE IF EXISTS `family`");
        _db.execSQL("DROP TABLE IF EXISTS `food_family`");
        _db.execSQL("DROP TABLE IF EXISTS `food_link`");
        _db.execSQL("DROP TABLE IF EXISTS `food_note`");
        _db.execSQL("DROP TABLE IF EXISTS `food_portion`");
        _db.execSQL("DROP TABLE IF EXISTS `food_search_index`");
        _db.execSQL("DROP TABLE IF EXISTS `event`");
        _db.execSQL("DROP TABLE IF EXISTS `blood_sugar_event`");
        _db.execSQL("DROP TABLE IF EXISTS `insulin_event`");
        _db.execSQL("DROP TABLE IF EXISTS `blood_sugar_event_tag`");
        _db.execSQL("DROP TABLE IF EXISTS `tag`");
        _db.execSQL("DROP TABLE IF EXISTS `device`");
        _db.execSQL("DROP TABLE IF EXISTS `meal_event`");
        // mCallbacks may be null when no callbacks were registered, and then nothing is notified.
        // A null entry inside the list throws NullPointerException and stops the loop, so
        // callbacks after it are never told about the drop.
        if (mCallbacks != null) {
          // Registered callbacks must not be null
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            if (mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called once after createAllTables on a brand-new file. Callbacks are notified in list
      // order, with the same null-entry rule as dropAllTables.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            if (mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialised before the callbacks run. A
        // callback that queries or writes through this database then uses the live connection, and
        // its changes are already tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            if (mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing is needed after a migration for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called before migrations run. Dropping the FTS sync triggers lets migration steps change
      // tables without old triggers firing against them. This schema declares no FTS tables, so
      // there may be none to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the real schema, table by table, with the expected definitions and returns at the
      // first mismatch. Only that first failing table shows up in the message, even when later
      // ones differ too. A result of false makes Room refuse the database instead of running
      // queries against an unexpected layout.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity 23 equals the number of columns put below, matching the 23 columns
        // in the food CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFood = new HashMap<String, TableInfo.Column>(23);
        // Column arguments are name, declared type, not-null flag, primary-key position, default
        // value and created-from marker. For id: type INTEGER, nullable, position 1 as the sole
        // key column, no default.
        _columnsFood.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        // The default is compared as the text SQLite reports, quotes included, so "'fr'" matches
        // DEFAULT 'fr' and a bare fr would not.
        _columnsFood.put("language", new TableInfo.Column("language", "TEXT", true, 0, "'fr'", 1));
        _columnsFood.put("ref", new TableInfo.Column("ref", "TEXT", false, 0, null, 1));
        // iscustom, title, portion_unit, carbohydrates and carbohydrates_index are the food
        // columns declared NOT NULL, and only those carry true here. A NOT NULL added to or
        // removed from the CREATE statement must flip this flag too.
        _columnsFood.put("iscustom", new TableInfo.Column("iscustom", "INTEGER", true, 0, null, 1));
        _columnsFood.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFood.put("synonyms", new TableInfo.Column("synonyms", "TEXT", false, 0, null, 1));
        _columnsFood.put("related_foods", new TableInfo.Column("related_foods", "TEXT", false, 0, null, 1));
        _columnsFood.put("portion_unit", new TableInfo.Column("portion_unit", "TEXT", true, 0, null, 1));
        _columnsFood.put("portion_name", new TableInfo.Column("portion_name", "TEXT", false, 0, null, 1));
        _columnsFood.put("portion_weight", new TableInfo.Column("portion_weight", "REAL", false, 0, null, 1));
        _columnsFood.put("carbohydrates", new TableInfo.Column("carbohydrates", "REAL", true, 0, null, 1));
        _columnsFood.put("carbohydrates_index", new TableInfo.Column("carbohydrates_index", "INTEGER", true, 0, null, 1));
        _columnsFood.put("lipid_scale", new TableInfo.Column("lipid_scale", "INTEGER", false, 0, null, 1));
        _columnsFood.put("energy", new TableInfo.Column("energy", "REAL", false, 0, null, 1));
        _columnsFood.put("proteins", new TableInfo.Column("proteins", "REAL", false, 0, null, 1));
        _columnsFood.put("sugars", new TableInfo.Column("sugars", "REAL", false, 0, null, 1));
        _columnsFood.put("fibers", new TableInfo.Column("fibers", "REAL", false, 0, null, 1));
        _columnsFood.put("lipids", new TableInfo.Column("lipids", "REAL", false, 0, null, 1));
        _columnsFood.put("saturated_fatty_acids", new TableInfo.Column("saturated_fatty_acids", "REAL", false, 0, null, 1));
        _columnsFood.put("sodium", new TableInfo.Column("sodium", "REAL", false, 0, null, 1));
        _columnsFood.put("salt", new TableInfo.Column("salt", "REAL", false, 0, null, 1));
        _columnsFood.put("alcohol", new TableInfo.Column("alcohol", "REAL", false, 0, null, 1));
        _columnsFood.put("advice", new TableInfo.Column("advice", "TEXT", false, 0, null, 1));
        // An empty foreign-key set and an empty index set mean the real table must have none of
        // either. An extra index added to food directly in SQL would therefore fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFood = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFood = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFood = new TableInfo("food", _columnsFood, _foreignKeysFood, _indicesFood);
        // TableInfo.read builds the same structure from the live database, so equals compares
        // columns, foreign keys and indexes.
        final TableInfo _existingFood = TableInfo.read(_db, "food");
        // When the table is missing, the value read back has no columns and cannot equal the
        // expected definition, so the method reports a mismatch instead of throwing.
        if (!_infoFood.equals(_existingFood)) {
          // The message names the table and its model class, then prints the expected and found
          // structures. This makes the differing column or index visible in the resulting error.
          return new RoomOpenHelper.ValidationResult(false, "food(com.quanoto.glucichek.core.data.migration.model.FoodLegacy).\n"
                  + " Expected:\n" + _infoFood + "\n"
                  + " Found:\n" + _existingFood);
        }
        final HashMap<String, TableInfo.Column> _columnsFamily = new HashMap<String, TableInfo.Column>(2);
        _columnsFamily.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFamily.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFamily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFamily = new HashSet<TableInfo.Index>(1);
        // A single-column unique index on name, which must match the family_name index from
        // createAllTables by name, uniqueness and column list.
        _indicesFamily.add(new TableInfo.Index("family_name", true, Arrays.asList("name")));
        final TableInfo _infoFamily = new TableInfo("family", _columnsFamily, _foreignKeysFamily, _indicesFamily);
        final TableInfo _existingFamily = TableInfo.read(_db, "family");
        if (!_infoFamily.equals(_existingFamily)) {
          return new RoomOpenHelper.ValidationResult(false, "family(com.quanoto.glucichek.core.data.migration.model.FamilyLegacy).\n"
                  + " Expected:\n" + _infoFamily + "\n"
                  + " Found:\n" + _existingFamily);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodFamily = new HashMap<String, TableInfo.Column>(3);
        _columnsFoodFamily.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFoodFamily.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        _columnsFoodFamily.put("family_id", new TableInfo.Column("family_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodFamily = new HashSet<TableInfo.ForeignKey>(0);
        // Two non-unique indexes are expected, one per join column, matching the two CREATE INDEX
        // statements.
        final HashSet<TableInfo.Index> _indicesFoodFamily = new HashSet<TableInfo.Index>(2);
        _indicesFoodFamily.add(new TableInfo.Index("food_family_food_ref", false, Arrays.asList("food_ref")));
        _indicesFoodFamily.add(new TableInfo.Index("food_family_family_id", false, Arrays.asList("family_id")));
        final TableInfo _infoFoodFamily = new TableInfo("food_family", _columnsFoodFamily, _foreignKeysFoodFamily, _indicesFoodFamily);
        final TableInfo _existingFoodFamily = TableInfo.read(_db, "food_family");
        if (!_infoFoodFamily.equals(_existingFoodFamily)) {
          return new RoomOpenHelper.ValidationResult(false, "food_family(com.quanoto.glucichek.core.data.migration.model.FoodFamilyLegacy).\n"
                  + " Expected:\n" + _infoFoodFamily + "\n"
                  + " Found:\n" + _existingFoodFamily);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodLink = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodLink.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFoodLink.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        _columnsFoodLink.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFoodLink.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsFoodLink.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodLink = new TableInfo("food_link", _columnsFoodLink, _foreignKeysFoodLink, _indicesFoodLink);
        final TableInfo _existingFoodLink = TableInfo.read(_db, "food_link");
        if (!_infoFoodLink.equals(_existingFoodLink)) {
          return new RoomOpenHelper.ValidationResult(false, "food_link(com.quanoto.glucichek.core.data.migration.model.FoodLinkLegacy).\n"
                  + " Expected:\n" + _infoFoodLink + "\n"
                  + " Found:\n" + _existingFoodLink);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodNote = new HashMap<String, TableInfo.Column>(3);
        // true for not-null because the CREATE statement for food_note declares its id NOT NULL.
        // Every other table's id is expected as nullable.
        _columnsFoodNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFoodNote.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        _columnsFoodNote.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodNote = new TableInfo("food_note", _columnsFoodNote, _foreignKeysFoodNote, _indicesFoodNote);
        final TableInfo _existingFoodNote = TableInfo.read(_db, "food_note");
        if (!_infoFoodNote.equals(_existingFoodNote)) {
          return new RoomOpenHelper.ValidationResult(false, "food_note(com.quanoto.glucichek.core.data.migration.model.FoodNoteLegacy).\n"
                  + " Expected:\n" + _infoFoodNote + "\n"
                  + " Found:\n" + _existingFoodNote);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodPortion = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodPortion.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFoodPortion.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        _columnsFoodPortion.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
        _columnsFoodPortion.put("photo_name", new TableInfo.Column("photo_name", "TEXT", false, 0, null, 1));
        _columnsFoodPortion.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodPortion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodPortion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodPortion = new TableInfo("food_portion", _columnsFoodPortion, _foreignKeysFoodPortion, _indicesFoodPortion);
        final TableInfo _existingFoodPortion = TableInfo.read(_db, "food_portion");
        if (!_infoFoodPortion.equals(_existingFoodPortion)) {
          return new RoomOpenHelper.ValidationResult(false, "food_portion(com.quanoto.glucichek.core.data.migration.model.FoodPortionLegacy).\n"
                  + " Expected:\n" + _infoFoodPortion + "\n"
                  + " Found:\n" + _existingFoodPortion);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodSearchIndex = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodSearchIndex.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFoodSearchIndex.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsFoodSearchIndex.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        _columnsFoodSearchIndex.put("term", new TableInfo.Column("term", "TEXT", true, 0, null, 1));
        _columnsFoodSearchIndex.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodSearchIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodSearchIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodSearchIndex = new TableInfo("food_search_index", _columnsFoodSearchIndex, _foreignKeysFoodSearchIndex, _indicesFoodSearchIndex);
        final TableInfo _existingFoodSearchIndex = TableInfo.read(_db, "food_search_index");
        if (!_infoFoodSearchIndex.equals(_existingFoodSearchIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "food_search_index(com.quanoto.glucichek.core.data.migration.model.FoodSearchIndexLegacy).\n"
                  + " Expected:\n" + _infoFoodSearchIndex + "\n"
                  + " Found:\n" + _existingFoodSearchIndex);
        }
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(4);
        _columnsEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsEvent.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsEvent.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsEvent.put("foreign_key", new TableInfo.Column("foreign_key", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvent = new TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(_db, "event");
        if (!_infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "event(com.quanoto.glucichek.core.data.migration.model.EventLegacy).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // blood_sugar_event lists eight nullable columns. Every column except the key position 1
        // on id is position 0 and carries no default.
        final HashMap<String, TableInfo.Column> _columnsBloodSugarEvent = new HashMap<String, TableInfo.Column>(8);
        _columnsBloodSugarEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsBloodSugarEvent.put("value", new TableInfo.Column("value", "REAL", false, 0, null, 1));
        _columnsBloodSugarEvent.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsBloodSugarEvent.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        _columnsBloodSugarEvent.put("id_measurement", new TableInfo.Column("id_measurement", "INTEGER", false, 0, null, 1));
        _columnsBloodSugarEvent.put("address_meter", new TableInfo.Column("address_meter", "TEXT", false, 0, null, 1));
        _columnsBloodSugarEvent.put("data_measurement", new TableInfo.Column("data_measurement", "TEXT", false, 0, null, 1));
        _columnsBloodSugarEvent.put("sync", new TableInfo.Column("sync", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBloodSugarEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBloodSugarEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBloodSugarEvent = new TableInfo("blood_sugar_event", _columnsBloodSugarEvent, _foreignKeysBloodSugarEvent, _indicesBloodSugarEvent);
        final TableInfo _existingBloodSugarEvent = TableInfo.read(_db, "blood_sugar_event");
        if (!_infoBloodSugarEvent.equals(_existingBloodSugarEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "blood_sugar_event(com.quanoto.glucichek.core.data.migration.model.BloodSugarEventLegacy).\n"
                  + " Expected:\n" + _infoBloodSugarEvent + "\n"
                  + " Found:\n" + _existingBloodSugarEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsInsulinEvent = new HashMap<String, TableInfo.Column>(4);
        _columnsInsulinEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsInsulinEvent.put("value", new TableInfo.Column("value", "REAL", false, 0, null, 1));
        _columnsInsulinEvent.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsInsulinEvent.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInsulinEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInsulinEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInsulinEvent = new TableInfo("insulin_event", _columnsInsulinEvent, _foreignKeysInsulinEvent, _indicesInsulinEvent);
        final TableInfo _existingInsulinEvent = TableInfo.read(_db, "insulin_event");
        if (!_infoInsulinEvent.equals(_existingInsulinEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "insulin_event(com.quanoto.glucichek.core.data.migration.model.InsulinEventLegacy).\n"
                  + " Expected:\n" + _infoInsulinEvent + "\n"
                  + " Found:\n" + _existingInsulinEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsBloodSugarEventTag = new HashMap<String, TableInfo.Column>(3);
        _columnsBloodSugarEventTag.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsBloodSugarEventTag.put("blood_sugar_event_id", new TableInfo.Column("blood_sugar_event_id", "INTEGER", false, 0, null, 1));
        _columnsBloodSugarEventTag.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBloodSugarEventTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBloodSugarEventTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBloodSugarEventTag = new TableInfo("blood_sugar_event_tag", _columnsBloodSugarEventTag, _foreignKeysBloodSugarEventTag, _indicesBloodSugarEventTag);
        final TableInfo _existingBloodSugarEventTag = TableInfo.read(_db, "blood_sugar_event_tag");
        if (!_infoBloodSugarEventTag.equals(_existingBloodSugarEventTag)) {
          return new RoomOpenHelper.ValidationResult(false, "blood_sugar_event_tag(com.quanoto.glucichek.core.data.migration.model.BloodSugarEventTagLegacy).\n"
                  + " Expected:\n" + _infoBloodSugarEventTag + "\n"
                  + " Found:\n" + _existingBloodSugarEventTag);
        }
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(3);
        _columnsTag.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsTag.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
        _columnsTag.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(_db, "tag");
        if (!_infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "tag(com.quanoto.glucichek.core.data.migration.model.TagLegacy).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        // The device columns dataDevice and targetRanges use camel case in SQL as well, and the
        // expected names must match that spelling exactly.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(7);
        _columnsDevice.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsDevice.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsDevice.put("dataDevice", new TableInfo.Column("dataDevice", "TEXT", false, 0, null, 1));
        _columnsDevice.put("targetRanges", new TableInfo.Column("targetRanges", "TEXT", false, 0, null, 1));
        _columnsDevice.put("features", new TableInfo.Column("features", "TEXT", false, 0, null, 1));
        _columnsDevice.put("remove", new TableInfo.Column("remove", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        if (!_infoDevice.equals(_existingDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "device(com.quanoto.glucichek.core.data.migration.model.DeviceLegacy).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsMealEvent = new HashMap<String, TableInfo.Column>(3);
        _columnsMealEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsMealEvent.put("value", new TableInfo.Column("value", "REAL", false, 0, null, 1));
        _columnsMealEvent.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMealEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMealEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMealEvent = new TableInfo("meal_event", _columnsMealEvent, _foreignKeysMealEvent, _indicesMealEvent);
        final TableInfo _existingMealEvent = TableInfo.read(_db, "meal_event");
        if (!_infoMealEvent.equals(_existingMealEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "meal_event(com.quanoto.glucichek.core.data.migration.model.MealEventLegacy).\n"
                  + " Expected:\n" + _infoMealEvent + "\n"
                  + " Found:\n" + _existingMealEvent);
        }
        // Reached only when all fourteen tables matched. The null message goes with a successful
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "95b429d6c84fcc113e246636ff626f71", "3e6475ed03cc4c4a3c588ad01ae02f77");
    // Room fills DatabaseConfiguration from its builder. Context is required, but name may be
    // null, which the Android SQLite helpers treat as an in-memory database.
    final Context _context = config.context;
    final String _name = config.name;
    // Fails early with a clear message instead of letting the helper factory fail later on a null
    // context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // Ties the database name and the RoomOpenHelper callback into one configuration, so the helper
    // calls the delegate's create, open and migration hooks at the right time.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the actual SQLite implementation is chosen by
    // whoever built the database, not by this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Each accessor uses double-checked locking. The unsynchronized read returns the cached DAO
   * cheaply once it exists. The check repeated inside synchronized(this) keeps two threads that
   * both saw null from building two instances. For example, if thread A and thread B both find
   * null, A enters the lock and assigns the field, and B then enters, sees a non-null value and
   * returns A's object.
   */
  @Override
  public MeasurementDao measurementDao() {
    if (measurementDao != null) {
      return measurementDao;
    } else {
      synchronized(this) {
        if(measurementDao == null) {
          // MeasurementDao is built directly from its own class with this database, not through an
          // _Impl class as foodDao, legacyDeviceDao and legacyUserDao are.
          measurementDao = new MeasurementDao(this);
        }
        return measurementDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as measurementDao, caching into eventDao.
   */
  @Override
  public EventDao eventDao() {
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new EventDao(this);
        }
        return eventDao;
      }
    }
  }

  /**
   * Same lazy, locked creation, caching into tagDao.
   */
  @Override
  public TagDao tagDao() {
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          tagDao = new TagDao(this);
        }
        return tagDao;
      }
    }
  }

  /**
   * Same lazy, locked creation, caching into noteDao.
   */
  @Override
  public NoteDao noteDao() {
    if (noteDao != null) {
      return noteDao;
    } else {
      synchronized(this) {
        if(noteDao == null) {
          noteDao = new NoteDao(this);
        }
        return noteDao;
      }
    }
  }

  /**
   * Same pattern, but the cached object is a LegacyDeviceDao_Impl typed as LegacyDeviceDao.
   */
  @Override
  public LegacyDeviceDao legacyDeviceDao() {
    if (legacyDeviceDao != null) {
      return legacyDeviceDao;
    } else {
      synchronized(this) {
        if(legacyDeviceDao == null) {
          // Creation happens inside the lock, so the constructor runs at most once for this
          // database instance.
          legacyDeviceDao = new LegacyDeviceDao_Impl(this);
        }
        return legacyDeviceDao;
      }
    }
  }

  /**
   * Same pattern, creating LegacyUserDao_Impl on first use.
   */
  @Override
  public LegacyUserDao legacyUserDao() {
    if (legacyUserDao != null) {
      return legacyUserDao;
    } else {
      synchronized(this) {
        if(legacyUserDao == null) {
          legacyUserDao = new LegacyUserDao_Impl(this);
        }
        return legacyUserDao;
      }
    }
  }

  /**
   * Same pattern, building LegacyProfileDao directly from its own class.
   */
  @Override
  public LegacyProfileDao legacyProfileDao() {
    if (legacyProfileDao != null) {
      return legacyProfileDao;
    } else {
      synchronized(this) {
        if(legacyProfileDao == null) {
          legacyProfileDao = new LegacyProfileDao(this);
        }
        return legacyProfileDao;
      }
    }
  }

  /**
   * Same pattern, building LegacySettingsDao directly from its own class.
   */
  @Override
  public LegacySettingsDao legacySettingsDao() {
    if (legacySettingsDao != null) {
      return legacySettingsDao;
    } else {
      synchronized(this) {
        if(legacySettingsDao == null) {
          legacySettingsDao = new LegacySettingsDao(this);
        }
        return legacySettingsDao;
      }
    }
  }

  /**
   * Same pattern, creating FoodDao_Impl on first use.
   */
  @Override
  public FoodDao foodDao() {
    if (foodDao != null) {
      return foodDao;
    } else {
      synchronized(this) {
        if(foodDao == null) {
          foodDao = new FoodDao_Impl(this);
        }
        return foodDao;
      }
    }
  }

  /**
   * Delegates clearing to QueriesKt.clearTables with this database and the same fourteen table
   * names used by the invalidation tracker and createAllTables. A table added to the schema must
   * be added here as well, or clearing would leave its rows in place.
   */
  @Override
  public void clearAllTables() {
    // The names are listed in the same order as in createAllTables. room_master_table is not
    // passed, so the stored identity hash is not one of the tables handed over for clearing.
    QueriesKt.clearTables(this, "food", "family", "food_family", "food_link", "food_note", "food_portion", "food_search_index", "event", "blood_sugar_event", "insulin_event", "blood_sugar_event_tag", "tag", "device", "meal_event");
  }
}
