package com.meta.transport.net

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Base64

/**
 * Subclasses supply the stream; this class only reads it to compute a digest and never keeps a
 * reference to it.
 */
abstract class UploadDataStream {
  /**
   * Returns the data stream that will be uploaded. Implementations should handle I/O errors and
   * return null in case of failure.
   */
  @Throws(FileNotFoundException::class)
  abstract fun getDataStream(): FileInputStream?

  companion object {
    private const val HASH_DATA_BUFFER_SIZE = 1024
  }

  /**
   * Calculates the hash corresponding to [algorithm] for [getDataStream] result. Note that it
   * closes the data stream.
   */
  @Throws(IOException::class, NoSuchAlgorithmException::class, RuntimeException::class)
  fun calculateHash(algorithm: String): String {
    val dataStream = getDataStream() ?: throw IOException("Failed to get data stream")
    dataStream.use {
      val dataBuffer = ByteArray(HASH_DATA_BUFFER_SIZE)
      var bytesRead: Int
      val digest = MessageDigest.getInstance(algorithm)
      // Only the first bytesRead bytes of the buffer are fed to the digest, so a short final read
      // leaves no stale bytes from the previous pass.
      while (dataStream.read(dataBuffer).also { bytesRead = it } != -1) {
        digest.update(dataBuffer, 0, bytesRead)
      }
      // The result is standard Base64 with padding, for example 44 characters for a 32-byte
      // SHA-256 digest.
      return Base64.getEncoder().encodeToString(digest.digest())
    }
  }
}
