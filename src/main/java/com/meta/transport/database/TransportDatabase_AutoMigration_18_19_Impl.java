/*
 * Moves `Upload` from version 18 to 19 by adding three NOT NULL retry-tuning columns in place;
 * existing rows take each column's DEFAULT value.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "UnusedReturnValue"})
final class TransportDatabase_AutoMigration_18_19_Impl extends Migration {
  public TransportDatabase_AutoMigration_18_19_Impl() {
    super(18, 19);
  }

  @Override
  public void migrate(@NonNull final SQLiteConnection connection) {
    // SQLite requires a non-null default when adding a NOT NULL column to a table that may already
    // hold rows. Here old rows read 8, 3.0 and 15000.
    SQLite.execSQL(connection, "ALTER TABLE `Upload` ADD COLUMN `max_retries` INTEGER NOT NULL DEFAULT 8");
    SQLite.execSQL(connection, "ALTER TABLE `Upload` ADD COLUMN `retry_backoff_factor` REAL NOT NULL DEFAULT 3.0");
    SQLite.execSQL(connection, "ALTER TABLE `Upload` ADD COLUMN `retry_base_timeout_msec` INTEGER NOT NULL DEFAULT 15000");
  }
}
