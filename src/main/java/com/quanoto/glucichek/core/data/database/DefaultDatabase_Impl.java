/*
 * Defines the concrete database for eight food-related tables plus a one-row master table that
 * stores a schema identity hash. createOpenHelper wraps a delegate in a RoomOpenHelper and hands
 * it to the configured factory. The delegate creates the tables on a new file, drops them for
 * destructive migration, and on each open checks every table's columns and indices against the
 * file. onOpen stores the connection and starts the invalidation tracker before any registered
 * callback runs. The tracker list, the drop list and clearAllTables all repeat the same eight
 * names, and the DAO accessors share the instance monitor for lazy creation.
 */
package com.quanoto.glucichek.core.data.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.core.data.food.storage.legacy.dao.FamilyDao;
import app.core.data.food.storage.legacy.dao.FoodFamilyDao;
import app.core.data.food.storage.legacy.dao.FoodDao;
import app.core.data.food.storage.legacy.dao.FoodDao_Impl;
import app.core.data.food.storage.legacy.dao.FoodLinkDao;
import app.core.data.food.storage.legacy.dao.FoodNoteDao;
import app.core.data.food.storage.legacy.dao.FoodPortionDao;
import app.core.data.food.storage.legacy.dao.FoodPortionDao_Impl;
import app.core.data.food.storage.legacy.dao.FoodSearchIndexDao;
import app.core.data.food.storage.legacy.dao.FoodSearchIndexDao_Impl;
import app.core.data.food.storage.legacy.dao.TagDao;

import app.shared.base.core.data.provider.QueriesKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-style database with eight tables. Schema creation, table drops and schema checking sit in
 * the open callback built in createOpenHelper, and DAOs are created lazily, one per instance.
 */
public final class DefaultDatabase_Impl extends DefaultDatabase {
  /**
   * Null until foodDao first runs. It is volatile so a thread taking the unlocked fast path sees
   * an instance that was fully built inside the synchronized block.
   */
  public volatile FoodDao _foodDao;

  /**
   * Holds the instance from familyDao and follows the same publish rule as _foodDao.
   */
  public volatile FamilyDao _familyDao;

  public volatile FoodLinkDao _foodLinkDao;

  public volatile FoodFamilyDao _foodFamilyDao;

  /**
   * Filled by foodSearchIndexDao with a FoodSearchIndexDao_Impl and read without a lock
   * afterwards.
   */
  public volatile FoodSearchIndexDao _foodSearchIndexDao;

  /**
   * Filled by foodPortionDao with a FoodPortionDao_Impl.
   */
  public volatile FoodPortionDao _foodPortionDao;

  /**
   * Filled by tagDao and kept for the life of this database object.
   */
  public volatile TagDao _tagDao;

  public volatile FoodNoteDao _foodNoteDao;

