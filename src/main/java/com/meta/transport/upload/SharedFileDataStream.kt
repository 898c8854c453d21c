/*
 * Opens a file at a plain path as upload data, returning null when the file does not exist.
 */
package com.meta.transport.upload

import com.meta.transport.net.UploadDataStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

internal class SharedFileDataStream(
    private val filePath: String
): UploadDataStream() {
    private var stream: FileInputStream? = null

    @Throws(FileNotFoundException::class)
    override fun getDataStream(): FileInputStream? {
        val file = File(filePath)
        // A file that exists but cannot be opened still throws FileNotFoundException.
        if (!file.exists()) {
            return null
        }
        stream = FileInputStream(file)
        return stream
    }
}
