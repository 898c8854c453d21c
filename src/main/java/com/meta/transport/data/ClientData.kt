package com.meta.transport.data

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Files live under filesDir/clientData/<packageName>/<sessionId>, so each session of each package
 * gets its own directory.
 */
internal class ClientData(
    private val context: Context,
    private val packageName: String,
    val sessionId: Long,
) {
    private val clientDataDir = File(context.filesDir, "clientData")
    private val ownerPackageDir = File(clientDataDir, packageName)
    val sessionIdDir: File = File(ownerPackageDir, sessionId.toString())

    @Throws(IOException::class)
    fun createFile(fileName: String): Result<File> {
        // First, let's ensure all directories exist before we write
        try {
            // Each level is created one at a time because mkdir only makes the last directory; the
            // parent must exist first.
            if (!clientDataDir.exists()) clientDataDir.mkdir()
            if (!ownerPackageDir.exists()) ownerPackageDir.mkdir()
            // A folder that cannot be made fails here, so the caller gets a failure Result.
            if (!sessionIdDir.exists() && !sessionIdDir.mkdir()) {
                throw IOException("Cannot create $sessionIdDir")
            }
        } catch (ex: IOException) {
            return Result.failure(ex)
        }
        val file = File(sessionIdDir, fileName)
        // An existing file is never overwritten; callers get a failure instead.
        if (file.exists()) {
            return Result.failure(IOException("File already exists"))
        } else {
            file.createNewFile()
        }
        return Result.success(file)
    }

    companion object {
        fun recursiveDelete(root: File): Boolean {
            if (!root.exists()) {
                return true
            }
            // list() returns null when root is not a directory, so a plain file skips the loop and
            // is deleted directly below.
            root.list()?.forEach { child ->
                val file = File(root, child)
                // A subfolder deletes itself. Stops at the first child that cannot be deleted,
                // leaving the rest of the tree in place.
                val deleted = if (file.isDirectory) recursiveDelete(file) else file.delete()
                if (!deleted) {
                    return false
                }
            }
            return root.delete()
        }
    }
}