  /**
   * Lists the eight tables that createInvalidationTracker returns for this database. The shadow-table and view maps are
   * empty because the CREATE statements below define no views.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No table created below is an FTS virtual table, so no content table maps to a shadow table
    // and the map starts at capacity 0.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The list must name every table created in createAllTables, here eight. A table added there but left out
    // here is missing from the tracker returned here.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "food","family","food_family","food_link","food_note","food_portion","food_search_index","tag");
  }

  /**
   * Builds the open callback that carries the schema, then opens the database through the factory
   * in config.sqliteOpenHelperFactory. A null context is rejected before the factory is called.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The identity hash passed after the callback is the same string written into
    // room_master_table in createAllTables. Changing the schema means changing both together, or the stored row
    // will not match.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // RoomOpenHelper calls this when the file has no schema yet, and again right after
      // dropAllTables when it falls back to a destructive migration.
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // The language column default 'fr', quotes included, also appears as the default in the
        // expected column list in onValidateSchema. If only one of them changes, the schema check fails for the
        // food table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food` (`id` INTEGER, `language` TEXT NOT NULL DEFAULT 'fr', `ref` TEXT, `iscustom` INTEGER NOT NULL, `title` TEXT NOT NULL, `synonyms` TEXT, `related_foods` TEXT, `portion_unit` TEXT NOT NULL, `portion_name` TEXT, `portion_weight` REAL, `carbohydrates` REAL NOT NULL, `carbohydrates_index` INTEGER NOT NULL, `lipid_scale` INTEGER, `energy` REAL, `proteins` REAL, `sugars` REAL, `fibers` REAL, `lipids` REAL, `saturated_fatty_acids` REAL, `sodium` REAL, `salt` REAL, `alcohol` REAL, `advice` TEXT, PRIMARY KEY(`id`))");
        // AUTOINCREMENT without NOT NULL means the expected id column is nullable with primary-key
        // position 1, as written in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `family` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL)");
        // A second family with an existing name fails the insert with a constraint error.
        // onValidateSchema expects exactly this unique index, named family_name, on name.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `family_name` ON `family` (`name`)");
        // food_family joins a food by its text ref to a family by numeric id. No foreign keys are
        // declared, so SQLite does not check that either side exists, and the expected foreign-key
        // set is empty.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_family` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `food_ref` TEXT NOT NULL, `family_id` INTEGER NOT NULL)");
        // Both join indices are non-unique, so the same food_ref or family_id may appear in many
        // rows, and repeated pairs are also allowed.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `food_family_food_ref` ON `food_family` (`food_ref`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `food_family_family_id` ON `food_family` (`family_id`)");
        // title and url reject nulls while rank and food_ref accept them. The expected columns
        // mark only title and url not-null to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_link` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `rank` INTEGER, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `food_ref` TEXT)");
        // Only food_note declares its id NOT NULL, so only its expected id column is marked
        // not-null in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `food_ref` TEXT, `content` TEXT)");
        // value is the only NOT NULL data column here, so a portion row needs a number even when
        // rank, photo_name and food_ref are absent.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_portion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `rank` INTEGER, `value` REAL NOT NULL, `photo_name` TEXT, `food_ref` TEXT)");
        // language and term are required for each search row. No index is created on term or
        // food_ref, so the expected index set for this table is empty.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_search_index` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `language` TEXT NOT NULL, `rank` INTEGER, `term` TEXT NOT NULL, `food_ref` TEXT)");
        // key is nullable and carries no unique index, so several tag rows may share the same key
        // or have none.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT, `rank` INTEGER)");
        // Every statement uses IF NOT EXISTS, so createAllTables can run again after dropAllTables has dropped the tables.
        // room_master_table is never dropped, and INSERT OR REPLACE keeps it at the single row
        // with id 42.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de48af1aee8c5c18b564fc08f4771aaf')");
      }

      // Drops all eight data tables but leaves room_master_table. Any table added in createAllTables needs a
      // matching DROP here.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // None of the eight tables declares a foreign key, so the drop order is free and no drop
        // fails on a reference from another table.
        _db.execSQL("DROP TABLE IF EXISTS `food`");
        _db.execSQL("DROP TABLE IF EXISTS `family`");
        _db.execSQL("DROP TABLE IF EXISTS `food_family`");
        _db.execSQL("DROP TABLE IF EXISTS `food_link`");
        _db.execSQL("DROP TABLE IF EXISTS `food_note`");
        _db.execSQL("DROP TABLE IF EXISTS `food_portion`");
        _db.execSQL("DROP TABLE IF EXISTS `food_search_index`");
        _db.execSQL("DROP TABLE IF EXISTS `tag`");
        // A null entry in mCallbacks makes this loop throw a NullPointerException. The same happens in onCreate
        // and onOpen.
        if (DefaultDatabase_Impl.this.mCallbacks != null) {
          // Registered callbacks must not be null.
          for (int _i = 0, _size = DefaultDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            if (DefaultDatabase_Impl.this.mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
            // Each callback runs after all eight tables are gone. RoomOpenHelper then calls
            // createAllTables, so callbacks see the empty schema and not the recreated one.
            DefaultDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables has built a new file, and passes the handle to each
      // registered callback in list order.
      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (DefaultDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DefaultDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            if (DefaultDatabase_Impl.this.mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
            DefaultDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open after the identity hash check passes, so mDatabase always refers to a
      // schema this class accepted.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The database handle is stored in mDatabase before internalInitInvalidationTracker(_db) runs.
        DefaultDatabase_Impl.this.mDatabase = _db;
        // Binds the tracker from createInvalidationTracker to this connection before the loop
        // below. Writes made by an onOpen callback therefore happen with tracking already set up.
        DefaultDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (DefaultDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DefaultDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            if (DefaultDatabase_Impl.this.mCallbacks.get(_i) == null) {
              throw new NullPointerException();
            }
            DefaultDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Called before migration steps run. It removes any FTS sync triggers still in the file so
        // migrations can change tables without them firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // For each table in turn, builds the expected TableInfo, reads the live one from the file
      // and compares them. The first mismatch returns false with a message and leaves later tables
      // unchecked; RoomOpenHelper reports a false result as an error on open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Capacity 23 equals the column count of the food CREATE statement, from id through
        // advice. It is only a sizing hint, and puts beyond it still work.
        final HashMap<String, TableInfo.Column> _columnsFood = new HashMap<String, TableInfo.Column>(23);
        // The arguments are name, declared type, not-null flag, primary-key position (0 for
        // non-key columns), default value text and origin. For example, id is INTEGER, nullable
        // and key position 1, because the CREATE statement does not say NOT NULL.
        _columnsFood.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFood.put("language", new TableInfo.Column("language", "TEXT", true, 0, "'fr'", 1));
        _columnsFood.put("ref", new TableInfo.Column("ref", "TEXT", false, 0, null, 1));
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
        // Empty, because food declares no foreign keys. A foreign key found on the live table
        // would make the two TableInfo objects unequal.
        final HashSet _foreignKeysFood = new HashSet(0);
        // The expected index set is empty. An index read from the live food table, for instance
        // one made by a later CREATE INDEX, would fail the comparison.
        final HashSet<TableInfo.Index> _indicesFood = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFood = new TableInfo("food", _columnsFood, _foreignKeysFood, _indicesFood);
        final TableInfo _existingFood = TableInfo.read(_db, "food");
        if (! _infoFood.equals(_existingFood)) {
          // The message joins the table name, the entity class in parentheses, then the expected
          // and found TableInfo text on separate lines, so the first differing column or index
          // shows side by side.
          return new RoomOpenHelper.ValidationResult(false, "food(com.quanoto.glucichek.core.data.migration.model.FoodLegacy).\n"
                  + " Expected:\n" + _infoFood + "\n"
                  + " Found:\n" + _existingFood);
        }
        // Two columns, id and name, match the family CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFamily = new HashMap<String, TableInfo.Column>(2);
        _columnsFamily.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFamily.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysFamily = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesFamily = new HashSet<TableInfo.Index>(1);
        // The arguments are index name, unique flag and ordered column list. All three must match
        // the family_name index from createAllTables.
        _indicesFamily.add(new TableInfo.Index("family_name", true, Arrays.asList("name")));
        final TableInfo _infoFamily = new TableInfo("family", _columnsFamily, _foreignKeysFamily, _indicesFamily);
        final TableInfo _existingFamily = TableInfo.read(_db, "family");
        if (! _infoFamily.equals(_existingFamily)) {
          return new RoomOpenHelper.ValidationResult(false, "family(com.quanoto.glucichek.core.data.migration.model.FamilyLegacy).\n"
                  + " Expected:\n" + _infoFamily + "\n"
                  + " Found:\n" + _existingFamily);
        }
        // Capacity 3 matches the id, food_ref and family_id columns.
        final HashMap<String, TableInfo.Column> _columnsFoodFamily = new HashMap<String, TableInfo.Column>(3);
        _columnsFoodFamily.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        // Both join columns are marked not-null here because the CREATE statement declares them
        // NOT NULL, and the check fails if either flag differs.
        _columnsFoodFamily.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        _columnsFoodFamily.put("family_id", new TableInfo.Column("family_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysFoodFamily = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesFoodFamily = new HashSet<TableInfo.Index>(2);
        // The two indices are stored in a set, so their order does not matter, but each name,
        // unique flag and column must match the CREATE INDEX statements.
        _indicesFoodFamily.add(new TableInfo.Index("food_family_food_ref", false, Arrays.asList("food_ref")));
        _indicesFoodFamily.add(new TableInfo.Index("food_family_family_id", false, Arrays.asList("family_id")));
        final TableInfo _infoFoodFamily = new TableInfo("food_family", _columnsFoodFamily, _foreignKeysFoodFamily, _indicesFoodFamily);
        final TableInfo _existingFoodFamily = TableInfo.read(_db, "food_family");
        if (! _infoFoodFamily.equals(_existingFoodFamily)) {
          return new RoomOpenHelper.ValidationResult(false, "food_family(com.quanoto.glucichek.core.data.migration.model.FoodFamilyLegacy).\n"
                  + " Expected:\n" + _infoFoodFamily + "\n"
                  + " Found:\n" + _existingFoodFamily);
        }
        // Five columns are expected; title and url are the only ones flagged not-null.
        final HashMap<String, TableInfo.Column> _columnsFoodLink = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodLink.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFoodLink.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        _columnsFoodLink.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFoodLink.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsFoodLink.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysFoodLink = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesFoodLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodLink = new TableInfo("food_link", _columnsFoodLink, _foreignKeysFoodLink, _indicesFoodLink);
        final TableInfo _existingFoodLink = TableInfo.read(_db, "food_link");
        if (! _infoFoodLink.equals(_existingFoodLink)) {
          return new RoomOpenHelper.ValidationResult(false, "food_link(com.quanoto.glucichek.core.data.migration.model.FoodLinkLegacy).\n"
                  + " Expected:\n" + _infoFoodLink + "\n"
                  + " Found:\n" + _existingFoodLink);
        }
        // food_note differs from the other tables only in its not-null id flag, which tracks its
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFoodNote = new HashMap<String, TableInfo.Column>(3);
        _columnsFoodNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFoodNote.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        _columnsFoodNote.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysFoodNote = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesFoodNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodNote = new TableInfo("food_note", _columnsFoodNote, _foreignKeysFoodNote, _indicesFoodNote);
        final TableInfo _existingFoodNote = TableInfo.read(_db, "food_note");
        if (! _infoFoodNote.equals(_existingFoodNote)) {
          return new RoomOpenHelper.ValidationResult(false, "food_note(com.quanoto.glucichek.core.data.migration.model.FoodNoteLegacy).\n"
                  + " Expected:\n" + _infoFoodNote + "\n"
                  + " Found:\n" + _existingFoodNote);
        }
        // value is the single not-null column here and must stay REAL, or a live table with
        // another declared type fails the check.
        final HashMap<String, TableInfo.Column> _columnsFoodPortion = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodPortion.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFoodPortion.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        _columnsFoodPortion.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
        _columnsFoodPortion.put("photo_name", new TableInfo.Column("photo_name", "TEXT", false, 0, null, 1));
        _columnsFoodPortion.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysFoodPortion = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesFoodPortion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodPortion = new TableInfo("food_portion", _columnsFoodPortion, _foreignKeysFoodPortion, _indicesFoodPortion);
        final TableInfo _existingFoodPortion = TableInfo.read(_db, "food_portion");
        if (! _infoFoodPortion.equals(_existingFoodPortion)) {
          return new RoomOpenHelper.ValidationResult(false, "food_portion(com.quanoto.glucichek.core.data.migration.model.FoodPortionLegacy).\n"
                  + " Expected:\n" + _infoFoodPortion + "\n"
                  + " Found:\n" + _existingFoodPortion);
        }
        // language and term are flagged not-null, matching the NOT NULL clauses in the
        // food_search_index CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFoodSearchIndex = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodSearchIndex.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsFoodSearchIndex.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsFoodSearchIndex.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        _columnsFoodSearchIndex.put("term", new TableInfo.Column("term", "TEXT", true, 0, null, 1));
        _columnsFoodSearchIndex.put("food_ref", new TableInfo.Column("food_ref", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysFoodSearchIndex = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesFoodSearchIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodSearchIndex = new TableInfo("food_search_index", _columnsFoodSearchIndex, _foreignKeysFoodSearchIndex, _indicesFoodSearchIndex);
        final TableInfo _existingFoodSearchIndex = TableInfo.read(_db, "food_search_index");
        if (! _infoFoodSearchIndex.equals(_existingFoodSearchIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "food_search_index(com.quanoto.glucichek.core.data.migration.model.FoodSearchIndexLegacy).\n"
                  + " Expected:\n" + _infoFoodSearchIndex + "\n"
                  + " Found:\n" + _existingFoodSearchIndex);
        }
        // tag has three nullable columns apart from the key id and no indices, so only names,
        // types and the key position can differ.
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(3);
        _columnsTag.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsTag.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
        _columnsTag.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysTag = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(_db, "tag");
        if (! _infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "tag(com.quanoto.glucichek.core.data.migration.model.TagLegacy).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        // Reached only when all eight tables matched. The null message goes with a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }
    }, "de48af1aee8c5c18b564fc08f4771aaf", "91f1e02066dc80fcf20dfc824a7bc410");
    // The context and name come from the configuration passed in, and the context is checked
    // before the SQLite configuration is built.
    final Context _context = config.context;
    // A null name is passed on unchanged, and SupportSQLiteOpenHelper then opens an in-memory
    // database in place of a file.
    final String _name = config.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // Attaching _openCallback is what links the platform helper's create, upgrade and open events
    // to the delegate methods above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openCallback)
        .build();
    // Whatever helper the factory returns is handed back as is; this class keeps no reference to
    // it here.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * The FamilyDao is created once under the database lock and reused
   * afterwards.
   */
  @Override
  public FamilyDao familyDao() {
    // The fast path reads the volatile field without locking. Once a DAO exists, later calls never
    // contend for the monitor.
    if (_familyDao != null) {
      return _familyDao;
    } else {
      // Every DAO accessor locks on this same object, so creating one DAO briefly holds off the
      // first creation of another. The second null check stops two racing threads from building
      // two instances.
      synchronized(this) {
        if(_familyDao == null) {
          _familyDao = new FamilyDao(this);
        }
        return _familyDao;
      }
    }
  }

