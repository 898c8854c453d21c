/*
 * Stores Upload records in the `Upload` table of a Room database and reads them back, implementing
 * UploadDao. The constructor builds three statement adapters (insert, delete by sessionId,
 * full-row update by sessionId) that bind each Upload field to a numbered parameter in the same
 * column order as their SQL. Insert, delete and list update hand those adapters a connection
 * inside a blocking write transaction, while the two queries map every column back into an Upload
 * through the same conversions used when binding. Smaller updates rewrite only the status, the
 * byte counters or the uploading time for one or several sessionIds. Headers and status pass
 * through Converters, and task type passes through the two private string helpers, which must stay
 * exact inverses.
 */
package com.meta.transport.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import com.meta.transport.upload.TaskStatus;
import com.meta.transport.upload.TaskType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only final fields set in the constructor, so one instance can serve every call once
 * constructed.
 */
public final class UploadDao_Impl implements UploadDao {
  /**
   * Database every method runs against through DBUtil.performBlocking, which blocks the calling
   * thread until the block returns.
   */
  private final RoomDatabase __db;

  /**
   * Shared converter used both when binding and when reading, so that headers and status go
   * through the same conversion in both directions.
   */
  final Converters __converters = Converters.INSTANCE;

  /**
   * Builds and binds the INSERT for every column; insert passes each Upload through it and returns
   * one row id per entity.
   */
  private final EntityInsertAdapter<Upload> __insertAdapterOfUpload;

  /**
   * Binds only sessionId, so delete matches rows by that single column and ignores every other
   * field of the passed Upload.
   */
  private final EntityDeleteOrUpdateAdapter<Upload> __deleteAdapterOfUpload;

  /**
   * Rewrites every column of the row whose sessionId equals the entity's sessionId; used by
   * update(List).
   */
  private final EntityDeleteOrUpdateAdapter<Upload> __updateAdapterOfUpload;

