package com.facebook.appperf.messagequeue.common;

import android.app.ActivityManager;

import com.facebook.infer.annotation.Nullsafe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells whether this process is in the foreground, for work that slows down in the background. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class AppStateTrigger {
  public static final AppStateTrigger sInstance = new AppStateTrigger();

  /**
   * Copy-on-write, so register() may run on any thread without a lock.
   */
  private final List<AppStateListener> mListeners = new CopyOnWriteArrayList<>();

  private AppStateTrigger() {}

  /** A process that the user can see, or that serves one, counts as in the foreground. */
  public boolean isInForeground() {
    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(info);
    // Importance grows as a process matters less, so foreground (100) through visible (200) pass;
    // perceptible (230) and above count as background.
    return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
  }

  public void register(AppStateListener listener) {
    mListeners.add(listener);
  }

  /** Marks a component whose pace follows the app state. */
  public interface AppStateListener {}
}
