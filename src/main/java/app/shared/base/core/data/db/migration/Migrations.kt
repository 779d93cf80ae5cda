/*
 * Defines the schema upgrade steps of the user and food databases, each a SqlMigration that runs
 * its SQL statements to move one version up. Room chains steps by their versions, so a user
 * database at version 3 opened at a newer version runs Step3, Step4 and the rest in turn. The user
 * and food steps number their versions separately.
 */
package app.shared.base.core.data.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * One schema step, from version start to start + 1, as the SQL it runs.
 */
open class SqlMigration(start: Int, private vararg val statements: String) : Migration(start, start + 1) {
    /**
     * Statements run one by one in the given order; a failing one throws and stops the upgrade.
     */
    override fun migrate(database: SupportSQLiteDatabase) = statements.forEach(database::execSQL)
}

class UserMigrationStep1 : SqlMigration(1, "CREATE TABLE IF NOT EXISTS `meal_food` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `quantity` INTEGER NOT NULL, `meal_id` INTEGER NOT NULL, `food_ref` TEXT NOT NULL)")
class UserMigrationStep2 : SqlMigration(2, "ALTER TABLE `device` ADD COLUMN `peripheral` TEXT")
/**
 * A NOT NULL column added to a table that has rows needs a DEFAULT, which existing rows take.
 */
class UserMigrationStep3 : SqlMigration(3, "ALTER TABLE `blood_sugar_event` ADD COLUMN `bg_unit_id` INTEGER NOT NULL DEFAULT 0")
class UserMigrationStep4 : SqlMigration(4,
    "ALTER TABLE `insulin_event` ADD COLUMN `sync` INTEGER NOT NULL DEFAULT 0",
    "ALTER TABLE `insulin_event` ADD COLUMN `priming` INTEGER NOT NULL DEFAULT 0",
    "ALTER TABLE `insulin_event` ADD COLUMN `injector_insulin_id` TEXT")
class UserMigrationStep5 : SqlMigration(5,
    "ALTER TABLE `device` ADD COLUMN `type` TEXT NOT NULL DEFAULT 'GLUCOMETER'",
    "ALTER TABLE `device` ADD COLUMN `model` TEXT NOT NULL DEFAULT 'ACCUCHEK_GUIDE'")
class UserMigrationStep6 : SqlMigration(6, "ALTER TABLE `device` ADD COLUMN `needsReset` INTEGER NOT NULL DEFAULT 0")
class UserMigrationStep7 : SqlMigration(7,
    "ALTER TABLE `device` ADD COLUMN `injector_pen_id` TEXT",
    "ALTER TABLE `device` ADD COLUMN `injector_insulin_id` TEXT")
class UserMigrationStep8 : SqlMigration(8,
    "ALTER TABLE `insulin_event` ADD COLUMN `address` TEXT",
    "ALTER TABLE `insulin_event` ADD COLUMN `id_injection` TEXT",
    "CREATE UNIQUE INDEX IF NOT EXISTS `insulin_event_id_injection_index` ON `insulin_event` (`id_injection`)")
class UserMigrationStep9 : SqlMigration(9,
    "ALTER TABLE `event` ADD COLUMN `created_at` INTEGER NOT NULL DEFAULT 0",
    "ALTER TABLE `event` ADD COLUMN `updated_at` INTEGER NOT NULL DEFAULT 0",
    "ALTER TABLE `event` ADD COLUMN `removed_at` INTEGER DEFAULT NULL")
class UserMigrationStep10 : SqlMigration(10,
    "ALTER TABLE `blood_sugar_event` ADD COLUMN `operation_id` TEXT",
    "ALTER TABLE `insulin_event` ADD COLUMN `operation_id` TEXT")
class UserMigrationStep11 : SqlMigration(11,
    "CREATE UNIQUE INDEX IF NOT EXISTS `index_blood_sugar_event_id_measurement_address_meter_value` ON `blood_sugar_event` (`id_measurement`, `address_meter`, `value`)",
    "CREATE UNIQUE INDEX IF NOT EXISTS `index_device_address` ON `device` (`address`)")

class FoodMigrationStep1 : SqlMigration(1, "ALTER TABLE `food` ADD COLUMN `language` TEXT NOT NULL DEFAULT 'en'")
/**
 * Left nullable with no default, so existing foods hold NULL there until written.
 */
class FoodMigrationStep2 : SqlMigration(2, "ALTER TABLE `food` ADD COLUMN `title_normalized` TEXT")
