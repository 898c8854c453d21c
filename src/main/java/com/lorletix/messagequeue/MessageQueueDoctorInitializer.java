/*
 * Runs once per process to attach a message-history recorder to the main looper. A static flag,
 * the system property "debug.oculus.mqd.off" and the config's isEnabled are checked in that order,
 * and any of them can stop the run. If all pass, it builds one LooperHistory with CPU/IO, GC and
 * heap monitors and registers a LooperHistoryCollector for the main looper in the shared static
 * map. It then hooks the collector into HorizonMessageQueueLooper through
 * OculusMessageObserverWrapper and starts interception. The no-argument constructor is always
 * enabled, while the Context one defers to manifest meta-data.
 */
package com.lorletix.messagequeue;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;

import com.facebook.appperf.messagequeue.history.ILooperHistory;
import com.facebook.appperf.messagequeue.history.LooperHistory;
import com.facebook.appperf.messagequeue.history.LooperHistoryCollector;
import com.facebook.appperf.messagequeue.history.LooperHistoryCollectorConfig;
import com.facebook.appperf.messagequeue.history.LooperHistoryConfig;
import com.facebook.appperf.messagequeue.monitor.GcMonitor;
import com.facebook.appperf.messagequeue.monitor.IExecutionMonitor;
import com.facebook.appperf.messagequeue.monitor.JavaHeapMonitor;
import com.facebook.appperf.messagequeue.monitor.MonitorRecord;
import com.facebook.appperf.messagequeue.monitor.ProcStatMonitor;
import com.facebook.infer.annotation.Nullsafe;

