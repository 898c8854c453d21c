/*
 * Room database implementation holding one table, `Upload`, at schema version 22.
 * `createOpenDelegate` supplies the SQL for a fresh install, the identity hash, lifecycle hooks
 * and the expected schema checked on open. `getAutoMigrations` supplies the ordered steps that
 * carry an existing file from 17 to 22. `uploadDao` hands out one shared DAO per database
 * instance. The CREATE TABLE statement, the column map in `onValidateSchema`, and the end state of
 * the migration chain must describe the same table; otherwise schema validation fails when the
 * database is opened.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransportDatabase_Impl extends TransportDatabase {
  // Volatile so that a thread taking the unlocked fast path in `uploadDao` sees a fully
  // constructed instance.
  private volatile UploadDao _uploadDao;

  @Override
  public void clearAllTables() {
    // The `false` argument means no foreign keys are involved, which matches the empty foreign-key
    // set in the validation below.
    super.performClear(false, "Upload");
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views, so the tracker observes
    // only `Upload`.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "Upload");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // `UploadDao` is listed with no type converters, so none has to be registered on the builder
    // for it.
    _typeConvertersMap.put(UploadDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The 17→18 step builds its own spec instance, so no spec class is listed here.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Steps are added in ascending order, and each covers exactly one version. A file at version
    // 19, for example, runs 19→20, 20→21 and 21→22.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new TransportDatabase_AutoMigration_17_18_Impl());
    _autoMigrations.add(new TransportDatabase_AutoMigration_18_19_Impl());
    _autoMigrations.add(new TransportDatabase_AutoMigration_19_20_Impl());
    _autoMigrations.add(new TransportDatabase_AutoMigration_20_21_Impl());
    _autoMigrations.add(new TransportDatabase_AutoMigration_21_22_Impl());
    return _autoMigrations;
  }

  @Override
  public UploadDao uploadDao() {
    // Fast path without locking once the DAO exists.
    if (_uploadDao != null) {
      return _uploadDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null on the fast path still
        // create only one `UploadDao_Impl`.
        if(_uploadDao == null) {
          _uploadDao = new UploadDao_Impl(this);
        }
        return _uploadDao;
      }
    }
  }

  @Override
  @NonNull
  public RoomOpenDelegateMarker createOpenDelegate() {
    // Declares version 22 and two hashes. The first is the same identity hash written into
    // `room_master_table` in `createAllTables`, and Room compares the two when the file is opened.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(22, "9a099be757d48b24e42cfb4436833900", "ad8fe00243a426a4453eef50713593ca") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // This list equals the 32 columns rebuilt by the 17→18 step plus the six added by the
        // later steps, with the same defaults, so a new install and a migrated file end with the
        // same 38 columns.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Upload` (`sessionId` INTEGER NOT NULL, `owner_package_name` TEXT NOT NULL, `owner_uid` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, `commit_time` INTEGER NOT NULL, `recent_start_time` INTEGER NOT NULL, `recent_upload_start_time` INTEGER NOT NULL, `complete_time` INTEGER NOT NULL, `url` TEXT NOT NULL, `mode` INTEGER NOT NULL, `method` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `headers` TEXT NOT NULL, `transport_data_callback_service_name` TEXT NOT NULL, `status` INTEGER NOT NULL, `code` INTEGER NOT NULL, `task_type` TEXT NOT NULL, `timeout_msec` INTEGER NOT NULL, `bytes_uploaded` INTEGER NOT NULL, `cumulative_bytes_uploaded` INTEGER NOT NULL, `data_length` INTEGER NOT NULL, `form_data_part_name` TEXT, `form_data_part_file_name` TEXT, `attempted_retries` INTEGER NOT NULL, `retry_delay` INTEGER NOT NULL, `time_spent_uploading` INTEGER NOT NULL, `last_error_msg` TEXT NOT NULL, `retry_job_id` INTEGER NOT NULL, `retryOnServerError` INTEGER NOT NULL, `resumePolicy` INTEGER NOT NULL, `attemptDeduplication` INTEGER NOT NULL, `response_body` TEXT, `max_retries` INTEGER NOT NULL DEFAULT 8, `retry_backoff_factor` REAL NOT NULL DEFAULT 3.0, `retry_base_timeout_msec` INTEGER NOT NULL DEFAULT 15000, `response_headers` TEXT, `current_ip_address` TEXT NOT NULL DEFAULT '', `use_server_retry_backoff` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`sessionId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // `OR REPLACE` overwrites the single row with this fixed id instead of adding a second
        // row, so re-running creation leaves exactly one stored hash.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a099be757d48b24e42cfb4436833900')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only `Upload`; `room_master_table` is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Upload`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Called on every open so that change tracking for `Upload` is attached to the connection
        // before queries run.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration step executes.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Initial capacity 38 matches the number of columns put into the map below.
        final Map<String, TableInfo.Column> _columnsUpload = new HashMap<String, TableInfo.Column>(38);
        // `sessionId` is the only column with primary-key position 1; every other column uses 0,
        // meaning it is not part of the key.
        _columnsUpload.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("owner_package_name", new TableInfo.Column("owner_package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("owner_uid", new TableInfo.Column("owner_uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("commit_time", new TableInfo.Column("commit_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("recent_start_time", new TableInfo.Column("recent_start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("recent_upload_start_time", new TableInfo.Column("recent_upload_start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("complete_time", new TableInfo.Column("complete_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("method", new TableInfo.Column("method", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("headers", new TableInfo.Column("headers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("transport_data_callback_service_name", new TableInfo.Column("transport_data_callback_service_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("code", new TableInfo.Column("code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("task_type", new TableInfo.Column("task_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("timeout_msec", new TableInfo.Column("timeout_msec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("bytes_uploaded", new TableInfo.Column("bytes_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("cumulative_bytes_uploaded", new TableInfo.Column("cumulative_bytes_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("data_length", new TableInfo.Column("data_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // `false` marks the column nullable, matching the plain `TEXT` declaration without NOT
        // NULL.
        _columnsUpload.put("form_data_part_name", new TableInfo.Column("form_data_part_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("form_data_part_file_name", new TableInfo.Column("form_data_part_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("attempted_retries", new TableInfo.Column("attempted_retries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("retry_delay", new TableInfo.Column("retry_delay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("time_spent_uploading", new TableInfo.Column("time_spent_uploading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("last_error_msg", new TableInfo.Column("last_error_msg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("retry_job_id", new TableInfo.Column("retry_job_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("retryOnServerError", new TableInfo.Column("retryOnServerError", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("resumePolicy", new TableInfo.Column("resumePolicy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("attemptDeduplication", new TableInfo.Column("attemptDeduplication", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("response_body", new TableInfo.Column("response_body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Defaults are given as SQL literal text and must match the DEFAULT clauses in the CREATE
        // TABLE and in the 18→19 step.
        _columnsUpload.put("max_retries", new TableInfo.Column("max_retries", "INTEGER", true, 0, "8", TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("retry_backoff_factor", new TableInfo.Column("retry_backoff_factor", "REAL", true, 0, "3.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("retry_base_timeout_msec", new TableInfo.Column("retry_base_timeout_msec", "INTEGER", true, 0, "15000", TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("response_headers", new TableInfo.Column("response_headers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The quotes are part of the stored literal, because the default is recorded exactly as it
        // appears in the SQL.
        _columnsUpload.put("current_ip_address", new TableInfo.Column("current_ip_address", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsUpload.put("use_server_retry_backoff", new TableInfo.Column("use_server_retry_backoff", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysUpload = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpload = new TableInfo("Upload", _columnsUpload, _foreignKeysUpload, _indicesUpload);
        // Reads the table's actual columns, keys and indices from the open file for comparison.
        final TableInfo _existingUpload = TableInfo.read(connection, "Upload");
        // Any difference between the expected and found descriptions yields an invalid result
        // carrying both.
        if (!_infoUpload.equals(_existingUpload)) {
          return new RoomOpenDelegate.ValidationResult(false, "Upload(com.meta.transport.database.Upload).\n"
                  + " Expected:\n" + _infoUpload + "\n"
                  + " Found:\n" + _existingUpload);
        }
        // Schema matches; no message is needed.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }
}
