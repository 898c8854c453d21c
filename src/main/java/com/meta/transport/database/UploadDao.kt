/*
 * The upload table is read here by status and written through batch insert, update and delete,
 * plus single-column status and progress writes keyed by sessionId.
 */
package com.meta.transport.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.meta.transport.upload.TaskStatus

@Dao
interface UploadDao {
    @Query("SELECT * FROM upload")
    fun getAll(): List<Upload>

    /**
     * Room binds one parameter per list element, so an empty list matches no rows.
     */
    @Query("SELECT * FROM upload WHERE status IN (:statusList)")
    fun getAllWithStatus(statusList: List<TaskStatus>): List<Upload>

    /**
     * Returns row ids in argument order, and a duplicate sessionId aborts the insert.
     */
    @Insert
    fun insert(vararg uploads: Upload): List<Long>

    @Update
    fun update(uploads: List<Upload>): Int

    @Query("UPDATE upload SET status=:newStatus WHERE sessionId = :idToUpdate")
    fun update(idToUpdate: Long, newStatus: TaskStatus)

    @Query("UPDATE upload SET status=:newStatus WHERE sessionId IN (:sessionIds)")
    fun update(sessionIds: List<Long>, newStatus: TaskStatus)

    /**
     * Targeted writes change only these columns, so a stale Upload copy cannot overwrite them.
     */
    @Query("UPDATE upload SET bytes_uploaded=:newBytesUploaded, cumulative_bytes_uploaded=:newCumulativeBytesUploaded WHERE sessionId = :idToUpdate")
    fun updateBytesUploaded(idToUpdate: Long, newBytesUploaded: Long, newCumulativeBytesUploaded: Long)

    @Query("UPDATE upload SET time_spent_uploading=:timeSpentUploading WHERE sessionId = :idToUpdate")
    fun updateTimeSpentUploading(idToUpdate: Long, timeSpentUploading: Long)

    @Delete
    fun delete(vararg uploads: Upload): Int
}
