/*
 * Maps TransportEventRecord objects to rows of transport_event_record and back. Inserts go through
 * an adapter built once in the constructor, which writes the enum type as its constant name and
 * the metadata map as text via Converters. Reads step through a newest-first query and rebuild
 * each record with the reverse conversions. Every operation runs through DBUtil.performBlocking on
 * the shared database: inserts and deletes as write transactions, and the select as a read-only
 * call outside a transaction. The two convenience methods take their row limit and retention
 * period from TransportManagerConfig.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.meta.transport.config.TransportManagerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransportEventRecordDao_Impl implements TransportEventRecordDao {
  // The database every statement in this class runs against through DBUtil.performBlocking.
  private final RoomDatabase __db;

  // Built once and reused for every insert; it pairs the INSERT text with the per-entity binding
  // below.
  private final EntityInsertAdapter<TransportEventRecord> __insertAdapterOfTransportEventRecord;

  final Converters __converters = Converters.INSTANCE;

  public TransportEventRecordDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertAdapterOfTransportEventRecord = new EntityInsertAdapter<TransportEventRecord>() {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns a record_id of 0 into NULL, so SQLite assigns a fresh id. Any other
        // id combined with INSERT OR REPLACE overwrites the existing row with that id. For
        // example, id 0 produces a new row (say 8), while id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `transport_event_record` (`record_id`,`session_id`,`timestamp`,`transport_event_record_type`,`metadata`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TransportEventRecord entity) {
        // The id is always bound, even when it is 0; the nullif in the query decides whether the
        // row is new.
        statement.bindLong(1, entity.record_id);
        // session_id is a boxed Long. Testing for null first binds SQL NULL instead of unboxing a
        // null.
        if (entity.session_id == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.session_id);
        }
        statement.bindLong(3, entity.timestamp);
        if (entity.transport_event_record_type == null) {
          statement.bindNull(4);
        } else {
          final TransportEventRecordType _tmp = entity.transport_event_record_type;
          final String _tmp_1;
          // Stores the constant's name as TEXT. The read path in getAllWithinLimit must accept the
          // same spelling for every constant, or reading the row throws. The default branch throws
          // for any constant without a case here.
          switch (_tmp) {
            case SERVICE_INITIALIZED -> _tmp_1 = "SERVICE_INITIALIZED";
            case SERVICE_BOUND -> _tmp_1 = "SERVICE_BOUND";
            case SERVICE_UNBOUND -> _tmp_1 = "SERVICE_UNBOUND";
            case SERVICE_IDLE -> _tmp_1 = "SERVICE_IDLE";
            case SESSION_CREATED -> _tmp_1 = "SESSION_CREATED";
            case SESSION_QUEUED -> _tmp_1 = "SESSION_QUEUED";
            case SESSION_STARTED -> _tmp_1 = "SESSION_STARTED";
            case SESSION_SCHEDULED_RETRY -> _tmp_1 = "SESSION_SCHEDULED_RETRY";
            case SESSION_FIRST_BYTE -> _tmp_1 = "SESSION_FIRST_BYTE";
            case SESSION_HALFWAY -> _tmp_1 = "SESSION_HALFWAY";
            case SESSION_LAST_BYTE -> _tmp_1 = "SESSION_LAST_BYTE";
            case SESSION_NEW_IP_ADDRESS_DETECTED -> _tmp_1 = "SESSION_NEW_IP_ADDRESS_DETECTED";
            case SESSION_COMPLETED -> _tmp_1 = "SESSION_COMPLETED";
            case SESSION_CANCELED -> _tmp_1 = "SESSION_CANCELED";
            case SESSION_FAILED -> _tmp_1 = "SESSION_FAILED";
            case SESSION_PAUSED -> _tmp_1 = "SESSION_PAUSED";
            case BUDGET_CHANGED -> _tmp_1 = "BUDGET_CHANGED";
            case NO_PENDING_ACTION -> _tmp_1 = "NO_PENDING_ACTION";
            case DB_CLEANUP -> _tmp_1 = "DB_CLEANUP";
            case RESOURCE_MANAGER -> _tmp_1 = "RESOURCE_MANAGER";
            case ERROR -> _tmp_1 = "ERROR";
            case NET_CONNECT_START -> _tmp_1 = "NET_CONNECT_START";
            case NET_SECURE_CONNECT_START -> _tmp_1 = "NET_SECURE_CONNECT_START";
            case NET_CONNECT_END -> _tmp_1 = "NET_CONNECT_END";
            case NET_SECURE_CONNECT_END -> _tmp_1 = "NET_SECURE_CONNECT_END";
            case NET_CONNECT_FAILED -> _tmp_1 = "NET_CONNECT_FAILED";
            case UNKNOWN -> _tmp_1 = "UNKNOWN";
            default -> throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _tmp);
          }
          statement.bindText(4, _tmp_1);
        }
        // Converters turns the metadata map into text; a null result is stored as SQL NULL.
        final String _tmp_2 = Converters.headerMapToString(entity.metadata);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_2);
        }
      }
    };
  }

  @Override
  public List<Long> addTransportEventRecords(final TransportEventRecord... records) {
    // Runs as a write transaction, so all records in one call are inserted together. Returns the
    // new row ids in the same order as the arguments.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfTransportEventRecord.insertAndReturnIdsList(_connection, records);
    });
  }

  @Override
  public List<TransportEventRecord> getAllWithinLimit(final int limit) {
    // Returns rows newest first by timestamp. Rows with equal timestamps have no defined order
    // among themselves. In SQLite, a negative bound limit means no limit.
    final String _sql = "SELECT * FROM transport_event_record ORDER BY timestamp DESC LIMIT ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        // Column positions are looked up by name once per query, and the lookup throws if a column
        // is missing. This makes the code independent of the column order of SELECT *.
        final int _columnIndexOfRecordId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_id");
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "session_id");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTransportEventRecordType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transport_event_record_type");
        final int _columnIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
        final List<TransportEventRecord> _result = new ArrayList<TransportEventRecord>();
        while (_stmt.step()) {
          final TransportEventRecord _item;
          final int _tmpRecord_id;
          // The stored integer is narrowed to the int type that the record's constructor takes.
          _tmpRecord_id = (int) (_stmt.getLong(_columnIndexOfRecordId));
          final Long _tmpSession_id;
          // Checks for NULL first, so a missing session comes back as null rather than as a
          // number.
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _tmpSession_id = null;
          } else {
            _tmpSession_id = _stmt.getLong(_columnIndexOfSessionId);
          }
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          final TransportEventRecordType _tmpTransport_event_record_type;
          if (_stmt.isNull(_columnIndexOfTransportEventRecordType)) {
            _tmpTransport_event_record_type = null;
          } else {
            final String _tmp;
            _tmp = _stmt.getText(_columnIndexOfTransportEventRecordType);
            // Reverses the bind mapping: the text "SESSION_FAILED" becomes SESSION_FAILED. Any
            // unrecognised text throws, which fails the whole query rather than skipping the row.
            switch (_tmp) {
              case "SERVICE_INITIALIZED" -> _tmpTransport_event_record_type = TransportEventRecordType.SERVICE_INITIALIZED;
              case "SERVICE_BOUND" -> _tmpTransport_event_record_type = TransportEventRecordType.SERVICE_BOUND;
              case "SERVICE_UNBOUND" -> _tmpTransport_event_record_type = TransportEventRecordType.SERVICE_UNBOUND;
              case "SERVICE_IDLE" -> _tmpTransport_event_record_type = TransportEventRecordType.SERVICE_IDLE;
              case "SESSION_CREATED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_CREATED;
              case "SESSION_QUEUED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_QUEUED;
              case "SESSION_STARTED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_STARTED;
              case "SESSION_SCHEDULED_RETRY" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_SCHEDULED_RETRY;
              case "SESSION_FIRST_BYTE" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_FIRST_BYTE;
              case "SESSION_HALFWAY" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_HALFWAY;
              case "SESSION_LAST_BYTE" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_LAST_BYTE;
              case "SESSION_NEW_IP_ADDRESS_DETECTED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_NEW_IP_ADDRESS_DETECTED;
              case "SESSION_COMPLETED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_COMPLETED;
              case "SESSION_CANCELED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_CANCELED;
              case "SESSION_FAILED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_FAILED;
              case "SESSION_PAUSED" -> _tmpTransport_event_record_type = TransportEventRecordType.SESSION_PAUSED;
              case "BUDGET_CHANGED" -> _tmpTransport_event_record_type = TransportEventRecordType.BUDGET_CHANGED;
              case "NO_PENDING_ACTION" -> _tmpTransport_event_record_type = TransportEventRecordType.NO_PENDING_ACTION;
              case "DB_CLEANUP" -> _tmpTransport_event_record_type = TransportEventRecordType.DB_CLEANUP;
              case "RESOURCE_MANAGER" -> _tmpTransport_event_record_type = TransportEventRecordType.RESOURCE_MANAGER;
              case "ERROR" -> _tmpTransport_event_record_type = TransportEventRecordType.ERROR;
              case "NET_CONNECT_START" -> _tmpTransport_event_record_type = TransportEventRecordType.NET_CONNECT_START;
              case "NET_SECURE_CONNECT_START" -> _tmpTransport_event_record_type = TransportEventRecordType.NET_SECURE_CONNECT_START;
              case "NET_CONNECT_END" -> _tmpTransport_event_record_type = TransportEventRecordType.NET_CONNECT_END;
              case "NET_SECURE_CONNECT_END" -> _tmpTransport_event_record_type = TransportEventRecordType.NET_SECURE_CONNECT_END;
              case "NET_CONNECT_FAILED" -> _tmpTransport_event_record_type = TransportEventRecordType.NET_CONNECT_FAILED;
              case "UNKNOWN" -> _tmpTransport_event_record_type = TransportEventRecordType.UNKNOWN;
              default -> throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _tmp);
            }
          }
          final Map<String, String> _tmpMetadata;
          final String _tmp_1;
          // NULL metadata stays null without calling the converter; only non-null text is passed
          // to headerMapFromString.
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata);
          }
          _tmpMetadata = _tmp_1 == null ? null : Converters.headerMapFromString(_tmp_1);
          _item = new TransportEventRecord(_tmpRecord_id,_tmpSession_id,_tmpTimestamp,_tmpTransport_event_record_type,_tmpMetadata);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The finally block closes the statement even when a conversion throws partway through the
        // loop.
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteRecordsBefore(final long beforeTimestamp) {
    // The comparison is strictly less than, so a row stamped exactly at beforeTimestamp is kept.
    final String _sql = "DELETE FROM transport_event_record WHERE timestamp < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, beforeTimestamp);
        // A single step executes the DELETE, which returns no rows.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteOldRecords() {
    // The cutoff is the current time minus the retention period. For example, with now at
    // 100,000,000 ms and retention at 86,400,000 ms, the cutoff is 13,600,000, and older rows are
    // deleted. Stored timestamps must use the same epoch-millisecond clock for this to hold.
    deleteRecordsBefore(System.currentTimeMillis() - TransportManagerConfig.getEventLedgerRetentionPeriodMsec());
  }

  @Override
  public List<TransportEventRecord> getAll() {
    // Bounded by the configured row limit, so this returns at most that many newest records, not
    // necessarily every row.
    return getAllWithinLimit(TransportManagerConfig.getEventLedgerRowLimit());
  }
}
