/*
 * Upgrades the work database from version 4 to 5 by adding two workspec columns.
 */
package app.compat

import androidx.sqlite.db.SupportSQLiteDatabase

object WorkSpecMigration4To5 : WorkDatabaseMigration(4, 5) {
  override fun migrate(db: SupportSQLiteDatabase) {
    // Existing rows get -1 in both new columns.
    db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1")
    db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1")
  }
}
