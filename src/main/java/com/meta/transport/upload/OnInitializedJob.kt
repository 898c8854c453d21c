/*
 * Clears pendingAction, which onServiceBound set, so that checkAndSignalIdleIfReady may signal
 * idle again. It then records this in the ledger, starts whatever tasks the budget allows, and
 * checks for idle.
 */
package com.meta.transport.upload

import com.facebook.debug.log.BLog
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger

internal class OnInitializedJob(private val manager: UploadManager) {
  fun invoke() {
    BLog.d(manager.TAG, "onInitialized()")
    manager.pendingAction.set(false)
    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder()
            .transportEventRecordType(TransportEventRecordType.NO_PENDING_ACTION)
            .build(),
        manager.context)
    manager.executeNextTaskIfAny()
    manager.checkAndSignalIdleIfReady()
  }
}
