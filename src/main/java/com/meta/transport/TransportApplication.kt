package com.meta.transport

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import com.facebook.debug.log.BLog

class TransportApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    // Either the build-time flag or the manifest's debuggable flag turns on verbose logging, so a
    // release build marked debuggable also logs verbosely.
    if (BuildConfig.DEBUG || applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
      // verbose logging in debug builds
      BLog.setLogLevel(Log.VERBOSE)
    } else {
      // info level and above in production builds
      BLog.setLogLevel(Log.INFO)
    }
    // Emitted after the level is set, so it shows at both VERBOSE and INFO.
    BLog.i("TransportApplication", "onCreate() complete")
  }

  companion object
}
