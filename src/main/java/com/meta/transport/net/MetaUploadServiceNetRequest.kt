/*
 * Adds two upload-service steps to the generic upload request, both driven by the Authorization
 * header and the known dataLength. On resume it asks the server how many bytes it already holds,
 * retrying with exponential backoff, then rewrites Content-Length and Offset so only the rest of
 * the stream is sent. For deduplication it hashes the stream with SHA-256, asks the server whether
 * a blob with that digest and length exists, and if so sends an empty POST that claims the whole
 * entity instead of uploading data. The sha256hash field is shared state: checkForDuplicate fills
 * it and getDeduplicationResponse reads it, so the check must come first. Failure paths log
 * through BLog and netRequestLogger and save an ERROR record to TransportEventLedger before
 * returning false or a sentinel value.
 */
package com.meta.transport.net

import android.content.Context
import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus
import kotlin.math.pow
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.booleanOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * NetRequest subclass for the Meta uploads service.
 * Preprocessing:
 * - Query Meta uploads service to get the current offset for the file.
 * - If the offset is non-zero, set the file pointer to that offset and set the Content-Length header
 * accordingly (subtract offset from the original Content-Length to get the expected length of the content
 * to be read out from the file).
 * - Check if the blob is already uploaded based on SHA256 digest, content-length, and user access token.
 */
