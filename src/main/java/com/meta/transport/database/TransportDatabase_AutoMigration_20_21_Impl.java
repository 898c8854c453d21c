/*
 * Moves `Upload` from version 20 to 21 by adding a NOT NULL text column; existing rows take the
 * declared default.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "UnusedReturnValue"})
final class TransportDatabase_AutoMigration_20_21_Impl extends Migration {
  public TransportDatabase_AutoMigration_20_21_Impl() {
    super(20, 21);
  }

  @Override
  public void migrate(@NonNull final SQLiteConnection connection) {
    SQLite.execSQL(connection, "ALTER TABLE `Upload` ADD COLUMN `current_ip_address` TEXT NOT NULL DEFAULT ''");
  }
}
