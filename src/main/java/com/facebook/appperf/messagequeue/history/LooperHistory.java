/*
 * Keeps a time-bounded list of slow messages for one looper, each with the monitor readings taken
 * around it. When a message starts, every monitor is updated to set its baseline. When it ends, a
 * message over the threshold gets a new record that each monitor fills through capture, and the
 * record is appended. The deque is shared between the thread that appends and whichever thread
 * dumps, so both lock on it and drop entries older than the history length before using it.
 */
package com.facebook.appperf.messagequeue.history;

import com.facebook.appperf.messagequeue.common.ExtraDataProvider;
import com.facebook.appperf.messagequeue.monitor.IExecutionMonitor;
import com.facebook.appperf.messagequeue.monitor.MonitorRecord;
import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayDeque;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the messages of the last history length that ran longer than the threshold, each with what
 * the monitors captured when it ended.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class LooperHistory implements ILooperHistory {
  private final String mName;
  private final LooperHistoryConfig mConfig;
  private final List<IExecutionMonitor> mMonitors;
  private final Supplier<MonitorRecord> mRecordCreator;
  private final ArrayDeque<Entry> mHistory = new ArrayDeque<>();

  private static final class Entry {
    final LooperItem item;
    final MonitorRecord record;

    Entry(LooperItem item, MonitorRecord record) {
      this.item = item;
      this.record = record;
    }
  }

  public LooperHistory(
      String name,
      LooperHistoryConfig config,
      List<IExecutionMonitor> monitors,
      Supplier<MonitorRecord> recordCreator) {
    mName = name;
    mConfig = config;
    mMonitors = monitors;
    mRecordCreator = recordCreator;
  }

  @Override
  public String getName() {
    return mName;
  }

  /** The monitors start measuring from each message's start. */
  @Override
  public void messageStartAsync(LooperItem item) {
    for (IExecutionMonitor monitor : mMonitors) {
      monitor.update();
    }
  }

  @Override
  public void messageEndAsync(LooperItem item) {
    // Only strictly longer messages are kept: with a 16 ms threshold, a 16 ms message is dropped
    // and a 17 ms one is recorded.
    if (item.endUptime - item.startUptime <= mConfig.getHistoryThresholdInMs()) {
      return;
    }
    // Monitors capture only for kept messages, so a short message costs just the update at its
    // start.
    MonitorRecord record = mRecordCreator.get();
    for (IExecutionMonitor monitor : mMonitors) {
      monitor.capture(record);
    }
    synchronized (mHistory) {
      mHistory.addLast(new Entry(item, record));
      // Trimming against the new item's end bounds the deque even when no dump is ever taken.
      trim(item.endUptime);
    }
  }

  private void trim(long uptimeMillis) {
    while (!mHistory.isEmpty()
        && mHistory.peekFirst().item.endUptime < uptimeMillis - mConfig.getHistoryLength()) {
      mHistory.removeFirst();
    }
  }

  @Override
  public String getStateAsJson(long uptimeMillis) {
    JSONObject state = new JSONObject();
    try {
      JSONArray messages = new JSONArray();
      synchronized (mHistory) {
        // Trimming to the dump time also removes messages that aged out while no new slow message
        // arrived.
        trim(uptimeMillis);
        for (Entry entry : mHistory) {
          messages.put(toJson(entry));
        }
      }
      state.put("name", mName).put("uptime", uptimeMillis).put("messages", messages);
      for (IExecutionMonitor monitor : mMonitors) {
        // Monitors that also extend ExtraDataProvider add their own fields at the top level of the
        // state object.
        if (monitor instanceof ExtraDataProvider) {
          ((ExtraDataProvider) monitor).addExtraData(state, uptimeMillis);
        }
      }
    } catch (JSONException e) {
      // A JSONException still yields a JSON object holding the quoted error text; String.valueOf
      // turns a null message into the text null.
      return "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
    }
    return state.toString();
  }

  private static JSONObject toJson(Entry entry) throws JSONException {
    LooperItem item = entry.item;
    MonitorRecord record = entry.record;
    JSONObject json =
        new JSONObject()
            .put("target", item.target)
            .put("callback", item.callback)
            .put("what", item.what)
            .put("start", item.startUptime)
            .put("duration", item.endUptime - item.startUptime)
            .put("gc_count", record.mGcCount)
            .put("gc_time", record.mGcTime)
            .put("blocking_gc_count", record.mBlockingGcCount)
            .put("blocking_gc_time", record.mBlockingGcTime)
            .put("gc_interval", record.mGcMonitorInterval)
            .put("total_memory", record.mTotalMemory)
            .put("free_memory", record.mFreeMemory)
            .put("max_memory", record.mMaxMemory)
            .put("thread_cpu", record.mThreadCpuUsage)
            .put("proc_cpu", record.mProcCpuUsage)
            .put("thread_schedstat", record.mThreadSchedStat);
    // Memory info is optional in a record, so total_pss_kb appears only when a monitor filled it.
    if (record.mMemoryInfo != null) {
      json.put("total_pss_kb", record.mMemoryInfo.getTotalPss());
    }
    return json;
  }
}