class MetaUploadServiceNetRequest(
    context: Context,
    config: TransportManagerConfig,
    dataStream: UploadDataStream,
    dataLength: Long,
    url: String,
    headers: MutableMap<String, String>,
    formDataPartName: String?,
    formDataPartFileName: String?,
    callback: NetRequest.NetRequestCallback,
    firstAttempt: Boolean,
    retryOnServerError: Boolean,
    resumePolicy: Int,
    attemptDeduplication: Boolean,
    callingPackage: String,
    timeoutMsec: Long,
    netRequestLogger: TransportManagerStatus.Builder,
) : NetRequest(
    context,
    config,
    dataStream,
    dataLength,
    url,
    headers,
    formDataPartName,
    formDataPartFileName,
    callback,
    firstAttempt,
    retryOnServerError,
    resumePolicy,
    attemptDeduplication,
    callingPackage,
    timeoutMsec,
    netRequestLogger,
) {
    /**
     * Starts empty and is set only by checkForDuplicate after hashing succeeds;
     * getDeduplicationResponse puts it in X-Entity-Digest, which is why deduplicate calls it only
     * after a positive check.
     */
    private var sha256hash: String = ""
    /**
     * Zero-byte body for the deduplication POST, because OkHttp's post() needs a non-null
     * RequestBody even when nothing is sent.
     */
    private val EMPTY_REQUEST = ByteArray(0).toRequestBody()
    /**
     * Sentinel for "no HTTP response": code -1 with an empty body, which deduplicate treats like
     * any non-200 code and so falls back to a normal upload.
     */
    private val NO_RESPONSE = Pair(-1, "")

    companion object {
        private const val TAG = "MetaUploadServiceNetRequest"
    }

    /**
     * Returns true only when the server reports a positive offset and dataLength is known; in that
     * case it rewrites headers and records the offset, and every other outcome logs an error and
     * returns false.
     */
    override suspend fun prepareForResume(): Boolean {
        // The same token used for the upload authorizes the offset query; with no Authorization
        // header no query is made at all.
        val authToken = headers["Authorization"]
        if (authToken == null) {
            BLog.e(TAG, "null auth token when querying resume offset")

            netRequestLogger
                .setErrorMessage("null auth token when querying resume offset")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "null auth token when querying resume offset", "url" to url))
                    .build(),
                context
            )
            return false
        }

        // Retry offset query with exponential backoff
        val maxRetries = config.metaUploadServiceResumeOffsetQueryMaxRetries
        val baseTimeout = config.metaUploadServiceResumeOffsetQueryBaseTimeoutMsec
        val backoffFactor = config.metaUploadServiceResumeOffsetQueryBackoffFactor

        var resumeOffset: Long
        // Holds the latest query result after the loop ends; the loop always runs at least once,
        // so the -1 starting value is always overwritten.
        var lastResumeOffset = -1L

        // The offset is always queried at least once
        for (attempt in 0..maxOf(maxRetries, 0)) {
            // Attempt 0 runs at once; only retries wait. With maxRetries 3 the loop runs attempts
            // 0 to 3, so up to four queries, and a negative maxRetries still gives exactly one.
            if (attempt > 0) {
                // Delay grows as baseTimeout times backoffFactor to the attempt number, truncated
                // to whole milliseconds: a base of 500 and a factor of 2.0 give 1000 ms before
                // attempt 1 and 2000 ms before attempt 2.
                val delayMs = (baseTimeout * backoffFactor.pow(attempt)).toLong()
                BLog.d(TAG, "Retrying queryResumeOffset() after ${delayMs}ms delay")
                delay(delayMs)
            }

            // queryResumeOffset returns -1 on any failure and 0 when a 200 reply has no usable
            // offset; both are non-positive, so both lead to another attempt.
            resumeOffset = queryResumeOffset(authToken)
            lastResumeOffset = resumeOffset

            // Stop retrying once a positive offset is returned
            if (resumeOffset > 0) {
                break
            }
        }

        // The compiler cannot prove the loop body ran, so the local must be assigned here before
        // use; it ends up as the first positive result or else the result of the final attempt.
        resumeOffset = lastResumeOffset

        // The dataLength check comes after the queries, so the network round trips and backoff
        // delays happen even when resume is then refused.
        if (dataLength == -1L) {
            BLog.e(TAG, "resume not supported when dataLength is not set")

            netRequestLogger
                .setErrorMessage("resume not supported when dataLength is not set")
                .setCurrentIpAddressOverride(currentIpAddress.get())
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf(
                        "msg" to "resume not supported when dataLength is not set",
                        "dataLength" to dataLength.toString(),
                        "url" to url,
                        "endpoint_ip_address" to (currentIpAddress.get() ?: ""),
                    ))
                    .build(),
                context
            )
            return false
        } else if (resumeOffset > 0) {
            // Resume is reported through the error-message field and saved as SESSION_STARTED, so
            // it shows up in the same status stream as failures.
            BLog.i(TAG, "resuming upload from offset: $resumeOffset")

            netRequestLogger
                .setErrorMessage("resuming upload from offset: $resumeOffset")
                .setCurrentIpAddressOverride(currentIpAddress.get())
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.SESSION_STARTED)
                    .metadata(mapOf(
                        "msg" to "resuming upload from offset",
                        "offset" to resumeOffset.toString(),
                        "url" to url,
                        "endpoint_ip_address" to (currentIpAddress.get() ?: ""),
                    ))
                    .build(),
                context
            )

            // update Content-Length and Offset headers
            val contentLength = dataLength - resumeOffset
            // The remaining length is the full length minus what the server holds: dataLength 5000
            // and offset 1200 give Content-Length 3800.
            headers["Content-Length"] = contentLength.toString()

            // An existing Offset header is treated as the base position of this stream, so the
            // server offset is added to it: an Offset of 1000 and a resume offset of 300 give
            // 1300. When no Offset header is present the header becomes the resume offset.
            // A non-numeric existing value throws NumberFormatException here.
            val totalOffset = headers["Offset"]?.let { it.toLong() + resumeOffset } ?: resumeOffset
            BLog.d(TAG, "resume total offset ${totalOffset}")
            headers["Offset"] = totalOffset.toString()

            // The local of the same name shadows the inherited property, so the qualified form is
            // needed to record the offset on the request.
            this.resumeOffset = resumeOffset
            return true
        }

        // Reached when every attempt returned 0 or -1, that is, the server holds nothing, gave no
        // offset field, or could not be queried.
        BLog.e(TAG, "invalid resumeOffset. offset: $resumeOffset")

        netRequestLogger
            .setErrorMessage("invalid resumeOffset.")
            .setCurrentIpAddressOverride(currentIpAddress.get())
            .report()

        TransportEventLedger.saveRecordToLedgerAsync(
            TransportEventRecord.Builder()
                .transportEventRecordType(TransportEventRecordType.ERROR)
                .metadata(mapOf(
                    "msg" to "invalid resumeOffset.",
                    "offset" to resumeOffset.toString(),
                    "url" to url,
                    "endpoint_ip_address" to (currentIpAddress.get() ?: ""),
                ))
                .build(),
            context
        )
        return false
    }

    /**
     * Returns true only when the server confirms a duplicate and the follow-up POST answers
     * exactly 200; any other status, including other 2xx codes, falls back to a full upload.
     */
    override suspend fun deduplicate(): Boolean {
        // check if the blob exists
        if (checkForDuplicate()) {
            // send the deduplication request
            val (code, response) = getDeduplicationResponse()
            if (code == 200) {
                // The POST reply becomes the request's inherited responseBody, the same body
                // evaluateRetryRecommendation later parses.
                responseBody = response
                return true
            } else {
                // if deduplication request failed, fallback to upload without deduplication
                BLog.e(TAG, "Deduplication request failed, fallback to upload without deduplication. code: $code response: $response url: $url")

                netRequestLogger
                    .setErrorMessage("Deduplication request failed, fallback to upload without deduplication.")
                    .setCurrentIpAddressOverride(currentIpAddress.get())
                    .report()

                TransportEventLedger.saveRecordToLedgerAsync(
                    TransportEventRecord.Builder()
                        .transportEventRecordType(TransportEventRecordType.ERROR)
                        .metadata(mapOf(
                            "msg" to "Deduplication request failed, fallback to upload without deduplication.",
                            "code" to code.toString(),
                            "response" to response.toString(),
                            "url" to url,
                            "endpoint_ip_address" to (currentIpAddress.get() ?: ""),
                        ))
                        .build(),
                    context
                )
            }
        }
        // Covers no duplicate, a failed or unauthorized check, and a failed POST; none of these is
        // treated as fatal here.
        return false
    }

    /**
     * Query the Meta uploads service with a GET to [url] to get the resume offset.
     * If the offset query fails, return an offset of -1.
     */
    private suspend fun queryResumeOffset(authorization: String): Long {
        // A bodyless GET on the upload URL with only the token and a zero Content-Length; the
        // server is expected to answer with JSON holding an "offset" number.
        val request = Request.Builder()
            .url(url)
            .method("GET", null)
            .addHeader("Authorization", authorization)
            .addHeader("Content-Length", "0")
            .build()
        // execute() is the blocking OkHttp call, so the calling thread waits for the reply even
        // though this function suspends.
        val call = HttpClient.get(connectionEventListener).newCall(request)
        // Stays -1 unless a 200 reply is parsed, so non-200 codes and exceptions both yield -1.
        var offset = -1L
        var response: Response? = null
        try {
            response = call.execute()
            // The body can be read only once, so it is kept as a string for parsing and logging; a
            // null body becomes an empty string, which fails JSON parsing in the catch below.
            val responseBody = response.body?.string() ?: ""
            BLog.d(TAG, "queryResumeOffset() code: ${response.code}, responseBody: $responseBody")

            if (response.code == 200) {
                // A missing, null or non-numeric "offset" gives 0, while malformed JSON or a
                // non-object top level throws before the assignment and leaves -1.
                offset = Json.parseToJsonElement(responseBody)
                    .jsonObject["offset"]?.jsonPrimitive?.longOrNull ?: 0L
                BLog.d(TAG, "getOffset() offset: $offset")
            } else {
                BLog.e(TAG, "queryResumeOffset() failed. code: ${response.code} body: $responseBody")

                netRequestLogger
                    .setErrorMessage("queryResumeOffset() failed.")
                    .setCurrentIpAddressOverride(currentIpAddress.get())
                    .report()

                TransportEventLedger.saveRecordToLedgerAsync(
                    TransportEventRecord.Builder()
                        .transportEventRecordType(TransportEventRecordType.ERROR)
                        .metadata(mapOf(
                            "msg" to "queryResumeOffset() failed.",
                            "code" to response.code.toString(),
                            "body" to responseBody,
                            "url" to url,
                            "endpoint_ip_address" to (currentIpAddress.get() ?: ""),
                        ))
                        .build(),
                    context
                )
            }
        } catch (e: Exception) {
            BLog.e(TAG, "queryResumeOffset() failed", e)
            netRequestLogger
                .setErrorMessage("queryResumeOffset() failed ${e.message}")
                .setCurrentIpAddressOverride(currentIpAddress.get())
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf(
                        "msg" to "queryResumeOffset() failed",
                        "exception" to e.message.toString(),
                        "endpoint_ip_address" to (currentIpAddress.get() ?: ""),
                    ))
                    .build(),
                context
            )
        } finally {
            // Closing in finally frees the connection on the success, error and exception paths
            // alike.
            response?.close()
        }
        return offset
    }

    /**
     * Checks run in a fixed order: token, known length, hash, then the server query; each early
     * exit returns false and leaves sha256hash as it was.
     */
    private fun checkForDuplicate(): Boolean {
        val authorization = headers["Authorization"]
        if (authorization == null) {
            BLog.e(TAG, "null auth token when checking for duplicate")

            netRequestLogger
                .setErrorMessage("null auth token when checking for duplicate")
                .setCurrentIpAddressOverride(currentIpAddress.get())
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "null auth token when checking for duplicate", "url" to url))
                    .build(),
                context
            )
            return false
        }

        // The length is sent as X-Entity-Length and must match what the server stored, so an
        // unknown length (-1) cannot be checked.
        if (dataLength == -1L) {
            BLog.e(TAG, "Invalid dataLength when checking for duplicate. datalength: $dataLength")

            netRequestLogger
                .setErrorMessage("Invalid dataLength when checking for duplicate.")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "Invalid dataLength when checking for duplicate.", "dataLength" to dataLength.toString(), "url" to url))
                    .build(),
                context
            )
            return false
        }

        // The digest is computed by the data stream itself and stored in the field, so the
        // deduplication POST reuses it without hashing again.
        try {
            // calculate SHA-256 hash of data
            sha256hash = dataStream.calculateHash("SHA-256")
        } catch (e: Exception) {
            BLog.e(TAG, "error calculating hash when checking for duplicate", e)

            netRequestLogger
                .setErrorMessage("error calculating hash when checking for duplicate ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "error calculating hash when checking for duplicate", "exception" to e.message.toString(), "url" to url))
                    .build(),
                context
            )
            return false
        }

        // The server is asked by digest and length together, in the form "sha256 <hex>" for the
        // digest, and answers with a JSON "duplicate" flag.
        val request = Request.Builder()
            .url(url)
            .method("GET", null)
            .addHeader("Authorization", authorization)
            .addHeader("X-Entity-Digest", "sha256 $sha256hash")
            .addHeader("X-Entity-Length", dataLength.toString())
            .build()
        val call = HttpClient.get(connectionEventListener).newCall(request)
        var response: Response? = null
        try {
            response = call.execute()
            val responseBody = response.body?.string()
            BLog.d(TAG, "checkForDuplicate() code: ${response.code}, responseBody: $responseBody")

            if (response.code == 200) {
                // A 200 with no body is treated as not a duplicate.
                if (responseBody != null) {
                    // A missing or non-boolean "duplicate" gives false; invalid JSON throws and is
                    // caught below, which also yields false.
                    val duplicate = Json.parseToJsonElement(responseBody)
                        .jsonObject["duplicate"]?.jsonPrimitive?.booleanOrNull ?: false
                    BLog.d(TAG, "checkForDuplicate() duplicate: $duplicate")
                    return duplicate
                }
                return false
            } else {
                // Non-200 replies are logged and then fall through to the final false, so the
                // upload goes ahead normally.
                BLog.e(TAG, "checking if data is duplicate failed. code: ${response.code} body: $responseBody")
                netRequestLogger
                    .setErrorMessage("checking if data is duplicate failed.")
                    .report()

                TransportEventLedger.saveRecordToLedgerAsync(
                    TransportEventRecord.Builder()
                        .transportEventRecordType(TransportEventRecordType.ERROR)
                        .metadata(mapOf(
                            "msg" to "checking if data is duplicate failed.",
                            "code" to response.code.toString(),
                            "body" to responseBody.toString(),
                            "url" to url,
                            "endpoint_ip_address" to (currentIpAddress.get() ?: ""),
                        ))
                        .build(),
                    context
                )
            }
        } catch (e: Exception) {
            BLog.e(TAG, "error when checking if data is duplicate", e)
            netRequestLogger
                .setErrorMessage("error when checking if data is duplicate ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "error when checking if data is duplicate", "exception" to e.message.toString(), "url" to url))
                    .build(),
                context
            )
        } finally {
            response?.close()
        }

        // Reached after a non-200 reply or any exception.
        return false
    }

    /**
     * Sends an empty post for the already uploaded entity and returns the response code and body.
     */
    private fun getDeduplicationResponse(): Pair<Int, String> {
        // The token is read again rather than passed in, because this runs as a separate step
        // after checkForDuplicate.
        val authorization = headers["Authorization"]
        if (authorization == null) {
            BLog.e(TAG, "null auth token when getting deduplication response")

            TransportManagerStatus.Builder()
                .setErrorMessage("null auth token when getting deduplication response")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "null auth token when getting deduplication response", "url" to url))
                    .build(),
                context
            )
            return NO_RESPONSE
        }
        // Both offset headers equal dataLength with a zero-length body, so for a 5000-byte blob
        // the request states offset 5000 of length 5000 and carries no data; X-Entity-Name is
        // copied from the request headers, or empty if absent.
        val request = Request.Builder()
            .url(url)
            .post(EMPTY_REQUEST)
            .addHeader("Authorization", authorization)
            .addHeader("X-Entity-Name", headers["X-Entity-Name"] ?: "")
            .addHeader("X-Entity-Digest", "sha256 $sha256hash")
            .addHeader("X-Entity-Length", dataLength.toString())
            .addHeader("X-Entity-Offset", dataLength.toString())
            .addHeader("Offset", dataLength.toString())
            .addHeader("Content-Length", "0")
            .build()
        val call = HttpClient.get(connectionEventListener).newCall(request)
        var response: Response? = null
        try {
            response = call.execute()
            val responseBody = response.body?.string() ?: ""
            // Any status code is returned unchanged for deduplicate to judge, and the finally
            // block still closes the response after this return.
            return Pair(response.code, responseBody)
        } catch (e: Exception) {
            BLog.e(TAG, "error when getting deduplication response", e)
            netRequestLogger
                .setErrorMessage("error when getting deduplication response ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "error when getting deduplication response", "exception" to e.message.toString(), "endpoint_ip_address" to (currentIpAddress.get() ?: "")))
                    .build(),
                context
            )
        } finally {
            response?.close()
        }
        // Reached only after an exception, giving deduplicate the -1 sentinel.
        return NO_RESPONSE
    }

    /**
     * Layers server hints on top of the base decision; a base recommendation that already retries
     * with a server backoff is kept unchanged.
     */
    override fun evaluateRetryRecommendation(): RetryRecommendation {
        val baseRecommendation = super.evaluateRetryRecommendation()
        if (baseRecommendation.shouldRetry && baseRecommendation.serverBackoffMsec != null) {
            return baseRecommendation
        }
        // Try to parse the response body for backoff and debug_info if present
        val body = responseBody
        // Only the stored responseBody is parsed; with no body the base recommendation stands.
        if (body != null) {
            try {
                val jsonObj = Json.parseToJsonElement(body).jsonObject
                val backoff = jsonObj["backoff"]?.jsonPrimitive?.longOrNull
                // "retriable" sits inside a nested "debug_info" object, and a missing object or
                // non-boolean value counts as false.
                val debugInfo = jsonObj["debug_info"]?.jsonObject
                val retriable = debugInfo?.get("retriable")?.jsonPrimitive?.booleanOrNull ?: false
                // A backoff is used when the server calls the error retriable or the status is 429
                // or 5xx: status 503 with {"backoff": 2000} retries after 2000 ms, but status 400
                // with the same body and no retriable flag does not take this branch.
                if (backoff != null && (retriable || statusCode == 429 || statusCode in 500..599)) {
                    return RetryRecommendation(true, backoff)
                }
                // Retriable without a usable backoff still forces a retry, with no server delay;
                // this overrides a base decision not to retry.
                if (retriable) {
                    return RetryRecommendation(true, null)
                }
            } catch (e: Exception) {
                // Non-JSON bodies are expected here, for example HTML error pages, so parsing
                // failures only log at debug level and the base recommendation is returned.
                BLog.d(TAG, "Could not parse response body for retry info: ${e.message}")
            }
        }
        return baseRecommendation
    }
}