import horizonos.os.diagnostics.utils.HorizonMessageQueueLooper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Initializes MQD for Oculus apps.
 *
 * <p>{@link com.lorletix.messagequeue.MessageQueueDoctorInitProvider} automatically calls this class
 * in {@link com.lorletix.messagequeue.MessageQueueDoctorInitProvider#onCreate()}.
 */
@SuppressLint({
  "CatchGeneralException",
  "EmptyCatchBlock",
  "AvoidSubClassing",
  "BadMethodUse-java.lang.Thread.start",
  "LogMethodNoExceptionInCatch",
  "BadMethodUse-android.util.Log.e",
  "BadMethodUse-android.util.Log.i"
})
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class MessageQueueDoctorInitializer implements Runnable {

  private static final String TAG = "MessageQueueDoctorInitializer";

  // Process-wide guard shared by every instance, so the provider and any other caller run the
  // setup at most once per flag state.
  private static boolean sInitialized = false;

  // Supplies both the on/off decision used in run and the history parameters passed to
  // LooperHistory.
  private final OculusLooperHistoryConfig mConfig;
  // Used only in log messages and resolved in the constructors.
  @Nullable private String mProcessName;

  // Constructor for system_server; always enabled.
  MessageQueueDoctorInitializer() {
    // Anonymous subclass overrides only isEnabled; the window, threshold and monitor flags come
    // from OculusLooperHistoryConfig.
    this.mConfig =
        new OculusLooperHistoryConfig() {
          @Override
          public final boolean isEnabled() {
            return true;
          }
        };
    mProcessName = "system_server";
    Log.i(TAG, "Initialized for: " + mProcessName);
  }

  MessageQueueDoctorInitializer(Context context) {
    this(
        context,
        new OculusLooperHistoryConfig() {
          @Override
          public final boolean isEnabled() {
            // Evaluated when run calls isEnabled, not at construction, so the manifest is read on
            // the thread that runs the initializer.
            return isManifestEnabled(context);
          }
        });
  }

  private MessageQueueDoctorInitializer(
      Context context, OculusLooperHistoryConfig looperHistoryConfig) {
    this.mConfig = looperHistoryConfig;
    // Application.getProcessName exists only from API 28, so older devices fall through to the
    // package name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      mProcessName = Application.getProcessName();
    }
    // Also covers a null result on newer devices, so the name is never null after construction.
    if (mProcessName == null) {
      mProcessName = context.getPackageName();
    }

    Log.i(TAG, "Initialized for: " + mProcessName);
  }

  @Override
  public final void run() {
    if (sInitialized) {
      Log.i(TAG, "Is already initialized for: " + mProcessName);
      return;
    }
    // Set before the off and enabled checks, so a run that finds MQD disabled still blocks every
    // later run in this process.
    sInitialized = true;

    // The property overrides the config; when unset it reads as false and the run continues.
    if (SystemProperties.getBoolean("debug.oculus.mqd.off", false)) {
      Log.i(TAG, "Is OFF for: " + mProcessName);
      return;
    }
    if (!mConfig.isEnabled()) {
      Log.i(TAG, "Is NOT Enabled for: " + mProcessName);
      return;
    }

    Looper looper = Looper.getMainLooper();
    // The map is static and keyed by looper, so a collector registered elsewhere for the main
    // looper stops this setup before anything is built.
    if (LooperHistoryCollector.sLooperHistoryCollectors.containsKey(looper)) {
      Log.i(TAG, "Already enabled for: " + mProcessName);
      return;
    } else {
      Log.i(TAG, "Is Enabled for: " + mProcessName);
    }

    ILooperHistory[] looperHistories;
    {
      LooperHistoryConfig config = mConfig;

      List<ILooperHistory> looperHistoryList = new ArrayList<>();
      List<IExecutionMonitor> monitors = new ArrayList<>();
      // With OculusLooperHistoryConfig all three flags are true, so the list ends up holding
      // ProcStatMonitor, GcMonitor and JavaHeapMonitor, in that order.
      if (config.isEnableExecutionMonitor()) {
        if (config.isEnableCpuAndIoUsageMonitor()) {
          // The ProcStatMonitor instance is created lazily and shared through a static field,
          // while the GC and heap monitors are new on each run.
          if (ProcStatMonitor.sProcStatMonitor == null) {
            ProcStatMonitor.sProcStatMonitor = new ProcStatMonitor();
          }
          monitors.add(ProcStatMonitor.sProcStatMonitor);
        }
        if (config.isEnableGcMonitoring()) {
          monitors.add(new GcMonitor());
          monitors.add(new JavaHeapMonitor());
        }
      }

      // OculusMessageObserverWrapper.dumpAllMessages finds the history by this exact name;
      // changing it makes the dump report the feature as disabled.
      looperHistoryList.add(
          new LooperHistory("anr_looper_history", config, monitors, MonitorRecord.getCreator()));

      looperHistories = looperHistoryList.toArray(new ILooperHistory[looperHistoryList.size()]);
    }

    LooperHistoryCollectorConfig looperHistoryCollectorConfig =
        new OculusLooperHistoryCollectorConfig();

    looper = Looper.getMainLooper();

    LooperHistoryCollector looperHistoryCollector =
        LooperHistoryCollector.sLooperHistoryCollectors.get(looper);

    // Get-then-put: if a collector appeared after the earlier check, that one is kept and the
    // histories built above are not used.
    if (looperHistoryCollector == null) {
      looperHistoryCollector =
          new LooperHistoryCollector(looper, looperHistoryCollectorConfig, looperHistories);
      LooperHistoryCollector.sLooperHistoryCollectors.put(looper, looperHistoryCollector);
    }

    // Any Throwable from registering the observer is only logged; execution still reaches
    // startIntercepting below.
    try {
      HorizonMessageQueueLooper.setMainThreadObserver(
          new OculusMessageObserverWrapper(looperHistoryCollector));
    } catch (Throwable e) {
      Log.e(TAG, "Can't register looper listener for: " + mProcessName);
    }

    looperHistoryCollector.startIntercepting(Looper.getMainLooper(), "oculus");
    Log.i(TAG, "Registered with Looper Listener for: " + mProcessName);
  }

  // Returns true only when the app's manifest meta-data sets "com.lorletix.messagequeue.doctor" to
  // true. A missing PackageManager, a lookup failure or absent meta-data all yield false.
  public static boolean isManifestEnabled(Context context) {
    PackageManager packageManager = context.getPackageManager();
    if (packageManager == null) {
      return false;
    }
    ApplicationInfo applicationInfo;
    try {
      // GET_META_DATA is required for metaData to be filled in; without it metaData stays null and
      // the method returns false.
      applicationInfo =
          packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (Throwable e) {
      return false;
    }
    if (applicationInfo != null && applicationInfo.metaData != null) {
      return applicationInfo.metaData.getBoolean("com.lorletix.messagequeue.doctor", false);
    } else {
      return false;
    }
  }
}