  /**
   * Returns the single FoodPortionDao_Impl for this database, built on first call with the same
   * check, lock and check again used by familyDao.
   */
  @Override
  public FoodPortionDao foodPortionDao() {
    if (_foodPortionDao != null) {
      return _foodPortionDao;
    } else {
      synchronized(this) {
        if(_foodPortionDao == null) {
          _foodPortionDao = new FoodPortionDao_Impl(this);
        }
        return _foodPortionDao;
      }
    }
  }

  /**
   * Lazily builds one FoodSearchIndexDao_Impl tied to this database and returns the cached object
   * on every later call.
   */
  @Override
  public FoodSearchIndexDao foodSearchIndexDao() {
    if (_foodSearchIndexDao != null) {
      return _foodSearchIndexDao;
    } else {
      synchronized(this) {
        if(_foodSearchIndexDao == null) {
          _foodSearchIndexDao = new FoodSearchIndexDao_Impl(this);
        }
        return _foodSearchIndexDao;
      }
    }
  }

  /**
   * Builds one TagDao around this database on first use and shares the monitor with the other
   * accessors.
   */
  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao(this);
        }
        return _tagDao;
      }
    }
  }

  /**
   * Returns the cached FoodDao_Impl; the synchronized block is entered only while _foodDao is
   * still null.
   */
  @Override
  public FoodDao foodDao() {
    if (_foodDao != null) {
      return _foodDao;
    } else {
      synchronized(this) {
        if(_foodDao == null) {
          _foodDao = new FoodDao_Impl(this);
        }
        return _foodDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Passes the same eight table names, in the same order, as createInvalidationTracker. A table
    // added to createAllTables also has to be listed here, in the tracker and in dropAllTables.
    QueriesKt.clearTables(this, "food", "family", "food_family", "food_link", "food_note", "food_portion", "food_search_index", "tag");
  }
}
