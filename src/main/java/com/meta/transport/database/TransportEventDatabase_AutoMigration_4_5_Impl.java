/*
 * Moves the event database from version 4 to 5 without running any SQL, so only the recorded
 * version number changes.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "UnusedReturnValue"})
final class TransportEventDatabase_AutoMigration_4_5_Impl extends Migration {
  public TransportEventDatabase_AutoMigration_4_5_Impl() {
    super(4, 5);
  }

  @Override
  public void migrate(@NonNull final SQLiteConnection connection) {
  }
}
