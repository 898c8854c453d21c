// Stand-in for the platform transport framework's session parameters (no registry serves it):
// a plain value object that the platform fills from a client's request.
package horizonos.service.transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TransportSessionParams {
  private long mSessionId = 0;
  private String mOwnerPackageName;
  private int mOwnerUid = 0;
  private int mSessionState = 0;
  private int mStatusCode = -1;
  private String mResponseBody;
  private String mResponseHeaders;
  private String mUrl;
  private int mTransportMode = 0;
  private int mMethod = 0;
  private long mDataLength = -1;
  private String mFormDataPartName;
  private String mFormDataPartFileName;
  private boolean mRetryOnServerError = false;
  private int mResumePolicy = 0;
  private boolean mAttemptDeduplication = false;
  private int mTransportTaskType = 0;
  private String mTransportDataComponentStr;
  private long mTimeoutMsec = 0;
  private int mMaxRetries = 0;
  private float mRetryBackoffFactor = 0;
  private long mRetryBaseTimeoutMsec = 0;
  private final List<String> mPathList = new ArrayList<>();
  private final Map<String, String> mHeaders = new HashMap<>();

  public long getSessionId() {
    return mSessionId;
  }

  public String getOwnerPackageName() {
    return mOwnerPackageName;
  }

  public int getOwnerUid() {
    return mOwnerUid;
  }

  public int getSessionState() {
    return mSessionState;
  }

  public String getUrl() {
    return mUrl;
  }

  public int getTransportMode() {
    return mTransportMode;
  }

  public int getMethod() {
    return mMethod;
  }

  public long getDataLength() {
    return mDataLength;
  }

  public String getFormDataPartName() {
    return mFormDataPartName;
  }

  public String getFormDataPartFileName() {
    return mFormDataPartFileName;
  }

  public boolean getRetryOnServerError() {
    return mRetryOnServerError;
  }

  public int getResumePolicy() {
    return mResumePolicy;
  }

  public boolean getAttemptDeduplication() {
    return mAttemptDeduplication;
  }

  public int getTransportTaskType() {
    return mTransportTaskType;
  }

  public String getTransportDataComponentStr() {
    return mTransportDataComponentStr;
  }

  public long getTimeoutMsec() {
    return mTimeoutMsec;
  }

  public int getMaxRetries() {
    return mMaxRetries;
  }

  public float getRetryBackoffFactor() {
    return mRetryBackoffFactor;
  }

  public long getRetryBaseTimeoutMsec() {
    return mRetryBaseTimeoutMsec;
  }

  public List<String> getPathList() {
    return mPathList;
  }

  public Map<String, String> getHeaders() {
    return mHeaders;
  }

  public static final class Builder {
    private final TransportSessionParams mParams = new TransportSessionParams();

    public Builder setSessionId(long sessionId) {
      mParams.mSessionId = sessionId;
      return this;
    }

    public Builder setOwnerPackageName(String ownerPackageName) {
      mParams.mOwnerPackageName = ownerPackageName;
      return this;
    }

    public Builder setOwnerUid(int ownerUid) {
      mParams.mOwnerUid = ownerUid;
      return this;
    }

    public Builder setSessionState(int sessionState) {
      mParams.mSessionState = sessionState;
      return this;
    }

    public Builder setStatusCode(int statusCode) {
      mParams.mStatusCode = statusCode;
      return this;
    }

    public Builder setResponseBody(String responseBody) {
      mParams.mResponseBody = responseBody;
      return this;
    }

    public Builder setResponseHeaders(String responseHeaders) {
      mParams.mResponseHeaders = responseHeaders;
      return this;
    }

    public Builder setUrl(String url) {
      mParams.mUrl = url;
      return this;
    }

    public Builder setTransportMode(int transportMode) {
      mParams.mTransportMode = transportMode;
      return this;
    }

    public Builder setMethod(int method) {
      mParams.mMethod = method;
      return this;
    }

    public Builder setDataLength(long dataLength) {
      mParams.mDataLength = dataLength;
      return this;
    }

    public Builder setFormDataPartName(String formDataPartName) {
      mParams.mFormDataPartName = formDataPartName;
      return this;
    }

    public Builder setFormDataPartFileName(String formDataPartFileName) {
      mParams.mFormDataPartFileName = formDataPartFileName;
      return this;
    }

    public Builder setRetryOnServerError(boolean retryOnServerError) {
      mParams.mRetryOnServerError = retryOnServerError;
      return this;
    }

    public Builder setResumePolicy(int resumePolicy) {
      mParams.mResumePolicy = resumePolicy;
      return this;
    }

    public Builder setAttemptDeduplication(boolean attemptDeduplication) {
      mParams.mAttemptDeduplication = attemptDeduplication;
      return this;
    }

    public Builder setTransportTaskType(int transportTaskType) {
      mParams.mTransportTaskType = transportTaskType;
      return this;
    }

    public Builder setTransportDataComponentStr(String transportDataComponentStr) {
      mParams.mTransportDataComponentStr = transportDataComponentStr;
      return this;
    }

    public Builder setTimeoutMsec(long timeoutMsec) {
      mParams.mTimeoutMsec = timeoutMsec;
      return this;
    }

    public Builder setMaxRetries(int maxRetries) {
      mParams.mMaxRetries = maxRetries;
      return this;
    }

    public Builder setRetryBackoffFactor(float retryBackoffFactor) {
      mParams.mRetryBackoffFactor = retryBackoffFactor;
      return this;
    }

    public Builder setRetryBaseTimeoutMsec(long retryBaseTimeoutMsec) {
      mParams.mRetryBaseTimeoutMsec = retryBaseTimeoutMsec;
      return this;
    }

    public Builder addPath(String path) {
      mParams.mPathList.add(path);
      return this;
    }

    public Builder addHeaders(Map<String, String> headers) {
      mParams.mHeaders.putAll(headers);
      return this;
    }

    public TransportSessionParams build() {
      return mParams;
    }
  }
}
