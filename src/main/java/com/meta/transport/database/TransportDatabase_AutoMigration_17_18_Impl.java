/*
 * Moves the `Upload` table from schema version 17 to 18 by rebuilding it rather than altering it
 * in place. It creates `_new_Upload` with the target column list, copies every row across, drops
 * the old table and renames the copy to `Upload`. After the table is in place, it calls the spec's
 * `onPostMigrate` hook on the same connection.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "UnusedReturnValue"})
final class TransportDatabase_AutoMigration_17_18_Impl extends Migration {
  // Spec instance built here rather than supplied by the database; its `onPostMigrate` is the last
  // step of `migrate`.
  private final AutoMigrationSpec callback = new TransportDatabaseUtil.AUTO_MIGRATION_17_18();

  public TransportDatabase_AutoMigration_17_18_Impl() {
    super(17, 18);
  }

  @Override
  public void migrate(@NonNull final SQLiteConnection connection) {
    // The 32 columns here must match, name for name, the list in the INSERT below; any column
    // missing from the old table makes the SELECT fail and stops the migration.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `_new_Upload` (`sessionId` INTEGER NOT NULL, `owner_package_name` TEXT NOT NULL, `owner_uid` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, `commit_time` INTEGER NOT NULL, `recent_start_time` INTEGER NOT NULL, `recent_upload_start_time` INTEGER NOT NULL, `complete_time` INTEGER NOT NULL, `url` TEXT NOT NULL, `mode` INTEGER NOT NULL, `method` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `headers` TEXT NOT NULL, `transport_data_callback_service_name` TEXT NOT NULL, `status` INTEGER NOT NULL, `code` INTEGER NOT NULL, `task_type` TEXT NOT NULL, `timeout_msec` INTEGER NOT NULL, `bytes_uploaded` INTEGER NOT NULL, `cumulative_bytes_uploaded` INTEGER NOT NULL, `data_length` INTEGER NOT NULL, `form_data_part_name` TEXT, `form_data_part_file_name` TEXT, `attempted_retries` INTEGER NOT NULL, `retry_delay` INTEGER NOT NULL, `time_spent_uploading` INTEGER NOT NULL, `last_error_msg` TEXT NOT NULL, `retry_job_id` INTEGER NOT NULL, `retryOnServerError` INTEGER NOT NULL, `resumePolicy` INTEGER NOT NULL, `attemptDeduplication` INTEGER NOT NULL, `response_body` TEXT, PRIMARY KEY(`sessionId`))");
    // Columns are copied by name, not position. A NULL in an old row for a column declared NOT
    // NULL above makes this insert fail.
    SQLite.execSQL(connection, "INSERT INTO `_new_Upload` (`sessionId`,`owner_package_name`,`owner_uid`,`creation_time`,`commit_time`,`recent_start_time`,`recent_upload_start_time`,`complete_time`,`url`,`mode`,`method`,`file_path`,`headers`,`transport_data_callback_service_name`,`status`,`code`,`task_type`,`timeout_msec`,`bytes_uploaded`,`cumulative_bytes_uploaded`,`data_length`,`form_data_part_name`,`form_data_part_file_name`,`attempted_retries`,`retry_delay`,`time_spent_uploading`,`last_error_msg`,`retry_job_id`,`retryOnServerError`,`resumePolicy`,`attemptDeduplication`,`response_body`) SELECT `sessionId`,`owner_package_name`,`owner_uid`,`creation_time`,`commit_time`,`recent_start_time`,`recent_upload_start_time`,`complete_time`,`url`,`mode`,`method`,`file_path`,`headers`,`transport_data_callback_service_name`,`status`,`code`,`task_type`,`timeout_msec`,`bytes_uploaded`,`cumulative_bytes_uploaded`,`data_length`,`form_data_part_name`,`form_data_part_file_name`,`attempted_retries`,`retry_delay`,`time_spent_uploading`,`last_error_msg`,`retry_job_id`,`retryOnServerError`,`resumePolicy`,`attemptDeduplication`,`response_body` FROM `Upload`");
    // The old table must be dropped before the rename, because the name `Upload` has to be free
    // for the copy to take it.
    SQLite.execSQL(connection, "DROP TABLE `Upload`");
    SQLite.execSQL(connection, "ALTER TABLE `_new_Upload` RENAME TO `Upload`");
    // Runs only after the rename, so the hook sees the rebuilt table under its final name.
    callback.onPostMigrate(connection);
  }
}
