/*
 * Moves `Upload` from version 21 to 22 by adding a NOT NULL integer flag; existing rows get 0 from
 * its default.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "UnusedReturnValue"})
final class TransportDatabase_AutoMigration_21_22_Impl extends Migration {
  public TransportDatabase_AutoMigration_21_22_Impl() {
    super(21, 22);
  }

  @Override
  public void migrate(@NonNull final SQLiteConnection connection) {
    SQLite.execSQL(connection, "ALTER TABLE `Upload` ADD COLUMN `use_server_retry_backoff` INTEGER NOT NULL DEFAULT 0");
  }
}
