/*
 * Supplies a session file's upload data by asking the fetcher for a descriptor and wrapping it in
 * a stream that closes the descriptor on close.
 */
package com.meta.transport.upload

import android.os.ParcelFileDescriptor
import com.meta.transport.net.UploadDataStream
import horizonos.service.transport.TransportDataFetcher
import java.io.FileInputStream

internal class PrivateFileDataStream(
    private val dataFetcher: TransportDataFetcher,
    private val sessionId: Long,
    private val filePath: String
) : UploadDataStream() {
    private var stream: ParcelFileDescriptor.AutoCloseInputStream? = null
    override fun getDataStream(): FileInputStream? {
        val fd = dataFetcher.onNextTransportDataFd(sessionId, filePath)
        // A null descriptor leaves stream unchanged, so null comes back only if no earlier call
        // set it.
        fd?.let { stream = ParcelFileDescriptor.AutoCloseInputStream(it) }
        return stream

    }
}
