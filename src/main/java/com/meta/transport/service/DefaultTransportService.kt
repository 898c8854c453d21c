package com.meta.transport.service

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.ParcelFileDescriptor

import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.database.TransportDatabaseUtil
import com.meta.transport.upload.UploadManager

import horizonos.service.transport.TransportService
import horizonos.service.transport.TransportServiceCallback
import horizonos.service.transport.TransportSessionParams

import kotlinx.coroutines.Dispatchers

/**
 * Default implementation for TransportService. The work is delegated to [UploadManager].
 */
class DefaultTransportService : TransportService() {
  companion object {
    private const val TAG = "TransportService"
  }

  lateinit var serviceCallback: TransportServiceCallback
  private val serviceContext: Context = this
  /**
   * Assigned in onCreate, so every other callback assumes onCreate has already run.
   */
  private lateinit var uploadManager: UploadManager

  override fun onCreate() {
    super.onCreate()
    // The database handle and the service context are bound once here for the life of the service.
    uploadManager =
        UploadManager(
            TransportManagerConfig, serviceContext, Dispatchers.Default,
                TransportDatabaseUtil.getDb(serviceContext))
    BLog.d(TAG, "Transport service created")
  }

  override fun onBind(intent: Intent?): IBinder? {
    BLog.d(TAG, "Transport service bound.")
    // The manager is told about the bind before the base class produces the binder it returns.
    uploadManager.onServiceBound()
    return super.onBind(intent)
  }

  override fun onUnbind(intent: Intent): Boolean {
    uploadManager.onServiceUnbound()
    BLog.d(TAG, "Transport service unbound")
    // Returning false means onRebind will not be called for later binds; they go through onBind
    // again.
    return false
  }

  override fun onRegisterCallback(callback: TransportServiceCallback) {
    // Kept in a public field as well as passed on, so it is only set once a client registers;
    // reading it earlier throws.
    serviceCallback = callback
    uploadManager.registerCallback(serviceCallback)
    BLog.i(TAG, "callback registered")
  }

  /**
   * Called once service is ready to perform any initialization.
   */
  override fun onInitialized() {
    uploadManager.onInitialized()
  }

  /**
   * Offloads the creation of the transport for [transportSessionParams] to [UploadManager].
   */
  override fun onCreateTransport(transportSessionParams: TransportSessionParams) {
    uploadManager.createTransport(transportSessionParams)
  }

  /**
   * Starts the data transfer for the given [sessionId]
   */
  override fun onStartTransport(sessionId: Long) {
    uploadManager.startTransport(sessionId)
  }

  /**
   * Stops the transport for the given [sessionId]
   */
  override fun onStopTransport(sessionId: Long, fromClient: Boolean) {
    uploadManager.stopTransport(sessionId, fromClient)
  }

  /**
   * Saves the data the client provides through [clientData] for the given session.
   */
  override fun onOpenRead(sessionId: Long, clientData: ParcelFileDescriptor) {
    // The descriptor is handed over as is; reading and closing it is left to the manager.
    uploadManager.saveDataFromClient(sessionId, clientData)
  }
}