  /**
   * Builds the adapters without touching the database; no statement is prepared until one of the
   * DAO methods runs.
   */
  public UploadDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUpload = new EntityInsertAdapter<Upload>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list fixes parameter positions 1 to 38, which bind below must follow exactly.
        // OR ABORT makes a constraint conflict fail the statement with an exception rather than
        // replacing an existing row.
        return "INSERT OR ABORT INTO `Upload` (`sessionId`,`owner_package_name`,`owner_uid`,`creation_time`,`commit_time`,`recent_start_time`,`recent_upload_start_time`,`complete_time`,`url`,`mode`,`method`,`file_path`,`headers`,`transport_data_callback_service_name`,`status`,`code`,`task_type`,`timeout_msec`,`bytes_uploaded`,`cumulative_bytes_uploaded`,`data_length`,`form_data_part_name`,`form_data_part_file_name`,`attempted_retries`,`retry_delay`,`time_spent_uploading`,`last_error_msg`,`retry_job_id`,`retryOnServerError`,`resumePolicy`,`attemptDeduplication`,`response_body`,`max_retries`,`retry_backoff_factor`,`retry_base_timeout_msec`,`response_headers`,`current_ip_address`,`use_server_retry_backoff`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Upload entity) {
        // Parameter indexes are 1-based and follow the column list above; moving one bind line
        // writes that value into a different column without any error.
        statement.bindLong(1, entity.sessionId);
        // Text fields bound without a null check here (package name, url, file path, service name,
        // last error message, IP address) are treated as non-null, unlike the form-data, response
        // body and response header fields, which get an explicit bindNull branch.
        statement.bindText(2, entity.ownerPackageName);
        statement.bindLong(3, entity.ownerUID);
        statement.bindLong(4, entity.creationTime);
        statement.bindLong(5, entity.commitTime);
        statement.bindLong(6, entity.recentStartTime);
        statement.bindLong(7, entity.recentUploadStartTime);
        statement.bindLong(8, entity.completeTime);
        statement.bindText(9, entity.url);
        statement.bindLong(10, entity.mode);
        statement.bindLong(11, entity.method);
        statement.bindText(12, entity.filePath);
        // Headers become one string through the converter; if the converter yields null the column
        // is stored as SQL NULL, while both queries throw when they read a NULL headers column
        // back.
        final String _tmp = __converters.headerMapToString(entity.headers);
        if (_tmp == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, _tmp);
        }
        statement.bindText(14, entity.transportDataCallbackServiceName);
        // Status is stored as the integer the converter produces and turned back into a TaskStatus
        // with toTaskStatus when read.
        statement.bindLong(15, __converters.fromTaskStatus(entity.status));
        statement.bindLong(16, entity.code);
        // Task type is stored as its exact name text, for example TIME_SENSITIVE as
        // "TIME_SENSITIVE", so __TaskType_stringToEnum can map it back.
        statement.bindText(17, __TaskType_enumToString(entity.taskType));
        statement.bindLong(18, entity.timeoutMsec);
        statement.bindLong(19, entity.bytesUploaded);
        statement.bindLong(20, entity.cumulativeBytesUploaded);
        statement.bindLong(21, entity.dataLength);
        if (entity.formDataPartName == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.formDataPartName);
        }
        if (entity.formDataPartFileName == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.formDataPartFileName);
        }
        statement.bindLong(24, entity.attemptedRetries);
        statement.bindLong(25, entity.retryDelay);
        statement.bindLong(26, entity.timeSpentUploading);
        statement.bindText(27, entity.lastErrorMsg);
        statement.bindLong(28, entity.retryJobId);
        // Booleans are stored as 1 or 0; the reading code treats any nonzero value as true.
        final int _tmp_1 = entity.retryOnServerError ? 1 : 0;
        statement.bindLong(29, _tmp_1);
        statement.bindLong(30, entity.resumePolicy);
        final int _tmp_2 = entity.attemptDeduplication ? 1 : 0;
        statement.bindLong(31, _tmp_2);
        if (entity.responseBody == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.responseBody);
        }
        statement.bindLong(33, entity.maxRetries);
        // The float backoff factor is widened to double for binding and cast back to float when
        // read.
        statement.bindDouble(34, entity.retryBackoffFactor);
        statement.bindLong(35, entity.retryBaseTimeoutMsec);
        if (entity.responseHeaders == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.responseHeaders);
        }
        statement.bindText(37, entity.currentIpAddress);
        final int _tmp_3 = entity.useServerRetryBackoff ? 1 : 0;
        statement.bindLong(38, _tmp_3);
      }
    };
    // Deletes by sessionId only; an Upload whose sessionId matches no row contributes 0 to the
    // count that delete returns.
    this.__deleteAdapterOfUpload = new EntityDeleteOrUpdateAdapter<Upload>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `Upload` WHERE `sessionId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Upload entity) {
        statement.bindLong(1, entity.sessionId);
      }
    };
    // Sets all 38 columns, sessionId included, and matches the row with a 39th parameter in the
    // WHERE clause.
    this.__updateAdapterOfUpload = new EntityDeleteOrUpdateAdapter<Upload>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Same column order as the INSERT, so positions 1 to 38 bind the same fields in both
        // adapters; a column added to one statement must be added to the other and to both
        // queries.
        return "UPDATE OR ABORT `Upload` SET `sessionId` = ?,`owner_package_name` = ?,`owner_uid` = ?,`creation_time` = ?,`commit_time` = ?,`recent_start_time` = ?,`recent_upload_start_time` = ?,`complete_time` = ?,`url` = ?,`mode` = ?,`method` = ?,`file_path` = ?,`headers` = ?,`transport_data_callback_service_name` = ?,`status` = ?,`code` = ?,`task_type` = ?,`timeout_msec` = ?,`bytes_uploaded` = ?,`cumulative_bytes_uploaded` = ?,`data_length` = ?,`form_data_part_name` = ?,`form_data_part_file_name` = ?,`attempted_retries` = ?,`retry_delay` = ?,`time_spent_uploading` = ?,`last_error_msg` = ?,`retry_job_id` = ?,`retryOnServerError` = ?,`resumePolicy` = ?,`attemptDeduplication` = ?,`response_body` = ?,`max_retries` = ?,`retry_backoff_factor` = ?,`retry_base_timeout_msec` = ?,`response_headers` = ?,`current_ip_address` = ?,`use_server_retry_backoff` = ? WHERE `sessionId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Upload entity) {
        statement.bindLong(1, entity.sessionId);
        statement.bindText(2, entity.ownerPackageName);
        statement.bindLong(3, entity.ownerUID);
        statement.bindLong(4, entity.creationTime);
        statement.bindLong(5, entity.commitTime);
        statement.bindLong(6, entity.recentStartTime);
        statement.bindLong(7, entity.recentUploadStartTime);
        statement.bindLong(8, entity.completeTime);
        statement.bindText(9, entity.url);
        statement.bindLong(10, entity.mode);
        statement.bindLong(11, entity.method);
        statement.bindText(12, entity.filePath);
        final String _tmp = __converters.headerMapToString(entity.headers);
        if (_tmp == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, _tmp);
        }
        statement.bindText(14, entity.transportDataCallbackServiceName);
        statement.bindLong(15, __converters.fromTaskStatus(entity.status));
        statement.bindLong(16, entity.code);
        statement.bindText(17, __TaskType_enumToString(entity.taskType));
        statement.bindLong(18, entity.timeoutMsec);
        statement.bindLong(19, entity.bytesUploaded);
        statement.bindLong(20, entity.cumulativeBytesUploaded);
        statement.bindLong(21, entity.dataLength);
        if (entity.formDataPartName == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.formDataPartName);
        }
        if (entity.formDataPartFileName == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.formDataPartFileName);
        }
        statement.bindLong(24, entity.attemptedRetries);
        statement.bindLong(25, entity.retryDelay);
        statement.bindLong(26, entity.timeSpentUploading);
        statement.bindText(27, entity.lastErrorMsg);
        statement.bindLong(28, entity.retryJobId);
        final int _tmp_1 = entity.retryOnServerError ? 1 : 0;
        statement.bindLong(29, _tmp_1);
        statement.bindLong(30, entity.resumePolicy);
        final int _tmp_2 = entity.attemptDeduplication ? 1 : 0;
        statement.bindLong(31, _tmp_2);
        if (entity.responseBody == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.responseBody);
        }
        statement.bindLong(33, entity.maxRetries);
        statement.bindDouble(34, entity.retryBackoffFactor);
        statement.bindLong(35, entity.retryBaseTimeoutMsec);
        if (entity.responseHeaders == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.responseHeaders);
        }
        statement.bindText(37, entity.currentIpAddress);
        final int _tmp_3 = entity.useServerRetryBackoff ? 1 : 0;
        statement.bindLong(38, _tmp_3);
        // The WHERE key is the same sessionId bound at position 1, so an update never moves a row
        // to another key; an entity with no matching row changes nothing.
        statement.bindLong(39, entity.sessionId);
      }
    };
  }

  /**
   * Reverses __TaskType_enumToString for values read from task_type. Matching is exact and
   * case-sensitive, so "streaming" or any text not written by the enum helper throws
   * IllegalArgumentException and makes the whole query fail.
   */
  private static TaskType __TaskType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "STREAMING": return TaskType.STREAMING;
      case "TIME_SENSITIVE": return TaskType.TIME_SENSITIVE;
      case "DEFAULT": return TaskType.DEFAULT;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Inserts all given uploads through one adapter call inside a single write transaction and
   * returns their row ids in argument order; an empty argument list gives an empty list.
   */
  @Override
  public List<Long> insert(final Upload... uploads) {
    // Arguments are isReadOnly false and inTransaction true, so the insert, delete and update
    // methods all run in a write transaction on the calling thread.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfUpload.insertAndReturnIdsList(_connection, uploads);
    });
  }

  /**
   * Returns the number of rows removed, summed over all passed uploads; with no arguments it
   * returns 0.
   */
  @Override
  public int delete(final Upload... uploads) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      int _total = 0;
      _total += __deleteAdapterOfUpload.handleMultiple(_connection, uploads);
      return _total;
    });
  }

  /**
   * Returns the total number of rows changed; uploads are matched only by sessionId, so one whose
   * row was deleted adds 0 and is not inserted.
   */
  @Override
  public int update(final List<Upload> uploads) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      int _result = 0;
      _result += __updateAdapterOfUpload.handleMultiple(_connection, uploads);
      return _result;
    });
  }

  /**
   * Reads every row with a read-only connection and no transaction, building a fresh Upload for
   * each one.
   */
  @Override
  public List<Upload> getAll() {
    // No ORDER BY, so row order is whatever SQLite returns; `upload` and `Upload` name the same
    // table because SQLite table names ignore case.
    final String _sql = "SELECT * FROM upload";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once before the row loop; getColumnIndexOrThrow
        // throws if the table lacks a column, so a schema missing any of these names fails the
        // query before any row is read.
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
        final int _columnIndexOfOwnerPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "owner_package_name");
        final int _columnIndexOfOwnerUID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "owner_uid");
        final int _columnIndexOfCreationTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creation_time");
        final int _columnIndexOfCommitTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commit_time");
        final int _columnIndexOfRecentStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recent_start_time");
        final int _columnIndexOfRecentUploadStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recent_upload_start_time");
        final int _columnIndexOfCompleteTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "complete_time");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mode");
        final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _columnIndexOfHeaders = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "headers");
        final int _columnIndexOfTransportDataCallbackServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transport_data_callback_service_name");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "task_type");
        final int _columnIndexOfTimeoutMsec = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeout_msec");
        final int _columnIndexOfBytesUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_uploaded");
        final int _columnIndexOfCumulativeBytesUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cumulative_bytes_uploaded");
        final int _columnIndexOfDataLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data_length");
        final int _columnIndexOfFormDataPartName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "form_data_part_name");
        final int _columnIndexOfFormDataPartFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "form_data_part_file_name");
        final int _columnIndexOfAttemptedRetries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attempted_retries");
        final int _columnIndexOfRetryDelay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_delay");
        final int _columnIndexOfTimeSpentUploading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_spent_uploading");
        final int _columnIndexOfLastErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_error_msg");
        final int _columnIndexOfRetryJobId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_job_id");
        final int _columnIndexOfRetryOnServerError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retryOnServerError");
        final int _columnIndexOfResumePolicy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resumePolicy");
        final int _columnIndexOfAttemptDedupe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptDeduplication");
        final int _columnIndexOfRespBody = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "response_body");
        final int _columnIndexOfMaxRetries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "max_retries");
        final int _columnIndexOfRetryBackoffFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_backoff_factor");
        final int _columnIndexOfRetryBaseTimeoutMsec = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_base_timeout_msec");
        final int _columnIndexOfResponseHeaders = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "response_headers");
        final int _columnIndexOfCurrentIpAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current_ip_address");
        final int _columnIndexOfUseServerRetryBackoff = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "use_server_retry_backoff");
        final List<Upload> _result = new ArrayList<Upload>();
        // Each step advances one row and returns false after the last; an empty table returns an
        // empty list.
        while (_stmt.step()) {
          final long _tmpSessionId;
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId);
          final String _tmpOwnerPackageName;
          _tmpOwnerPackageName = _stmt.getText(_columnIndexOfOwnerPackageName);
          final int _tmpOwnerUID;
          // Integer columns are read as long and narrowed with a cast, so any stored value outside
          // int range would wrap rather than fail.
          _tmpOwnerUID = (int) (_stmt.getLong(_columnIndexOfOwnerUID));
          final long _tmpCreationTime;
          _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime);
          final long _tmpCommitTime;
          _tmpCommitTime = _stmt.getLong(_columnIndexOfCommitTime);
          final long _tmpRecentStartTime;
          _tmpRecentStartTime = _stmt.getLong(_columnIndexOfRecentStartTime);
          final long _tmpRecentUploadStartTime;
          _tmpRecentUploadStartTime = _stmt.getLong(_columnIndexOfRecentUploadStartTime);
          final long _tmpCompleteTime;
          _tmpCompleteTime = _stmt.getLong(_columnIndexOfCompleteTime);
          final String _tmpUrl;
          _tmpUrl = _stmt.getText(_columnIndexOfUrl);
          final int _tmpMode;
          _tmpMode = (int) (_stmt.getLong(_columnIndexOfMode));
          final int _tmpMethod;
          _tmpMethod = (int) (_stmt.getLong(_columnIndexOfMethod));
          final String _tmpFilePath;
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          final Map<String, String> _tmpHeaders;
          final String _tmp;
          // Headers are decoded in three steps: a NULL column gives null, text goes through
          // headerMapFromString, and a null at either stage throws IllegalStateException, which
          // aborts the whole read and returns no partial list.
          if (_stmt.isNull(_columnIndexOfHeaders)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfHeaders);
          }
          final Map<String, String> _tmp_1;
          if (_tmp == null) {
            _tmp_1 = null;
          } else {
            _tmp_1 = __converters.headerMapFromString(_tmp);
          }
          if (_tmp_1 == null) {
            throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.lang.String>', but it was NULL.");
          } else {
            _tmpHeaders = _tmp_1;
          }
          final String _tmpTransportDataCallbackServiceName;
          _tmpTransportDataCallbackServiceName = _stmt.getText(_columnIndexOfTransportDataCallbackServiceName);
          final TaskStatus _tmpStatus;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfStatus));
          // The stored integer is turned back into a TaskStatus by the converter that produced it
          // during binding.
          _tmpStatus = __converters.toTaskStatus(_tmp_2);
          final int _tmpCode;
          _tmpCode = (int) (_stmt.getLong(_columnIndexOfCode));
          final TaskType _tmpTaskType;
          // A task_type value not written by __TaskType_enumToString throws here and ends the
          // query.
          _tmpTaskType = __TaskType_stringToEnum(_stmt.getText(_columnIndexOfTaskType));
          final long _tmpTimeoutMsec;
          _tmpTimeoutMsec = _stmt.getLong(_columnIndexOfTimeoutMsec);
          final long _tmpBytesUploaded;
          _tmpBytesUploaded = _stmt.getLong(_columnIndexOfBytesUploaded);
          final long _tmpCumulativeBytesUploaded;
          _tmpCumulativeBytesUploaded = _stmt.getLong(_columnIndexOfCumulativeBytesUploaded);
          final long _tmpDataLength;
          _tmpDataLength = _stmt.getLong(_columnIndexOfDataLength);
          final String _tmpFormDataPartName;
          // The form-data names, response body and response headers keep SQL NULL as Java null;
          // these are the same fields that bind writes with bindNull.
          if (_stmt.isNull(_columnIndexOfFormDataPartName)) {
            _tmpFormDataPartName = null;
          } else {
            _tmpFormDataPartName = _stmt.getText(_columnIndexOfFormDataPartName);
          }
          final String _tmpFormDataPartFileName;
          if (_stmt.isNull(_columnIndexOfFormDataPartFileName)) {
            _tmpFormDataPartFileName = null;
          } else {
            _tmpFormDataPartFileName = _stmt.getText(_columnIndexOfFormDataPartFileName);
          }
          final int _tmpAttemptedRetries;
          _tmpAttemptedRetries = (int) (_stmt.getLong(_columnIndexOfAttemptedRetries));
          final long _tmpRetryDelay;
          _tmpRetryDelay = _stmt.getLong(_columnIndexOfRetryDelay);
          final long _tmpTimeSpentUploading;
          _tmpTimeSpentUploading = _stmt.getLong(_columnIndexOfTimeSpentUploading);
          final String _tmpLastErrorMsg;
          _tmpLastErrorMsg = _stmt.getText(_columnIndexOfLastErrorMsg);
          final int _tmpRetryJobId;
          _tmpRetryJobId = (int) (_stmt.getLong(_columnIndexOfRetryJobId));
          final boolean _tmpRetryOnServerError;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfRetryOnServerError));
          // Nonzero means true: a stored 1 and a stored 2 both give true, and only 0 gives false.
          _tmpRetryOnServerError = _tmp_3 != 0;
          final int _tmpResumePolicy;
          _tmpResumePolicy = (int) (_stmt.getLong(_columnIndexOfResumePolicy));
          final boolean _tmpAttemptDedupe;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfAttemptDedupe));
          _tmpAttemptDedupe = _tmp_4 != 0;
          final String _tmpRespBody;
          if (_stmt.isNull(_columnIndexOfRespBody)) {
            _tmpRespBody = null;
          } else {
            _tmpRespBody = _stmt.getText(_columnIndexOfRespBody);
          }
          final int _tmpMaxRetries;
          _tmpMaxRetries = (int) (_stmt.getLong(_columnIndexOfMaxRetries));
          final float _tmpRetryBackoffFactor;
          // Read as double and narrowed to float, matching the widening done in bind.
          _tmpRetryBackoffFactor = (float) (_stmt.getDouble(_columnIndexOfRetryBackoffFactor));
          final long _tmpRetryBaseTimeoutMsec;
          _tmpRetryBaseTimeoutMsec = _stmt.getLong(_columnIndexOfRetryBaseTimeoutMsec);
          final String _tmpResponseHeaders;
          if (_stmt.isNull(_columnIndexOfResponseHeaders)) {
            _tmpResponseHeaders = null;
          } else {
            _tmpResponseHeaders = _stmt.getText(_columnIndexOfResponseHeaders);
          }
          final String _tmpCurrentIpAddress;
          _tmpCurrentIpAddress = _stmt.getText(_columnIndexOfCurrentIpAddress);
          final boolean _tmpUseServerRetryBackoff;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfUseServerRetryBackoff));
          _tmpUseServerRetryBackoff = _tmp_5 != 0;
          // Arguments are passed by position to the Upload constructor and must follow its
          // parameter order; two adjacent long or String values placed in swapped order would
          // compile and silently mix fields.
          _result.add(new Upload(_tmpSessionId, _tmpOwnerPackageName, _tmpOwnerUID, _tmpCreationTime, _tmpCommitTime, _tmpRecentStartTime, _tmpRecentUploadStartTime, _tmpCompleteTime, _tmpUrl, _tmpMode, _tmpMethod, _tmpFilePath, _tmpHeaders, _tmpTransportDataCallbackServiceName, _tmpStatus, _tmpCode, _tmpTaskType, _tmpTimeoutMsec, _tmpBytesUploaded, _tmpCumulativeBytesUploaded, _tmpDataLength, _tmpFormDataPartName, _tmpFormDataPartFileName, _tmpAttemptedRetries, _tmpRetryDelay, _tmpTimeSpentUploading, _tmpLastErrorMsg, _tmpRetryJobId, _tmpRetryOnServerError, _tmpResumePolicy, _tmpAttemptDedupe, _tmpRespBody, _tmpMaxRetries, _tmpRetryBackoffFactor, _tmpRetryBaseTimeoutMsec, _tmpResponseHeaders, _tmpCurrentIpAddress, _tmpUseServerRetryBackoff));
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a row fails to convert and the
        // exception leaves the loop.
        _stmt.close();
      }
    });
  }

  /**
   * Returns the rows whose status matches any of the given statuses, using the same row mapping as
   * getAll.
   */
  @Override
  public List<Upload> getAllWithStatus(final List<? extends TaskStatus> statuses) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM upload WHERE status IN (");
    final int _inputSize = statuses.size();
    // Adds one placeholder per status before the statement is prepared; for three statuses the SQL
    // ends in `IN (?,?,?)`, and an empty list gives `IN ()`, which SQLite accepts and which
    // matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions start at 1 and follow the iteration order of statuses; a repeated status only
        // repeats a value in the IN list and does not duplicate rows.
        int _argIndex = 1;
        for (TaskStatus _item : statuses) {
          // Each TaskStatus is bound as the same integer that bind stores, so the comparison
          // happens on the stored integer form.
          _stmt.bindLong(_argIndex, __converters.fromTaskStatus(_item));
          _argIndex++;
        }
        final int _columnIndexOfSessionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionId");
        final int _columnIndexOfOwnerPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "owner_package_name");
        final int _columnIndexOfOwnerUID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "owner_uid");
        final int _columnIndexOfCreationTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creation_time");
        final int _columnIndexOfCommitTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commit_time");
        final int _columnIndexOfRecentStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recent_start_time");
        final int _columnIndexOfRecentUploadStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recent_upload_start_time");
        final int _columnIndexOfCompleteTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "complete_time");
        final int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
        final int _columnIndexOfMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mode");
        final int _columnIndexOfMethod = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "method");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _columnIndexOfHeaders = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "headers");
        final int _columnIndexOfTransportDataCallbackServiceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transport_data_callback_service_name");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "code");
        final int _columnIndexOfTaskType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "task_type");
        final int _columnIndexOfTimeoutMsec = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeout_msec");
        final int _columnIndexOfBytesUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_uploaded");
        final int _columnIndexOfCumulativeBytesUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cumulative_bytes_uploaded");
        final int _columnIndexOfDataLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data_length");
        final int _columnIndexOfFormDataPartName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "form_data_part_name");
        final int _columnIndexOfFormDataPartFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "form_data_part_file_name");
        final int _columnIndexOfAttemptedRetries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attempted_retries");
        final int _columnIndexOfRetryDelay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_delay");
        final int _columnIndexOfTimeSpentUploading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time_spent_uploading");
        final int _columnIndexOfLastErrorMsg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_error_msg");
        final int _columnIndexOfRetryJobId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_job_id");
        final int _columnIndexOfRetryOnServerError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retryOnServerError");
        final int _columnIndexOfResumePolicy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resumePolicy");
        final int _columnIndexOfAttemptDedupe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptDeduplication");
        final int _columnIndexOfRespBody = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "response_body");
        final int _columnIndexOfMaxRetries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "max_retries");
        final int _columnIndexOfRetryBackoffFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_backoff_factor");
        final int _columnIndexOfRetryBaseTimeoutMsec = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retry_base_timeout_msec");
        final int _columnIndexOfResponseHeaders = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "response_headers");
        final int _columnIndexOfCurrentIpAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current_ip_address");
        final int _columnIndexOfUseServerRetryBackoff = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "use_server_retry_backoff");
        // Builds the result in row order; a row that fails to convert throws and discards the rows
        // already mapped.
        final List<Upload> _result = new ArrayList<Upload>();
        while (_stmt.step()) {
          final Upload _item_1;
          final long _tmpSessionId;
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId);
          final String _tmpOwnerPackageName;
          _tmpOwnerPackageName = _stmt.getText(_columnIndexOfOwnerPackageName);
          final int _tmpOwnerUID;
          _tmpOwnerUID = (int) (_stmt.getLong(_columnIndexOfOwnerUID));
          final long _tmpCreationTime;
          _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime);
          final long _tmpCommitTime;
          _tmpCommitTime = _stmt.getLong(_columnIndexOfCommitTime);
          final long _tmpRecentStartTime;
          _tmpRecentStartTime = _stmt.getLong(_columnIndexOfRecentStartTime);
          final long _tmpRecentUploadStartTime;
          _tmpRecentUploadStartTime = _stmt.getLong(_columnIndexOfRecentUploadStartTime);
          final long _tmpCompleteTime;
          _tmpCompleteTime = _stmt.getLong(_columnIndexOfCompleteTime);
          final String _tmpUrl;
          _tmpUrl = _stmt.getText(_columnIndexOfUrl);
          final int _tmpMode;
          _tmpMode = (int) (_stmt.getLong(_columnIndexOfMode));
          final int _tmpMethod;
          _tmpMethod = (int) (_stmt.getLong(_columnIndexOfMethod));
          final String _tmpFilePath;
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          final Map<String, String> _tmpHeaders;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfHeaders)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfHeaders);
          }
          final Map<String, String> _tmp_1;
          if (_tmp == null) {
            _tmp_1 = null;
          } else {
            _tmp_1 = __converters.headerMapFromString(_tmp);
          }
          if (_tmp_1 == null) {
            throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.lang.String>', but it was NULL.");
          } else {
            _tmpHeaders = _tmp_1;
          }
          final String _tmpTransportDataCallbackServiceName;
          _tmpTransportDataCallbackServiceName = _stmt.getText(_columnIndexOfTransportDataCallbackServiceName);
          final TaskStatus _tmpStatus;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfStatus));
          _tmpStatus = __converters.toTaskStatus(_tmp_2);
          final int _tmpCode;
          _tmpCode = (int) (_stmt.getLong(_columnIndexOfCode));
          final TaskType _tmpTaskType;
          _tmpTaskType = __TaskType_stringToEnum(_stmt.getText(_columnIndexOfTaskType));
          final long _tmpTimeoutMsec;
          _tmpTimeoutMsec = _stmt.getLong(_columnIndexOfTimeoutMsec);
          final long _tmpBytesUploaded;
          _tmpBytesUploaded = _stmt.getLong(_columnIndexOfBytesUploaded);
          final long _tmpCumulativeBytesUploaded;
          _tmpCumulativeBytesUploaded = _stmt.getLong(_columnIndexOfCumulativeBytesUploaded);
          final long _tmpDataLength;
          _tmpDataLength = _stmt.getLong(_columnIndexOfDataLength);
          final String _tmpFormDataPartName;
          if (_stmt.isNull(_columnIndexOfFormDataPartName)) {
            _tmpFormDataPartName = null;
          } else {
            _tmpFormDataPartName = _stmt.getText(_columnIndexOfFormDataPartName);
          }
          final String _tmpFormDataPartFileName;
          if (_stmt.isNull(_columnIndexOfFormDataPartFileName)) {
            _tmpFormDataPartFileName = null;
          } else {
            _tmpFormDataPartFileName = _stmt.getText(_columnIndexOfFormDataPartFileName);
          }
          final int _tmpAttemptedRetries;
          _tmpAttemptedRetries = (int) (_stmt.getLong(_columnIndexOfAttemptedRetries));
          final long _tmpRetryDelay;
          _tmpRetryDelay = _stmt.getLong(_columnIndexOfRetryDelay);
          final long _tmpTimeSpentUploading;
          _tmpTimeSpentUploading = _stmt.getLong(_columnIndexOfTimeSpentUploading);
          final String _tmpLastErrorMsg;
          _tmpLastErrorMsg = _stmt.getText(_columnIndexOfLastErrorMsg);
          final int _tmpRetryJobId;
          _tmpRetryJobId = (int) (_stmt.getLong(_columnIndexOfRetryJobId));
          final boolean _tmpRetryOnServerError;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfRetryOnServerError));
          _tmpRetryOnServerError = _tmp_3 != 0;
          final int _tmpResumePolicy;
          _tmpResumePolicy = (int) (_stmt.getLong(_columnIndexOfResumePolicy));
          final boolean _tmpAttemptDedupe;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfAttemptDedupe));
          _tmpAttemptDedupe = _tmp_4 != 0;
          final String _tmpRespBody;
          if (_stmt.isNull(_columnIndexOfRespBody)) {
            _tmpRespBody = null;
          } else {
            _tmpRespBody = _stmt.getText(_columnIndexOfRespBody);
          }
          final int _tmpMaxRetries;
          _tmpMaxRetries = (int) (_stmt.getLong(_columnIndexOfMaxRetries));
          final float _tmpRetryBackoffFactor;
          _tmpRetryBackoffFactor = (float) (_stmt.getDouble(_columnIndexOfRetryBackoffFactor));
          final long _tmpRetryBaseTimeoutMsec;
          _tmpRetryBaseTimeoutMsec = _stmt.getLong(_columnIndexOfRetryBaseTimeoutMsec);
          final String _tmpResponseHeaders;
          if (_stmt.isNull(_columnIndexOfResponseHeaders)) {
            _tmpResponseHeaders = null;
          } else {
            _tmpResponseHeaders = _stmt.getText(_columnIndexOfResponseHeaders);
          }
          final String _tmpCurrentIpAddress;
          _tmpCurrentIpAddress = _stmt.getText(_columnIndexOfCurrentIpAddress);
          final boolean _tmpUseServerRetryBackoff;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfUseServerRetryBackoff));
          _tmpUseServerRetryBackoff = _tmp_5 != 0;
          // Same positional constructor call as in getAll; both must change together when Upload
          // gains or loses a field.
          _item_1 = new Upload(_tmpSessionId,_tmpOwnerPackageName,_tmpOwnerUID,_tmpCreationTime,_tmpCommitTime,_tmpRecentStartTime,_tmpRecentUploadStartTime,_tmpCompleteTime,_tmpUrl,_tmpMode,_tmpMethod,_tmpFilePath,_tmpHeaders,_tmpTransportDataCallbackServiceName,_tmpStatus,_tmpCode,_tmpTaskType,_tmpTimeoutMsec,_tmpBytesUploaded,_tmpCumulativeBytesUploaded,_tmpDataLength,_tmpFormDataPartName,_tmpFormDataPartFileName,_tmpAttemptedRetries,_tmpRetryDelay,_tmpTimeSpentUploading,_tmpLastErrorMsg,_tmpRetryJobId,_tmpRetryOnServerError,_tmpResumePolicy,_tmpAttemptDedupe,_tmpRespBody,_tmpMaxRetries,_tmpRetryBackoffFactor,_tmpRetryBaseTimeoutMsec,_tmpResponseHeaders,_tmpCurrentIpAddress,_tmpUseServerRetryBackoff);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Sets the status of one row; it reports nothing, so a sessionId with no row goes unnoticed.
   */
  @Override
  public void update(final long sessionId, final TaskStatus status) {
    final String _sql = "UPDATE upload SET status=? WHERE sessionId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Status goes to parameter 1 and sessionId to parameter 2, matching the order of the two
        // question marks in the SQL.
        _stmt.bindLong(_argIndex, __converters.fromTaskStatus(status));
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        // A single step runs the UPDATE, which produces no result rows.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Sets one status on every row whose sessionId is in ids, in one statement inside a write
   * transaction.
   */
  @Override
  public void update(final List<Long> ids, final TaskStatus status) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE upload SET status=");
    // The status placeholder comes first, so the ids occupy parameters 2 onward.
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE sessionId IN (");
    final int _inputSize = ids.size();
    // One placeholder per id; for ids [7, 9] the SQL becomes `UPDATE upload SET status=? WHERE
    // sessionId IN (?,?)`, with the status at 1, 7 at 2 and 9 at 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, __converters.fromTaskStatus(status));
        _argIndex = 2;
        // Each element is unboxed from Long to long, so a null element throws NullPointerException
        // before the statement runs.
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // Ids with no matching row are skipped; duplicate ids update the same row once.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Writes both byte counters in one statement, so a reader never sees one counter updated without
   * the other.
   */
  @Override
  public void updateBytesUploaded(final long sessionId, final long bytesUploaded,
      final long cumulativeBytesUploaded) {
    final String _sql = "UPDATE upload SET bytes_uploaded=?, cumulative_bytes_uploaded=? WHERE sessionId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Positions follow the SQL: bytes_uploaded at 1, cumulative_bytes_uploaded at 2, sessionId
        // at 3.
        _stmt.bindLong(_argIndex, bytesUploaded);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, cumulativeBytesUploaded);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, sessionId);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Replaces the stored time_spent_uploading with the given value instead of adding to it; a
   * sessionId with no row changes nothing.
   */
  @Override
  public void updateTimeSpentUploading(final long sessionId, final long timeSpentUploading) {
    final String _sql = "UPDATE upload SET time_spent_uploading=? WHERE sessionId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The time goes to parameter 1 and sessionId to parameter 2, matching the SQL.
        _stmt.bindLong(_argIndex, timeSpentUploading);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Turns a TaskType into the exact text stored in task_type, used by both the insert and update
   * adapters. Any new TaskType constant needs a case here and in __TaskType_stringToEnum;
   * otherwise writing that value throws from the default branch and stops the insert or update.
   */
  static String __TaskType_enumToString(@NonNull final TaskType _value) {
    switch (_value) {
      case STREAMING: return "STREAMING";
      case TIME_SENSITIVE: return "TIME_SENSITIVE";
      case DEFAULT: return "DEFAULT";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }
}
