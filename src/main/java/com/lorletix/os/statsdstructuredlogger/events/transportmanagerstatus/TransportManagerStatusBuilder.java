/*
 * Fills a generated TransportManagerStatus protobuf builder and builds the message. The
 * constructor requires eventTrigger and sets it. Every setter copies a non-null argument into the
 * proto and returns this for chaining. Null arguments are skipped, so their fields stay unset.
 * List setters append with addAll rather than replace.
 */
package com.lorletix.os.statsdstructuredlogger.events.transportmanagerstatus;

import android.util.Log;

import com.lorletix.os.statsdstructuredlogger.events.TransportManagerStatusProto.TransportManagerStatus;
import com.lorletix.os.statsdstructuredlogger.events.TransportManagerStatusProto.TransportManagerStatus.Builder;

import java.util.List;

/** Builder class for TransportManagerStatus events. */
public class TransportManagerStatusBuilder {

  private static final String TAG = "TransportManagerStatusBuilder";

  /**
   * The one builder behind every setter; build reads its current state, so setters called after
   * build still change it and a second build reflects them.
   */
  private Builder mProto;

  /**
   * A null trigger is logged and rejected with IllegalArgumentException;
   * TransportManagerStatusLogger catches that type while building, so a failure there becomes a
   * null payload rather than a crash.
   */
  public TransportManagerStatusBuilder(String eventTrigger) {
    if (eventTrigger == null) {
      Log.e(TAG, "Null argument detected: eventTrigger, please ensure all arguments are valid");
      throw new IllegalArgumentException("eventTrigger must not be null");
    }
    mProto = TransportManagerStatus.newBuilder();
    mProto.setEventTrigger(eventTrigger);
  }

  /**
   * Boxed Long lets null mean leave unset; unboxing happens only inside the null check, so null
   * never throws here. The other Long setters follow the same rule.
   */
  public TransportManagerStatusBuilder setTransportSessionId(Long transportSessionId) {
    if (transportSessionId != null) mProto.setTransportSessionId(transportSessionId);
    return this;
  }

  /**
   * Only null is skipped; an empty string is non-null and is written to the field.
   */
  public TransportManagerStatusBuilder setTaskType(String taskType) {
    if (taskType != null) mProto.setTaskType(taskType);
    return this;
  }

  public TransportManagerStatusBuilder setTransportType(String transportType) {
    if (transportType != null) mProto.setTransportType(transportType);
    return this;
  }

  public TransportManagerStatusBuilder setTaskStatus(String taskStatus) {
    if (taskStatus != null) mProto.setTaskStatus(taskStatus);
    return this;
  }

  public TransportManagerStatusBuilder setErrorMessage(String errorMessage) {
    if (errorMessage != null) mProto.setErrorMessage(errorMessage);
    return this;
  }

  public TransportManagerStatusBuilder setRetryCount(Long retryCount) {
    if (retryCount != null) mProto.setRetryCount(retryCount);
    return this;
  }

  public TransportManagerStatusBuilder setCreationTime(Long creationTime) {
    if (creationTime != null) mProto.setCreationTime(creationTime);
    return this;
  }

  public TransportManagerStatusBuilder setCommitTime(Long commitTime) {
    if (commitTime != null) mProto.setCommitTime(commitTime);
    return this;
  }

  public TransportManagerStatusBuilder setRecentStartTime(Long recentStartTime) {
    if (recentStartTime != null) mProto.setRecentStartTime(recentStartTime);
    return this;
  }

  public TransportManagerStatusBuilder setCompleteTime(Long completeTime) {
    if (completeTime != null) mProto.setCompleteTime(completeTime);
    return this;
  }

  public TransportManagerStatusBuilder setRetryDelayMsec(Long retryDelayMsec) {
    if (retryDelayMsec != null) mProto.setRetryDelayMsec(retryDelayMsec);
    return this;
  }

  public TransportManagerStatusBuilder setTimeSpentTransportingMsec(
      Long timeSpentTransportingMsec) {
    // The if has no braces; its body is the single call on the next line.
    if (timeSpentTransportingMsec != null)
      mProto.setTimeSpentTransportingMsec(timeSpentTransportingMsec);
    return this;
  }

  public TransportManagerStatusBuilder setDataTransferredBytes(Long dataTransferredBytes) {
    if (dataTransferredBytes != null) mProto.setDataTransferredBytes(dataTransferredBytes);
    return this;
  }

  public TransportManagerStatusBuilder setDataSizeBytes(Long dataSizeBytes) {
    if (dataSizeBytes != null) mProto.setDataSizeBytes(dataSizeBytes);
    return this;
  }

