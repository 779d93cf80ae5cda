/*
 * Builds the Room-backed storage for foods. It supplies the SQLite open helper, whose delegate
 * creates, drops, prepares for migration and validates seven tables. It also supplies an
 * invalidation tracker over those same tables, and DAO instances that are built on first request
 * and shared afterwards. The open helper is made once from the DatabaseConfiguration, and its
 * delegate callbacks run later when the returned helper opens the file. The seven table names
 * appear in the CREATE statements, the DROP statements, the tracker and clearAllTables. A table
 * added or renamed in one place must be changed in all of them.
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

import com.app.food.core.data.dao.FamilyDao;
import com.app.food.core.data.dao.FoodDao;
import com.app.food.core.data.dao.FoodFamilyDao;
import com.app.food.core.data.dao.FoodItemDao;
import com.app.food.core.data.dao.FoodItemDao_Impl;
import com.app.food.core.data.dao.FoodLinkDao;
import com.app.food.core.data.dao.MealDao;
import com.app.food.core.data.dao.MealDao_Impl;
import com.app.food.core.data.dao.NutritionDao;
import com.app.food.core.data.dao.NutritionDao_Impl;

import app.shared.base.core.data.provider.QueriesKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database. Each DAO getter that has a body here returns the same instance for the
 * lifetime of this object, and all of them lock on this object while building.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FoodDatabase_Impl extends FoodDatabase {
  public volatile FoodDao foodDao_;

  public volatile FamilyDao familyDao_;

  public volatile FoodFamilyDao foodFamilyDao_;

  public volatile FoodLinkDao foodLinkDao_;

  // Holds the FoodItemDao_Impl once foodItemDao() has built it. Being volatile, it lets a thread
  // that reads it outside the lock see a fully constructed instance.
  public volatile FoodItemDao foodItemDao_;

  // Cached MealDao_Impl, filled by mealDao() under the same lock.
  public volatile MealDao mealDao_;

  // Cached NutritionDao_Impl, filled by nutritionDao() under the same lock.
  public volatile NutritionDao nutritionDao_;

  // Wraps the schema delegate in a RoomOpenHelper and asks the configured factory for the platform
  // helper. The context check comes after the delegate is built but before any helper is created,
  // so a missing context fails with IllegalArgumentException and nothing is opened.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 3 goes to the delegate. Of the two trailing strings, the first is the
    // identity hash and must equal the value written into room_master_table in createAllTables, or
    // Room rejects the opened database.
    final RoomOpenHelper openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      // Runs when the database has no schema yet. Every statement uses IF NOT EXISTS, so running
      // it over a file that already holds some of these tables does not fail.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // No table declares a foreign key. Other tables refer to foods through a text food_ref
        // column, so the database enforces no link and cascades nothing when a food row is
        // removed. The DEFAULT 'en' on language must match the expected default in
        // onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `language` TEXT NOT NULL DEFAULT 'en', `ref` TEXT NOT NULL, `iscustom` INTEGER NOT NULL, `title` TEXT NOT NULL, `synonyms` TEXT, `related_foods` TEXT, `portion_unit` TEXT NOT NULL, `portion_name` TEXT, `portion_weight` REAL, `carbohydrates` REAL NOT NULL, `carbohydrates_index` INTEGER, `lipid_scale` INTEGER, `energy` REAL, `proteins` REAL, `sugars` REAL, `fibers` REAL, `lipids` REAL, `saturated_fatty_acids` REAL, `sodium` REAL, `salt` REAL, `alcohol` REAL, `advice` TEXT, `title_normalized` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_food_title_synonyms` ON `food` (`title`, `synonyms`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `family` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        // The unique index refuses a second row with the same family name; how that conflict shows
        // up depends on the conflict strategy of the insert that hits it.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `family_name` ON `family` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_family` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `food_ref` TEXT NOT NULL, `family_id` INTEGER NOT NULL)");
        // The two single-column indexes on food_family let the join table be searched by food_ref
        // or by family_id without a full scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `food_family_food_ref` ON `food_family` (`food_ref`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `food_family_family_id` ON `food_family` (`family_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_link` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rank` INTEGER NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `food_ref` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `food_ref` TEXT NOT NULL, `content` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_portion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rank` INTEGER NOT NULL, `value` REAL NOT NULL, `photo_name` TEXT, `food_ref` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `food_search_index` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `language` TEXT NOT NULL, `rank` INTEGER NOT NULL, `term` TEXT NOT NULL, `food_ref` TEXT NOT NULL)");
        // The master table records the schema identity. INSERT OR REPLACE keeps one row under the
        // fixed id, so running creation again overwrites that row instead of adding another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02ebdc63670f8a562eb2efb8947edd42')");
      }

      // Used for destructive migration. It drops the seven entity tables, keeps room_master_table,
      // then notifies each registered callback in list order. The list size is read once before
      // the loop.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `food`");
        _db.execSQL("DROP TABLE IF EXISTS `family`");
        _db.execSQL("DROP TABLE IF EXISTS `food_family`");
        _db.execSQL("DROP TABLE IF EXISTS `food_link`");
        _db.execSQL("DROP TABLE IF EXISTS `food_note`");
        _db.execSQL("DROP TABLE IF EXISTS `food_portion`");
        _db.execSQL("DROP TABLE IF EXISTS `food_search_index`");
        if (FoodDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FoodDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FoodDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Only forwards to the registered callbacks. Room has already run createAllTables by the
      // time this is called, so callbacks see the finished tables.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (FoodDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FoodDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FoodDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the open handle first, then initialises the invalidation tracker on it, then runs
      // the callbacks. Code reached from either step therefore finds the database already set on
      // this object.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        FoodDatabase_Impl.this.mDatabase = _db;
        FoodDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (FoodDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FoodDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FoodDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers from the file before migrations run. The
        // CREATE statements declare no FTS tables, which is also why the tracker's shadow-table
        // map is empty.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo for each table in creation order and compares it with what
      // TableInfo.read finds in the file. The first mismatch returns a failed result naming the
      // table and model class, with the expected and found descriptions, and later tables are not
      // checked. Only when all seven match does it return a valid result.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, not-null flag, primary-key position (1 for id,
        // 0 otherwise) and default value. The capacity 24 equals the number of columns in the food
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFood = new HashMap<String, TableInfo.Column>(24);
        _columnsFood.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // The default is compared as the SQL text 'en', quotes included, so changing the DEFAULT
        // in the CREATE statement also requires changing it here.
        _columnsFood.put("language", new TableInfo.Column("language", "TEXT", true, 0, "'en'", 1));
        _columnsFood.put("ref", new TableInfo.Column("ref", "TEXT", true, 0, null, 1));
        _columnsFood.put("iscustom", new TableInfo.Column("iscustom", "INTEGER", true, 0, null, 1));
        _columnsFood.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFood.put("synonyms", new TableInfo.Column("synonyms", "TEXT", false, 0, null, 1));
        _columnsFood.put("related_foods", new TableInfo.Column("related_foods", "TEXT", false, 0, null, 1));
        _columnsFood.put("portion_unit", new TableInfo.Column("portion_unit", "TEXT", true, 0, null, 1));
        _columnsFood.put("portion_name", new TableInfo.Column("portion_name", "TEXT", false, 0, null, 1));
        _columnsFood.put("portion_weight", new TableInfo.Column("portion_weight", "REAL", false, 0, null, 1));
        _columnsFood.put("carbohydrates", new TableInfo.Column("carbohydrates", "REAL", true, 0, null, 1));
        _columnsFood.put("carbohydrates_index", new TableInfo.Column("carbohydrates_index", "INTEGER", false, 0, null, 1));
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
        _columnsFood.put("title_normalized", new TableInfo.Column("title_normalized", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFood = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFood = new HashSet<TableInfo.Index>(1);
        // A non-unique composite index whose column order, title then synonyms, is part of the
        // comparison.
        _indicesFood.add(new TableInfo.Index("index_food_title_synonyms", false, Arrays.asList("title", "synonyms")));
        final TableInfo _infoFood = new TableInfo("food", _columnsFood, _foreignKeysFood, _indicesFood);
        final TableInfo _existingFood = TableInfo.read(_db, "food");
        // For example, a food table in the file that lacks title_normalized reads back 23 columns.
        // equals then fails and validation stops here, before family is checked.
        if (!_infoFood.equals(_existingFood)) {
          return new RoomOpenHelper.ValidationResult(false, "food(com.quanoto.glucichek.core.data.model.Food).\n"
                  + " Expected:\n" + _infoFood + "\n"
                  + " Found:\n" + _existingFood);
        }
        final HashMap<String, TableInfo.Column> _columnsFamily = new HashMap<String, TableInfo.Column>(2);
        _columnsFamily.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFamily.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFamily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFamily = new HashSet<TableInfo.Index>(1);
        // true marks the index unique, matching CREATE UNIQUE INDEX family_name. A non-unique
        // index of that name in the file would fail the comparison.
        _indicesFamily.add(new TableInfo.Index("family_name", true, Arrays.asList("name")));
        final TableInfo _infoFamily = new TableInfo("family", _columnsFamily, _foreignKeysFamily, _indicesFamily);
        final TableInfo _existingFamily = TableInfo.read(_db, "family");
        if (!_infoFamily.equals(_existingFamily)) {
          return new RoomOpenHelper.ValidationResult(false, "family(com.quanoto.glucichek.core.data.model.Family).\n"
                  + " Expected:\n" + _infoFamily + "\n"
                  + " Found:\n" + _existingFamily);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodFamily = new HashMap<String, TableInfo.Column>(3);
        _columnsFoodFamily.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFoodFamily.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        _columnsFoodFamily.put("family_id", new TableInfo.Column("family_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodFamily = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodFamily = new HashSet<TableInfo.Index>(2);
        _indicesFoodFamily.add(new TableInfo.Index("food_family_food_ref", false, Arrays.asList("food_ref")));
        _indicesFoodFamily.add(new TableInfo.Index("food_family_family_id", false, Arrays.asList("family_id")));
        final TableInfo _infoFoodFamily = new TableInfo("food_family", _columnsFoodFamily, _foreignKeysFoodFamily, _indicesFoodFamily);
        final TableInfo _existingFoodFamily = TableInfo.read(_db, "food_family");
        if (!_infoFoodFamily.equals(_existingFoodFamily)) {
          return new RoomOpenHelper.ValidationResult(false, "food_family(com.quanoto.glucichek.core.data.model.FoodFamily).\n"
                  + " Expected:\n" + _infoFoodFamily + "\n"
                  + " Found:\n" + _existingFoodFamily);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodLink = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodLink.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFoodLink.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
        _columnsFoodLink.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFoodLink.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsFoodLink.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodLink = new HashSet<TableInfo.ForeignKey>(0);
        // food_link declares no index, so the expected set is empty, and an extra index found in
        // the file makes the comparison fail.
        final HashSet<TableInfo.Index> _indicesFoodLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodLink = new TableInfo("food_link", _columnsFoodLink, _foreignKeysFoodLink, _indicesFoodLink);
        final TableInfo _existingFoodLink = TableInfo.read(_db, "food_link");
        if (!_infoFoodLink.equals(_existingFoodLink)) {
          return new RoomOpenHelper.ValidationResult(false, "food_link(com.quanoto.glucichek.core.data.model.FoodLink).\n"
                  + " Expected:\n" + _infoFoodLink + "\n"
                  + " Found:\n" + _existingFoodLink);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodNote = new HashMap<String, TableInfo.Column>(3);
        _columnsFoodNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFoodNote.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        _columnsFoodNote.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodNote = new TableInfo("food_note", _columnsFoodNote, _foreignKeysFoodNote, _indicesFoodNote);
        final TableInfo _existingFoodNote = TableInfo.read(_db, "food_note");
        if (!_infoFoodNote.equals(_existingFoodNote)) {
          return new RoomOpenHelper.ValidationResult(false, "food_note(com.quanoto.glucichek.core.data.model.FoodNote).\n"
                  + " Expected:\n" + _infoFoodNote + "\n"
                  + " Found:\n" + _existingFoodNote);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodPortion = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodPortion.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFoodPortion.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
        _columnsFoodPortion.put("value", new TableInfo.Column("value", "REAL", true, 0, null, 1));
        _columnsFoodPortion.put("photo_name", new TableInfo.Column("photo_name", "TEXT", false, 0, null, 1));
        _columnsFoodPortion.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodPortion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodPortion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodPortion = new TableInfo("food_portion", _columnsFoodPortion, _foreignKeysFoodPortion, _indicesFoodPortion);
        final TableInfo _existingFoodPortion = TableInfo.read(_db, "food_portion");
        if (!_infoFoodPortion.equals(_existingFoodPortion)) {
          return new RoomOpenHelper.ValidationResult(false, "food_portion(com.quanoto.glucichek.core.data.model.FoodPortion).\n"
                  + " Expected:\n" + _infoFoodPortion + "\n"
                  + " Found:\n" + _existingFoodPortion);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodSearchIndex = new HashMap<String, TableInfo.Column>(5);
        _columnsFoodSearchIndex.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFoodSearchIndex.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsFoodSearchIndex.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
        _columnsFoodSearchIndex.put("term", new TableInfo.Column("term", "TEXT", true, 0, null, 1));
        _columnsFoodSearchIndex.put("food_ref", new TableInfo.Column("food_ref", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFoodSearchIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFoodSearchIndex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFoodSearchIndex = new TableInfo("food_search_index", _columnsFoodSearchIndex, _foreignKeysFoodSearchIndex, _indicesFoodSearchIndex);
        final TableInfo _existingFoodSearchIndex = TableInfo.read(_db, "food_search_index");
        if (!_infoFoodSearchIndex.equals(_existingFoodSearchIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "food_search_index(com.quanoto.glucichek.core.data.model.FoodSearchIndex).\n"
                  + " Expected:\n" + _infoFoodSearchIndex + "\n"
                  + " Found:\n" + _existingFoodSearchIndex);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "02ebdc63670f8a562eb2efb8947edd42", "cd8ddc4c7fb617dbff5233610f20aebc");
    final Context _context = config.context;
    // A null name passes unchanged into the helper configuration; for the platform SQLite helper
    // that means an in-memory database.
    final String _name = config.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(openCallback)
        .build();
    // The factory from the configuration picks the concrete helper. Opening the file, and with it
    // the delegate callbacks above, is left to the returned helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Watches the same seven tables the schema creates, so observers of any of them learn of writes.
  // Both maps are empty because the schema declares no FTS shadow tables and no views.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "food","family","food_family","food_link","food_note","food_portion","food_search_index");
  }

  // Double-checked lazy creation. The unsynchronised volatile read serves the common case. The
  // second check inside the lock stops two threads that both saw null from building two instances,
  // and each instance is given this database.
  @Override
  public FoodItemDao foodItemDao() {
    if (foodItemDao_ != null) {
      return foodItemDao_;
    } else {
      synchronized(this) {
        if(foodItemDao_ == null) {
          foodItemDao_ = new FoodItemDao_Impl(this);
        }
        return foodItemDao_;
      }
    }
  }

  // Same lazy creation as foodItemDao, with its own field but the same monitor, so building it
  // waits on any other DAO being built.
  @Override
  public MealDao mealDao() {
    if (mealDao_ != null) {
      return mealDao_;
    } else {
      synchronized(this) {
        if(mealDao_ == null) {
          mealDao_ = new MealDao_Impl(this);
        }
        return mealDao_;
      }
    }
  }

  // Same lazy creation as foodItemDao, cached in nutritionDao_.
  @Override
  public NutritionDao nutritionDao() {
    if (nutritionDao_ != null) {
      return nutritionDao_;
    } else {
      synchronized(this) {
        if(nutritionDao_ == null) {
          nutritionDao_ = new NutritionDao_Impl(this);
        }
        return nutritionDao_;
      }
    }
  }

  // Passes the seven table names, in creation order, to the shared clearTables helper. This list
  // must change whenever the schema's tables change.
  @Override
  public void clearAllTables() {
    QueriesKt.clearTables(this, "food", "family", "food_family", "food_link", "food_note", "food_portion", "food_search_index");
  }
}
