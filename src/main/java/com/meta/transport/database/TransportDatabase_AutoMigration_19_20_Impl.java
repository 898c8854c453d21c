/*
 * Moves `Upload` from version 19 to 20 by adding a nullable `response_headers` column; existing
 * rows read NULL.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "UnusedReturnValue"})
final class TransportDatabase_AutoMigration_19_20_Impl extends Migration {
  public TransportDatabase_AutoMigration_19_20_Impl() {
    super(19, 20);
  }

  @Override
  public void migrate(@NonNull final SQLiteConnection connection) {
    SQLite.execSQL(connection, "ALTER TABLE `Upload` ADD COLUMN `response_headers` TEXT DEFAULT NULL");
  }
}
