/*
 * Hooks OkHttp's connection lifecycle callbacks to log each stage and write a matching record to
 * the transport event ledger asynchronously, tagged with the request URL. The plain connect
 * callbacks run only when the socket address has a resolved IP. connectStart also hands that IP to
 * an optional callback, and connectFailed also sets an error message on the shared status builder
 * and reports it. The TLS callbacks run without the IP check.
 */
package com.meta.transport.net

import android.content.Context
import com.facebook.debug.log.BLog
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * EventListener that logs connection events and records them to the transport
 * event ledger.
 *
 * Connection failures are also reported through the connection event logger.
 * Optionally, it can call a provided callback when connections are initiated.
 */
class ConnectionEventListener(
    private val context: Context,
    private val connectionEventLogger: TransportManagerStatus.Builder,
    private val onConnectStart: ((String) -> Unit)?,
) : EventListener() {

  /**
   * OkHttp can call this once for each route it tries, so one request may produce several
   * NET_CONNECT_START records and callback calls.
   */
  override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
    // An unresolved address yields no IP, and then this method logs nothing, records nothing and
    // does not invoke the callback.
    val ip = inetSocketAddress.address?.hostAddress
    if (ip != null) {
      BLog.d(
          TAG,
          "Connecting to IP: $ip (${inetSocketAddress.hostName}:${inetSocketAddress.port})",
      )

      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.NET_CONNECT_START)
              .metadata(
                  mapOf(
                      "ip" to ip,
                      "host" to inetSocketAddress.hostName,
                      "port" to inetSocketAddress.port.toString(),
                      "url" to call.request().url.toString(),
                  ))
              .build(),
          context,
      )

      // Call the callback if provided
      try {
        // The callback receives only the IP string. An Exception it throws is caught here, logged
        // and recorded as an ERROR entry, so it does not escape into OkHttp's connection attempt.
        onConnectStart?.invoke(ip)
      } catch (e: Exception) {
        BLog.e(TAG, "Error invoking onConnectStart callback", e)
        // Record the error to the ledger
        TransportEventLedger.saveRecordToLedgerAsync(
            TransportEventRecord.Builder()
                .transportEventRecordType(TransportEventRecordType.ERROR)
                .metadata(
                    mapOf(
                        "msg" to "Error invoking onConnectStart callback",
                        "exception" to (e.message ?: "unknown error"),
                    ))
                .build(),
            context,
        )
      }
    }
  }

  override fun connectEnd(
      call: Call,
      inetSocketAddress: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?,
  ) {
    val ip = inetSocketAddress.address?.hostAddress
    if (ip != null) {
      BLog.d(
          TAG,
          "Connected to IP: $ip (${inetSocketAddress.hostName}:${inetSocketAddress.port}) using protocol: $protocol",
      )

      // A null protocol is stored as "unknown" in the record, while the debug log above prints it
      // as null.
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.NET_CONNECT_END)
              .metadata(
                  mapOf(
                      "ip" to ip,
                      "host" to inetSocketAddress.hostName,
                      "port" to inetSocketAddress.port.toString(),
                      "protocol" to (protocol?.toString() ?: "unknown"),
                      "url" to call.request().url.toString(),
                  ))
              .build(),
          context,
      )
    }
  }

  override fun connectFailed(
      call: Call,
      inetSocketAddress: InetSocketAddress,
      proxy: Proxy,
      protocol: Protocol?,
      ioe: IOException,
  ) {
    // As in connectStart, no resolved IP means no log, no status report and no ledger record for
    // this failure.
    val ip = inetSocketAddress.address?.hostAddress
    if (ip != null) {
      BLog.e(
          TAG,
          "Connection failed to IP: $ip (${inetSocketAddress.hostName}:${inetSocketAddress.port})",
          ioe,
      )

      // Produces text of the form "Failed to connect to <ip> (<host>:<port>): <message>", with
      // "unknown error" when the exception has no message.
      val errorMsg =
          StringBuilder()
              .append("Failed to connect to ")
              .append(ip)
              .append(" (")
              .append(inetSocketAddress.hostName)
              .append(":")
              .append(inetSocketAddress.port)
              .append("): ")
              .append(ioe.message ?: "unknown error")
              .toString()

      // The message is set before report() so that this report carries it. The builder is one
      // instance passed in at construction, so every failure this listener sees writes to the same
      // object.
      connectionEventLogger.setErrorMessage(errorMsg)
      connectionEventLogger.report()

      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.NET_CONNECT_FAILED)
              .metadata(
                  mapOf(
                      "ip" to ip,
                      "host" to inetSocketAddress.hostName,
                      "port" to inetSocketAddress.port.toString(),
                      "error" to (ioe.message ?: "unknown error"),
                      "url" to call.request().url.toString(),
                  ))
              .build(),
          context,
      )
    }
  }

  /**
   * Fires only for connections that perform a TLS handshake, and records the URL alone.
   */
  override fun secureConnectStart(call: Call) {
    BLog.d(TAG, "Starting secure connection (TLS handshake) for ${call.request().url}")

    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder()
            .transportEventRecordType(TransportEventRecordType.NET_SECURE_CONNECT_START)
            .metadata(mapOf("url" to call.request().url.toString()))
            .build(),
        context,
    )
  }

  /**
   * Both the handshake and its fields may be absent. The ledger then stores "unknown" while the
   * log string shows null, and javaName gives the standard protocol and cipher names.
   */
  override fun secureConnectEnd(call: Call, handshake: Handshake?) {
    BLog.d(
        TAG,
        "Secure connection established for ${call.request().url}, " +
            "TLS version: ${handshake?.tlsVersion}, " +
            "cipher: ${handshake?.cipherSuite}",
    )

    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder()
            .transportEventRecordType(TransportEventRecordType.NET_SECURE_CONNECT_END)
            .metadata(
                mapOf(
                    "url" to call.request().url.toString(),
                    "tlsVersion" to (handshake?.tlsVersion?.javaName ?: "unknown"),
                    "cipherSuite" to (handshake?.cipherSuite?.javaName ?: "unknown"),
                ))
            .build(),
        context,
    )
  }

  companion object {
    private const val TAG = "ConnectionEventListener"
  }
}
