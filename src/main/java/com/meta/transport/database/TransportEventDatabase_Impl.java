/*
 * Connects the transport event database to the Room runtime. It names the single
 * transport_event_record table for clearing and change tracking, registers one auto-migration from
 * schema 4 to 5, and builds the DAO lazily. It also supplies the open delegate that creates, drops
 * and validates that table. The runtime compares the delegate's version and identity hash with
 * what is stored on disk to decide whether to create, migrate or validate; onOpen then starts
 * change tracking on the connection. The DAO receives this instance, so its work runs through the
 * same database and tracker.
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
public final class TransportEventDatabase_Impl extends TransportEventDatabase {
  // Declared volatile so that the fast-path read in transportEventRecordDao, which takes no lock,
  // sees an instance fully published by the write made inside the lock.
  private volatile TransportEventRecordDao _transportEventRecordDao;

  @Override
  public void clearAllTables() {
    // The false argument tells the runtime the table has no foreign keys to handle while clearing.
    // The table name must match the one created in createAllTables.
    super.performClear(false, "transport_event_record");
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so observers
    // are notified only for direct writes to transport_event_record.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "transport_event_record");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares no converters that must be supplied from outside, so it maps to an empty
    // list.
    _typeConvertersMap.put(TransportEventRecordDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // None of the auto-migrations needs a spec class, so this set is empty and getAutoMigrations
    // ignores the map it receives.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // This is the only registered step, from version 4 to 5. Other version steps are not covered
    // by this list.
    _autoMigrations.add(new TransportEventDatabase_AutoMigration_4_5_Impl());
    return _autoMigrations;
  }

  @Override
  public TransportEventRecordDao transportEventRecordDao() {
    // Double-checked locking: once the DAO exists, this read skips the lock. The second null check
    // inside the lock keeps two threads that both saw null from each building a DAO.
    if (_transportEventRecordDao != null) {
      return _transportEventRecordDao;
    } else {
      synchronized(this) {
        if(_transportEventRecordDao == null) {
          _transportEventRecordDao = new TransportEventRecordDao_Impl(this);
        }
        return _transportEventRecordDao;
      }
    }
  }

  @Override
  @NonNull
  public RoomOpenDelegateMarker createOpenDelegate() {
    // Version 5 must match the target of the registered auto-migration. The first hash is also
    // written into room_master_table by createAllTables, and later opens compare it with the
    // stored value, so both places must change together.
    final RoomOpenDelegateMarker _openDelegate = new RoomOpenDelegate(5, "53ef87f4a1348cdeaac7ed4e74331c93", "e41d058e3cdd2e168985b769757a1725") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows. Only record_id and
        // timestamp are NOT NULL; session_id, the type text and metadata may be NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `transport_event_record` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` INTEGER, `timestamp` INTEGER NOT NULL, `transport_event_record_type` TEXT, `metadata` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is the fixed key under which the identity hash is kept. INSERT OR REPLACE
        // keeps that to a single row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '53ef87f4a1348cdeaac7ed4e74331c93')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the entity table is dropped; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `transport_event_record`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Runs on every open so that change notifications for transport_event_record work on this
        // connection.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Clears any FTS sync triggers before migration steps run. This schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsTransportEventRecord = new HashMap<String, TableInfo.Column>(5);
        // Arguments are name, SQL type, notNull, primary-key position, default value and origin.
        // record_id is the sole key column at position 1.
        _columnsTransportEventRecord.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransportEventRecord.put("session_id", new TableInfo.Column("session_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransportEventRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransportEventRecord.put("transport_event_record_type", new TableInfo.Column("transport_event_record_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransportEventRecord.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTransportEventRecord = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTransportEventRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransportEventRecord = new TableInfo("transport_event_record", _columnsTransportEventRecord, _foreignKeysTransportEventRecord, _indicesTransportEventRecord);
        final TableInfo _existingTransportEventRecord = TableInfo.read(connection, "transport_event_record");
        // Compares the expected columns, foreign keys and indices with the table read from the
        // connection. Any difference, such as timestamp becoming nullable, returns a failed result
        // whose message shows both versions.
        if (!_infoTransportEventRecord.equals(_existingTransportEventRecord)) {
          return new RoomOpenDelegate.ValidationResult(false, "transport_event_record(com.meta.transport.database.TransportEventRecord).\n"
                  + " Expected:\n" + _infoTransportEventRecord + "\n"
                  + " Found:\n" + _existingTransportEventRecord);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }
}
