/*
 * Answers an on-demand dump request by first scanning the arguments for help and session-ID
 * options, then writing a report to the supplied writer: the transport configuration, the upload
 * queue grouped by task status, recent event ledger entries and, when a session ID is held, that
 * session's entries. Help, an unknown option or a missing ID value prints usage and returns before
 * any report is written. The parsed ID is kept in a field shared between argument parsing and the
 * report.
 */
package com.meta.transport.service

import android.os.ParcelFileDescriptor
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.database.TransportDatabaseUtil
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.upload.TaskStatus
import dorvonex.os.ondemanddump.AsyncOnDemandDumpService
import java.io.PrintWriter

class TransportManagerDumpsysService : AsyncOnDemandDumpService() {
    /**
     * Set only by the -id/--sessionId option and not cleared at the start of a dump, so a value
     * from an earlier dump on the same instance still selects session logs later.
     */
    private var sessionId: Long? = null

    override fun onDemandDumpAsync(
        pfd: ParcelFileDescriptor,
        writer: PrintWriter,
        args: Array<out String>?
    ) {
        // Null and empty argument arrays both skip parsing and go straight to the full report.
        if (!args.isNullOrEmpty()) {
            // Format the arguments for output
            var argsString = ""
            // Each argument gets a leading space, so ["-id", "7"] prints as "Arguments:  -id 7"
            // with two spaces after the colon.
            for (arg in args) {
                argsString += " $arg"
            }
            writer.println("Arguments: $argsString")

            // An index-based loop is used because an option with a value must consume two entries.
            var i = 0
            while (i < args.size) {
                val opt = args[i]
                when (opt) {
                    "-h", "--help" -> {
                        showUsage(writer)
                        // Help ends the dump, so later options are ignored and no report is
                        // written.
                        return
                    }
                    "-id", "--sessionId" -> {
                        if (i + 1 < args.size) {
                            // A non-numeric value such as "abc" leaves sessionId null; the error
                            // is printed but parsing and the report continue without session logs.
                            sessionId = args[i + 1].toLongOrNull()
                            if (sessionId == null) {
                                writer.println("Error: Invalid session ID '${args[i + 1]}'. Must be a valid number.")
                            }
                            i++ // skip the next arg because it's the session ID
                        } else {
                            // An -id given as the last argument has no value, so usage is printed
                            // and no report follows.
                            writer.println("Error: $opt requires a session ID argument.")
                            showUsage(writer)
                            return
                        }
                    }
                    else -> {
                        // Unknown option
                        writer.println("Warning: Unknown argument '$opt'.")
                        // Any unrecognised argument, including a stray number, stops the whole
                        // report.
                        showUsage(writer)
                        return
                    }
                }
                i++
            }
        }

        TransportManagerConfig.printConfiguration(writer)
        reportUploadQueueStatus(writer)
        writer.println("\nRecent Event Ledger Logs:")
        TransportEventLedger.writeRecentEventsToWriter(writer, applicationContext)
        writer.println("\n")

        // Copied to a local so the null check and the use see one value of the mutable field.
        val currentSessionId = sessionId
        if (currentSessionId != null) {
            writer.println("\nRecent Event Ledger Logs for Session $currentSessionId:")
            TransportEventLedger.writeRecentSessionEventsToWriter(writer, applicationContext, currentSessionId)
            writer.println("\n")
        }
    }

    /**
     * Runs five status queries through the upload DAO and prints each group's count followed by
     * one line per task's session ID. UPLOADING and PAUSED are grouped as active, QUEUED with
     * WAITING_FOR_RETRY as pending, and CREATED tasks appear in no group.
     */
    private fun reportUploadQueueStatus(writer: PrintWriter) {
        val uploadDao = TransportDatabaseUtil.getDb(applicationContext).uploadDao()
        val allNotCompleted =
            uploadDao.getAllWithStatus(listOf(TaskStatus.UPLOADING, TaskStatus.PAUSED))
        val allFailed = uploadDao.getAllWithStatus(listOf(TaskStatus.FAILED))
        val allSuccess = uploadDao.getAllWithStatus(listOf(TaskStatus.SUCCESS))
        val allCancelled = uploadDao.getAllWithStatus(listOf(TaskStatus.CANCELED))
        val pendingUploads =
            uploadDao.getAllWithStatus(listOf(TaskStatus.QUEUED, TaskStatus.WAITING_FOR_RETRY))

        writer.println("\nUpload Queue Status:")
        writer.println("  Number of Active Tasks: ${allNotCompleted.size}")
        allNotCompleted.forEach { task -> writer.println("    ${task.sessionId} (active)") }
        writer.println("\n  Number of Failed Tasks: ${allFailed.size}")
        allFailed.forEach { task -> writer.println("    ${task.sessionId} (failed)") }
        writer.println("\n  Number of Completed Tasks: ${allSuccess.size}")
        allSuccess.forEach { task -> writer.println("    ${task.sessionId} (completed)") }
        writer.println("\n  Number of Cancelled Tasks: ${allCancelled.size}")
        allCancelled.forEach { task -> writer.println("    ${task.sessionId} (cancelled)") }
        writer.println("\n  Number of Pending Tasks: ${pendingUploads.size}")
        pendingUploads.forEach { task -> writer.println("    ${task.sessionId} (pending)") }
    }
    
    /**
     * Printed for help, a missing ID value or an unknown option, and each of those paths returns
     * right after it.
     */
    private fun showUsage(writer: PrintWriter) {
        writer.println("\nUsage:")
        writer.println("  dumpsys TransportManagerDumpsysService [options]")
        writer.println("")
        writer.println("Options:")
        writer.println("  -h, --help                Show this help message")
        writer.println("  -id <id>, --sessionId <id>  Filter events for the specified session ID")
        writer.println("")
        writer.println("Examples:")
        writer.println("  dumpsys TransportManagerDumpsysService -id 123")
        writer.println("  dumpsys TransportManagerDumpsysService --sessionId 456")
        writer.println("  dumpsys TransportManagerDumpsysService --help")
        writer.println("")
    }
}
