package com.meta.transport.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log

import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus

import horizonos.app.transport.TransportManager

/**
 * RetryJobService implements retry logic used by Transport Manager: the scheduled job commits the
 * session with the stored session id again.
 */
class RetryJobService : JobService() {
  /**
   * Every path returns false: the commit is issued synchronously, so the job is finished and never
   * held open or rescheduled by this method.
   */
  override fun onStartJob(params: JobParameters): Boolean {
    Log.d(TAG, "attempting retry")
    // -1 is the sentinel for a missing extra; scheduleRetry stores whatever id it is given, so a
    // session id of -1 would also be rejected here.
    val sessionId: Long = params.extras.getLong(EXTRA_SESSION_ID, -1L)
    if (sessionId == -1L) {
      Log.e(TAG, "Invalid or missing session id, when attempting retry")
      TransportManagerStatus.Builder().setErrorMessage("Invalid or missing session id, when attempting retry").report()
      TransportEventLedger.saveRecordToLedgerAsync(TransportEventRecord.Builder().transportEventRecordType(TransportEventRecordType.ERROR).sessionId(sessionId).metadata(mapOf("msg" to "Invalid or missing session id, when attempting retry")).build(), this)
      return false
    }

    val transportManager = getSystemService(TransportManager::class.java)
    if (transportManager == null) {
      Log.e(
          TAG, "Failed to find TransportManager service when attempting retry")
      TransportManagerStatus.Builder().setErrorMessage("Failed to find TransportManager service when attempting retry").report()
      TransportEventLedger.saveRecordToLedgerAsync(TransportEventRecord.Builder().transportEventRecordType(TransportEventRecordType.ERROR).sessionId(sessionId).metadata(mapOf("msg" to "Failed to find TransportManager service when attempting retry")).build(), this)
      return false
    }

    val session = transportManager.getSession(sessionId)
    if (session == null) {
      Log.e(TAG, "Failed to find transport session when attempting retry")
      TransportManagerStatus.Builder().setErrorMessage("Failed to find transport session when attempting retry").setSessionId(sessionId).report()
      TransportEventLedger.saveRecordToLedgerAsync(TransportEventRecord.Builder().transportEventRecordType(TransportEventRecordType.ERROR).sessionId(sessionId).metadata(mapOf("msg" to "Failed to find transport session when attempting retry")).build(), this)
      return false
    }

    // A retry is only a fresh commit of the existing session. Any further retry has to be
    // scheduled again through scheduleRetry.
    session.commit()
    return false
  }

  override fun onStopJob(params: JobParameters): Boolean {
    // return false so system will not reschedule the job
    return false
  }

  companion object {
    private const val TAG = "RetryJobService"
    private const val EXTRA_SESSION_ID = "com.meta.transport.EXTRA_SESSION_ID"
    /**
     * Never handed out as a real job id; createJobID skips it and cancelRetry treats it as nothing
     * to cancel.
     */
    private const val JOB_ID_UNSPECIFIED = -1

    /**
     * Schedules a job for the given [sessionId] with [retryDelay] and returns job id. The
     * scheduled job is the commit for that [sessionId].
     */
    fun scheduleRetry(context: Context, sessionId: Long, retryDelay: Long): Int {
      val extras = PersistableBundle()
      // The session to retry
      extras.putLong(EXTRA_SESSION_ID, sessionId)

      val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
      // Note: this function can be called multiple times for the same sessionId
      // in order to avoid reusing same jobId, getPendingJob required here
      val jobId = createJobID(context, sessionId)
      // The job waits at least retryDelay milliseconds and also needs some network connection
      // before it runs.
      val jobInfo =
          JobInfo.Builder(
                  jobId, ComponentName(context, RetryJobService::class.java))
              .setMinimumLatency(retryDelay)
              .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
              .setExtras(extras)
              .build()
      // The return value of schedule is not checked, so the id is returned and the retry is logged
      // even when scheduling fails.
      jobScheduler.schedule(jobInfo)
      Log.d(TAG, "scheduled retry session $sessionId with jobId $jobId")
      TransportEventLedger.saveRecordToLedgerAsync(TransportEventRecord.Builder().transportEventRecordType(TransportEventRecordType.SESSION_SCHEDULED_RETRY).sessionId(sessionId).metadata(mapOf("retryDelayMsec" to retryDelay.toString())).build(), context)
      return jobId
    }

    /**
     * Cancels job with given [jobId]. If invalid jobId ([JOB_ID_UNSPECIFIED]) is given, returns
     * without taking any action.
     */
    fun cancelRetry(context: Context, jobId: Int) {
      if (jobId == JOB_ID_UNSPECIFIED) {
        return
      }
      val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
      jobScheduler.cancel(jobId)
    }

    private fun createJobID(context: Context, sessionId: Long): Int {
      // Only the low 32 bits of the session id are kept, so different sessions can start from the
      // same job id; the loop below moves past any that are taken.
      var jobId = sessionId.toInt()
      val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

      // Moves upward to the first id with no pending job that is not -1. Example: if session 5
      // already has job 5 pending, the next retry gets job 6. Ids used by finished jobs can be
      // reused.
      while (jobScheduler.getPendingJob(jobId) != null || jobId == JOB_ID_UNSPECIFIED) {
        jobId++
      }
      return jobId
    }
  }
}