  public TransportManagerStatusBuilder setEndpoint(String endpoint) {
    if (endpoint != null) mProto.setEndpoint(endpoint);
    return this;
  }

  public TransportManagerStatusBuilder setRequestor(String requestor) {
    if (requestor != null) mProto.setRequestor(requestor);
    return this;
  }

  /**
   * The count fields are set independently of the task lists; for example setPendingTaskCount(3L)
   * with a two-element pending list is stored as given, with no check that they match.
   */
  public TransportManagerStatusBuilder setPendingTaskCount(Long pendingTaskCount) {
    if (pendingTaskCount != null) mProto.setPendingTaskCount(pendingTaskCount);
    return this;
  }

  public TransportManagerStatusBuilder setActiveTaskCount(Long activeTaskCount) {
    if (activeTaskCount != null) mProto.setActiveTaskCount(activeTaskCount);
    return this;
  }

  public TransportManagerStatusBuilder setCanceledTaskCount(Long canceledTaskCount) {
    if (canceledTaskCount != null) mProto.setCanceledTaskCount(canceledTaskCount);
    return this;
  }

  public TransportManagerStatusBuilder setFailedTaskCount(Long failedTaskCount) {
    if (failedTaskCount != null) mProto.setFailedTaskCount(failedTaskCount);
    return this;
  }

  public TransportManagerStatusBuilder setSuccessfulTaskCount(Long successfulTaskCount) {
    if (successfulTaskCount != null) mProto.setSuccessfulTaskCount(successfulTaskCount);
    return this;
  }

  /**
   * Appends instead of replacing: calling it with [1, 2] and then [3] leaves pending tasks as [1,
   * 2, 3]. The other list setters behave the same way.
   */
  public TransportManagerStatusBuilder setPendingTasks(List<Long> pendingTasks) {
    if (pendingTasks != null) mProto.addAllPendingTasks(pendingTasks);
    return this;
  }

  public TransportManagerStatusBuilder setActiveTasks(List<Long> activeTasks) {
    if (activeTasks != null) mProto.addAllActiveTasks(activeTasks);
    return this;
  }

  public TransportManagerStatusBuilder setCanceledTasks(List<Long> canceledTasks) {
    if (canceledTasks != null) mProto.addAllCanceledTasks(canceledTasks);
    return this;
  }

  public TransportManagerStatusBuilder setFailedTasks(List<Long> failedTasks) {
    if (failedTasks != null) mProto.addAllFailedTasks(failedTasks);
    return this;
  }

  public TransportManagerStatusBuilder setSuccessfulTasks(List<Long> successfulTasks) {
    if (successfulTasks != null) mProto.addAllSuccessfulTasks(successfulTasks);
    return this;
  }

  public TransportManagerStatusBuilder setConcurrentTaskBudget(Long concurrentTaskBudget) {
    if (concurrentTaskBudget != null) mProto.setConcurrentTaskBudget(concurrentTaskBudget);
    return this;
  }

  public TransportManagerStatusBuilder setTaskDataSizeBudgetBytes(Long taskDataSizeBudgetBytes) {
    if (taskDataSizeBudgetBytes != null) mProto.setTaskDataSizeBudgetBytes(taskDataSizeBudgetBytes);
    return this;
  }

  /**
   * Appends like the task-list setters, so repeated calls accumulate budgets.
   */
  public TransportManagerStatusBuilder setTaskTypeBudget(List<Long> taskTypeBudget) {
    if (taskTypeBudget != null) mProto.addAllTaskTypeBudget(taskTypeBudget);
    return this;
  }

  public TransportManagerStatusBuilder setStatusCode(Long statusCode) {
    if (statusCode != null) mProto.setStatusCode(statusCode);
    return this;
  }

  public TransportManagerStatusBuilder setTransportMode(Long transportMode) {
    if (transportMode != null) mProto.setTransportMode(transportMode);
    return this;
  }

  public TransportManagerStatusBuilder setTransportMethod(Long transportMethod) {
    if (transportMethod != null) mProto.setTransportMethod(transportMethod);
    return this;
  }

  /**
   * The string is stored as given, with no format check.
   */
  public TransportManagerStatusBuilder setCurrentIpAddress(String currentIpAddress) {
    if (currentIpAddress != null) mProto.setCurrentIpAddress(currentIpAddress);
    return this;
  }

  /**
   * Produces the message that TransportManagerStatusLogger serializes into the event payload.
   */
  public TransportManagerStatus build() {
    return mProto.build();
  }
}
