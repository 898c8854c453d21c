package com.meta.transport.net

import android.content.Context
import android.net.Uri
import com.facebook.debug.log.BLog
import com.facebook.netlite.certificatepinning.okhttp.FbCertificatePinnerFactory
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.log.TransportManagerStatus
import com.lorletix.datasaverlib.tagger.okhttp.NetworkTagProvider
import com.lorletix.datasaverlib.tagger.okhttp.NetworkTaggingInterceptor
import com.meta.transport.net.tagging.TmNetworkTag
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Wrapper for an HTTP POST request
 */
@Suppress("LengthMethod", "TooGenericExceptionCaught", "ExceptionRaisedInUnexpectedLocation")
open class NetRequest protected constructor(
    val context: Context,
    val config: TransportManagerConfig,
    val dataStream: UploadDataStream,
    val dataLength: Long,
    val url: String,
    val headers: MutableMap<String, String>,
    private val formDataPartName: String?,
    private val formDataPartFileName: String?,
    private val callback: NetRequestCallback,
    private val firstAttempt: Boolean,
    private val retryOnServerError: Boolean,
    private val resumePolicy: Int,
    private val attemptDeduplication: Boolean,
    private val callingPackage: String,
    private val timeoutMsec: Long,
    val netRequestLogger: TransportManagerStatus.Builder,
) {
  private var call: Call? = null
  private val DEFAULT_CONTENT_TYPE: MediaType = "application/octet-stream".toMediaType()

  internal var resumeOffset = 0L

  @JvmField var responseBody: String? = null
  @JvmField var responseHeaders: String? = null
  internal val currentIpAddress = AtomicReference<String?>(null)
  val connectionEventListener =
      ConnectionEventListener(context, netRequestLogger) { ipAddress ->
        if (currentIpAddress.getAndSet(ipAddress) != ipAddress) {
          callback.onNewIpAddressDetected(ipAddress)
        }
      }
  private val listener =
      object : InputStreamRequestBody.ProgressListener {
        override fun onBytesTransferred(bytesTransferred: Long) {
          // Passes resumeOffset along so the receiver can add it to the bytes sent in this attempt
          // to get the overall position.
          callback.onBytesTransferred(resumeOffset, bytesTransferred)
        }
      }
  @JvmField var statusCode = -1
  @JvmField var retryRecommendation = RetryRecommendation(false)

  /**
   * Parses the Retry-After header value as either: Delay in seconds, returns value in milliseconds
   * HTTP-date, returns remaining time in milliseconds from now If parsing fails or the result is
   * not positive, returns null Otherwise, returns the calculated delay in milliseconds
   */
  private fun parseRetryAfter(headerValue: String): Long? {
    val hv = headerValue.trim()
    val delayInSeconds = hv.toLongOrNull()
    if (delayInSeconds != null) {
      // Seconds become milliseconds, e.g. "120" gives 120000; zero or negative values fall through
      // to null.
      if (delayInSeconds > 0) return delayInSeconds * 1000
    } else {
      // If not a valid integer, try to parse as HTTP-date
      // Assume RFC-1123 date format
      val targetTimeMs = parseHttpDate(hv)
      if (targetTimeMs != null) {
        val currentTimeMs = System.currentTimeMillis()
        // An HTTP-date already in the past gives a non-positive delay and yields null instead of a
        // negative wait.
        val delayMs = targetTimeMs - currentTimeMs
        if (delayMs > 0) return delayMs
      }
    }

    return null
  }

  private fun parseHttpDate(dateString: String): Long? {
    return try {
      // Assumes RFC-1123 format
      val dateTime = ZonedDateTime.parse(dateString, DateTimeFormatter.RFC_1123_DATE_TIME)
      dateTime.toInstant().toEpochMilli()
    } catch (e: Exception) {
      null
    }
  }

  private fun extractRetryAfter(headers: String?): Long? {
    if (headers == null) {
      return null
    }

    // Regex pattern to match "Retry-After" header (case-insensitive)
    // Captures everything after "Retry-After: " until end of line
    val retryAfterRegex =
        Regex("(?i)^${Pattern.quote("Retry-After")}:\\s*(.+)$", RegexOption.MULTILINE)
    val match = retryAfterRegex.find(headers)

    return match?.groupValues?.get(1)?.trim()?.let { parseRetryAfter(it) }
  }

  protected open fun evaluateRetryRecommendation(): RetryRecommendation {
    // Parsed up front for every status, but only the 408, 429 and 5xx branches pass it on; the
    // other branches ignore it.
    val retryAfter = extractRetryAfter(responseHeaders)
    return when (statusCode) {
      HttpURLConnection.HTTP_OK -> RetryRecommendation(false)
      // Deduplicated
      1400 -> RetryRecommendation(false)
      HttpURLConnection.HTTP_CLIENT_TIMEOUT -> RetryRecommendation(retryOnServerError, retryAfter)
      // Too many requests
      429 -> RetryRecommendation(retryOnServerError, retryAfter)
      in HttpURLConnection.HTTP_INTERNAL_ERROR..599 ->
          RetryRecommendation(retryOnServerError, retryAfter)
      // Local data stream could not be opened or positioned
      1018 -> RetryRecommendation(true)
      else -> RetryRecommendation(false)
    }
  }

  /**
   * Executes the request synchronously and always uses the provided dataStream.
   */
  suspend fun execute() {
    // Attempt deduplication if specified
    if (attemptDeduplication) {
      if (deduplicate()) {
        // Deduplication succeeded and no need to resume, end with success
        statusCode = 1400
        retryRecommendation = evaluateRetryRecommendation()
        return
      }
    }

    // Policies 0 (fall back to restart) and 1 (fail) both try to resume
    val shouldTryResume = (resumePolicy == 0 || resumePolicy == 1)

    // A first attempt has nothing on the server to resume from, so it always uploads from offset
    // 0.
    if (firstAttempt || !shouldTryResume) {
      // Upload from local file, over network [cannot resume or dedupe from offset 0]
      executeRequest()
      retryRecommendation = evaluateRetryRecommendation()
      return
    }

    // Subclasses override this to set resumeOffset; the base class never resumes.
    val isResuming = prepareForResume()

    if (isResuming) {
      // Successfully set up resume
      executeRequest()
    } else {
      when (resumePolicy) {
        1 -> {
          // Resume could not be set up, but the request asks to fail
          BLog.e(TAG, "Resume error, failing per policy")
          // 1019 marks a resume that could not be set up under the fail policy;
          // evaluateRetryRecommendation maps it to no retry.
          statusCode = 1019
          retryRecommendation = evaluateRetryRecommendation()
          return
        }
        0 -> {
          // Resume could not be set up, but the request allows a fall back to
          // starting upload from the beginning
          BLog.e(TAG, "Resume error, fall back to restart")
          // dataStream and resumeOffset are unchanged, execute normally
          executeRequest()
        }
        else -> {
          // Reached only for a policy outside 0 and 1, which shouldTryResume already excludes, so
          // this branch is not expected to run.
          throw RuntimeException("Unexpected resume policy: $resumePolicy")
        }
      }
    }
    retryRecommendation = evaluateRetryRecommendation()
  }

  protected open suspend fun prepareForResume(): Boolean {
    return false
  }

  protected open suspend fun deduplicate(): Boolean {
    return false
  }

  /**
   * Executes the request synchronously
   */
  private fun executeRequest() {
    var localDataStream: FileInputStream? = dataStream.getDataStream()
    // When resuming, the stream must sit exactly resumeOffset bytes in; a short skip would send
    // the wrong bytes, so the stream is closed and dropped and the request ends with status 1018,
    // which evaluateRetryRecommendation always marks retryable.
    if (resumeOffset != 0L) {
      // Skip the resume offset from where the upload left off
      val skipped: Long? = localDataStream?.skip(resumeOffset)
      if (skipped == null || skipped != resumeOffset) {
        localDataStream?.close()
        BLog.e("UploadDataStream", "Failed to skip offset bytes $resumeOffset")
        localDataStream = null
      }
    }
    if (localDataStream == null) {
      statusCode = 1018
      return
    }

    // An unparseable Content-Type header falls back to application/octet-stream instead of failing
    // the request.
    val contentType: MediaType? = headers["Content-Type"]?.toMediaTypeOrNull()
    val mediaType: MediaType = contentType ?: DEFAULT_CONTENT_TYPE
    // Only the bytes after the resume point are sent, e.g. dataLength 10000 with resumeOffset 4000
    // gives a body of 6000 bytes.
    val remainingLength = dataLength - resumeOffset
    var requestBody: RequestBody =
        InputStreamRequestBody(config, mediaType, localDataStream, remainingLength, listener)
    // A blank or null part name sends the raw body; otherwise the body becomes one file part of a
    // multipart form.
    if (!formDataPartName.isNullOrBlank()) {
      // Wrap in a multipart/form post
      val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
      multipartBuilder.addFormDataPart(formDataPartName, formDataPartFileName, requestBody)
      requestBody = multipartBuilder.build()
    }
    // Construct the request
    val request =
        Request.Builder().url(url).post(requestBody).apply {
          headers.forEach { (name, value) -> addHeader(name, value) }
        }.build()

    // Run the post
    val connectTimeout = TransportManagerConfig.connectTimeoutMsec
    val readTimeout = TransportManagerConfig.readTimeoutMsec
    val writeTimeout = TransportManagerConfig.writeTimeoutMsec
    val callTimeout = timeoutMsec
    val certificatePinner = FbCertificatePinnerFactory.create()
    // Derives from the shared client so pooled connections are reused while pinning, tags and
    // timeouts apply only to this call.
    val httpClientBuilder =
        HttpClient.client
            .newBuilder()
            .certificatePinner(certificatePinner)

    // Attach network tags
    val tag = TmNetworkTag.clients[callingPackage]
    // Without a tag for the caller the request still proceeds, just untagged.
    if (tag == null) {
      BLog.d("TransportManagerNetworkTagger", "unable to find network tag for $callingPackage")
    } else {
      val singleTag = NetworkTagProvider.SingleTag(tag)
      val interceptor = NetworkTaggingInterceptor(singleTag)
      httpClientBuilder.addNetworkInterceptor(interceptor)
    }
    httpClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
    httpClientBuilder.callTimeout(callTimeout, TimeUnit.MILLISECONDS)
    httpClientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
    httpClientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
    // Kept in a field so cancel() can abort it from another thread while execute() blocks.
    call = httpClientBuilder.eventListener(connectionEventListener).build().newCall(request)
    // Reports progress 0 at the current offset before the call starts, so a resumed upload shows
    // its already-sent bytes at once rather than waiting for the first write.
    callback.onBytesTransferred(resumeOffset, 0) // Make sure the service knows we're starting
    if (DEBUG) {
      // Log request headers
      val requestHeaders = request.headers
      val requestHeaderStringBuilder = StringBuilder()
      requestHeaderStringBuilder.append("request headers: [")
      val requestHeaderCount = requestHeaders.size
      for (i in 0..<requestHeaderCount) {
        // Skip auth headers
        if (!requestHeaders.name(i).lowercase(Locale.ROOT)
            .contains("Authorization".lowercase(Locale.ROOT))) {
          requestHeaderStringBuilder.append(
              "${requestHeaders.name(i)}: ${requestHeaders.value(i)}\n")
        }
      }
      requestHeaderStringBuilder.append("]")
      BLog.i(TAG, requestHeaderStringBuilder.toString())
    }
    val response = call?.execute()

    // Log response headers
    if (DEBUG && response != null) {
      val responseHeaders = response.headers
      val responseHeaderStringBuilder = StringBuilder()
      responseHeaderStringBuilder.append("response headers: [")
      val responseHeaderCount = responseHeaders.size
      for (i in 0..<responseHeaderCount) {
        // Skip auth headers
        if (!responseHeaders.name(i).lowercase(Locale.ROOT)
            .contains("Authorization".lowercase(Locale.ROOT))) {
          responseHeaderStringBuilder.append(
              "${responseHeaders.name(i)}: ${responseHeaders.value(i)}\n")
        }
      }
      responseHeaderStringBuilder.append("]")
      BLog.i(TAG, responseHeaderStringBuilder.toString())
    }
    // -1 means no response was obtained.
    statusCode = response?.code ?: -1
    // Reading the body string consumes and closes the response body.
    responseBody = response?.body?.string()
    responseHeaders = response?.headers?.toString()
  }

  interface NetRequestCallback {
    fun onBytesTransferred(resumeOffset: Long, count: Long)

    fun onNewIpAddressDetected(ipAddress: String)
  }

  /**
   * Cancels the ongoing request if one exists.
   */
  fun cancel() {
    call?.cancel()
  }

  companion object {
    internal const val TAG = "NetRequest"
    internal const val DEBUG = false

    /**
     * A factory method for a NetRequest depending on if it's for a Native or FB upload service
     * request.
     *
     * @param context The context.
     * @param dataStream The data to send over the network.
     * @param dataLength Total payload length of the request.
     * @param url The upload URL.
     * @param headers The set of HTTP headers to apply.
     * @param formDataPartName The `name` attribute to use for a
     * Content-Disposition: form-data; name="foo"; filename="bar" header, or null to use
     * no form parsing.
     * @param formDataPartFileName The `filename` attribute to use for a
     * Content-Disposition: form-data; name="foo"; filename="bar" header
     * @param callback A callback to receive network events.
     * @param firstAttempt Whether this is the first attempt in a retry chain.
     * @param retryOnServerError Whether to retry when encountering server-side status codes.
     * @param resumePolicy Resume policy to use for the request.
     * @param attemptDeduplication Whether forced deduplication should be attempted.
     * @param callingPackage The package name of the caller.
     * @param timeoutMsec Timeout in milliseconds for the entire call.
     */
    fun create(
        context: Context,
        config: TransportManagerConfig,
        dataStream: UploadDataStream,
        dataLength: Long,
        url: String,
        headers: MutableMap<String, String>,
        formDataPartName: String?,
        formDataPartFileName: String?,
        callback: NetRequestCallback,
        firstAttempt: Boolean,
        retryOnServerError: Boolean,
        resumePolicy: Int,
        attemptDeduplication: Boolean,
        callingPackage: String,
        timeoutMsec: Long,
        netRequestLogger: TransportManagerStatus.Builder,
    ): NetRequest {
      val uri = Uri.parse(url)
      // Only https URLs to that upload host get the subclass with resume and deduplication;
      // everything else uses this base class, whose hooks do nothing.
      return if ("https" == uri.scheme &&
          uri.schemeSpecificPart.contains("//rupload.facebook.com/")) {
        MetaUploadServiceNetRequest(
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
            netRequestLogger)
      } else {
        // Default path including unknown schemes
        NetRequest(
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
            netRequestLogger)
      }
    }
  }
}
