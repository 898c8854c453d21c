package com.lorletix.os.statsdstructuredlogger.events;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
public final class TransportManagerStatusProto {
    private TransportManagerStatusProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class TransportManagerStatus extends GeneratedMessageLite<
            TransportManagerStatus, TransportManagerStatus.Builder> implements
            TransportManagerStatusOrBuilder {
        private int bitField0_;
        public static final int EVENTTRIGGER_FIELD_NUMBER = 1;
        private String eventTrigger_;
        public static final int TRANSPORTSESSIONID_FIELD_NUMBER = 2;
        private long transportSessionId_;
        public static final int TASKTYPE_FIELD_NUMBER = 3;
        private String taskType_;
        public static final int TRANSPORTTYPE_FIELD_NUMBER = 4;
        private String transportType_;
        public static final int TASKSTATUS_FIELD_NUMBER = 5;
        private String taskStatus_;
        public static final int ERRORMESSAGE_FIELD_NUMBER = 6;
        private String errorMessage_;
        public static final int RETRYCOUNT_FIELD_NUMBER = 7;
        private long retryCount_;
        public static final int CREATIONTIME_FIELD_NUMBER = 8;
        private long creationTime_;
        public static final int COMMITTIME_FIELD_NUMBER = 9;
        private long commitTime_;
        public static final int COMPLETETIME_FIELD_NUMBER = 10;
        private long completeTime_;
        public static final int RETRYDELAYSEC_FIELD_NUMBER = 11;
        private long retryDelaySec_;
        public static final int TIMESPENTTRANSPORTINGMSEC_FIELD_NUMBER = 12;
        private long timeSpentTransportingMsec_;
        public static final int DATATRANSFERREDBYTES_FIELD_NUMBER = 13;
        private long dataTransferredBytes_;
        public static final int DATASIZEBYTES_FIELD_NUMBER = 14;
        private long dataSizeBytes_;
        public static final int ENDPOINT_FIELD_NUMBER = 15;
        private String endpoint_;
        public static final int REQUESTOR_FIELD_NUMBER = 16;
        private String requestor_;
        public static final int PENDINGTASKCOUNT_FIELD_NUMBER = 17;
        private long pendingTaskCount_;
        public static final int ACTIVETASKCOUNT_FIELD_NUMBER = 18;
        private long activeTaskCount_;
        public static final int CANCELEDTASKCOUNT_FIELD_NUMBER = 19;
        private long canceledTaskCount_;
        public static final int FAILEDTASKCOUNT_FIELD_NUMBER = 20;
        private long failedTaskCount_;
        public static final int SUCCESSFULTASKCOUNT_FIELD_NUMBER = 21;
        private long successfulTaskCount_;
        public static final int PENDINGTASKS_FIELD_NUMBER = 22;
        private Internal.LongList pendingTasks_;
        public static final int ACTIVETASKS_FIELD_NUMBER = 23;
        private Internal.LongList activeTasks_;
        public static final int CANCELEDTASKS_FIELD_NUMBER = 24;
        private Internal.LongList canceledTasks_;
        public static final int FAILEDTASKS_FIELD_NUMBER = 25;
        private Internal.LongList failedTasks_;
        public static final int SUCCESSFULTASKS_FIELD_NUMBER = 26;
        private Internal.LongList successfulTasks_;
        public static final int UPLOADBANDWIDTHCAPABILITYKBPS_FIELD_NUMBER = 27;
        private long uploadBandwidthCapabilityKbps_;
        public static final int DOWNLOADBANDWIDTHCAPABILITYKBPS_FIELD_NUMBER = 28;
        private long downloadBandwidthCapabilityKbps_;
        public static final int RETRYDELAYMSEC_FIELD_NUMBER = 29;
        private long retryDelayMsec_;
        public static final int RECENTSTARTTIME_FIELD_NUMBER = 30;
        private long recentStartTime_;
        public static final int CONCURRENTTASKBUDGET_FIELD_NUMBER = 31;
        private long concurrentTaskBudget_;
        public static final int TASKDATASIZEBUDGETBYTES_FIELD_NUMBER = 32;
        private long taskDataSizeBudgetBytes_;
        public static final int TASKTYPEBUDGET_FIELD_NUMBER = 33;
        private Internal.LongList taskTypeBudget_;
        public static final int STATUSCODE_FIELD_NUMBER = 34;
        private long statusCode_;
        public static final int TRANSPORTMODE_FIELD_NUMBER = 35;
        private long transportMode_;
        public static final int TRANSPORTMETHOD_FIELD_NUMBER = 36;
        private long transportMethod_;
        public static final int CURRENTIPADDRESS_FIELD_NUMBER = 37;
        private String currentIpAddress_;

        private TransportManagerStatus() {
            eventTrigger_ = "";
            taskType_ = "";
            transportType_ = "";
            taskStatus_ = "";
            errorMessage_ = "";
            endpoint_ = "";
            requestor_ = "";
            pendingTasks_ = emptyLongList();
            activeTasks_ = emptyLongList();
            canceledTasks_ = emptyLongList();
            failedTasks_ = emptyLongList();
            successfulTasks_ = emptyLongList();
            taskTypeBudget_ = emptyLongList();
            currentIpAddress_ = "";
        }

        @Override
        public boolean hasEventTrigger() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        @Override
        public String getEventTrigger() {
            return eventTrigger_;
        }

        @Override
        public ByteString getEventTriggerBytes() {
            return ByteString.copyFromUtf8(eventTrigger_);
        }

        private void setEventTrigger(String value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            eventTrigger_ = value;
        }

        private void clearEventTrigger() {
            bitField0_ = (bitField0_ & ~0x00000001);
            eventTrigger_ = getDefaultInstance().getEventTrigger();
        }

        private void setEventTriggerBytes(ByteString value) {
            eventTrigger_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        @Override
        public boolean hasTransportSessionId() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        @Override
        public long getTransportSessionId() {
            return transportSessionId_;
        }

        private void setTransportSessionId(long value) {
            bitField0_ |= 0x00000002;
            transportSessionId_ = value;
        }

        private void clearTransportSessionId() {
            bitField0_ = (bitField0_ & ~0x00000002);
            transportSessionId_ = 0L;
        }

        @Override
        public boolean hasTaskType() {
            return ((bitField0_ & 0x00000004) != 0);
        }

        @Override
        public String getTaskType() {
            return taskType_;
        }

        @Override
        public ByteString getTaskTypeBytes() {
            return ByteString.copyFromUtf8(taskType_);
        }

        private void setTaskType(String value) {
            value.getClass();
            bitField0_ |= 0x00000004;
            taskType_ = value;
        }

        private void clearTaskType() {
            bitField0_ = (bitField0_ & ~0x00000004);
            taskType_ = getDefaultInstance().getTaskType();
        }

        private void setTaskTypeBytes(ByteString value) {
            taskType_ = value.toStringUtf8();
            bitField0_ |= 0x00000004;
        }

        @Override
        public boolean hasTransportType() {
            return ((bitField0_ & 0x00000008) != 0);
        }

        @Override
        public String getTransportType() {
            return transportType_;
        }

        @Override
        public ByteString getTransportTypeBytes() {
            return ByteString.copyFromUtf8(transportType_);
        }

        private void setTransportType(String value) {
            value.getClass();
            bitField0_ |= 0x00000008;
            transportType_ = value;
        }

        private void clearTransportType() {
            bitField0_ = (bitField0_ & ~0x00000008);
            transportType_ = getDefaultInstance().getTransportType();
        }

        private void setTransportTypeBytes(ByteString value) {
            transportType_ = value.toStringUtf8();
            bitField0_ |= 0x00000008;
        }

        @Override
        public boolean hasTaskStatus() {
            return ((bitField0_ & 0x00000010) != 0);
        }

        @Override
        public String getTaskStatus() {
            return taskStatus_;
        }

        @Override
        public ByteString getTaskStatusBytes() {
            return ByteString.copyFromUtf8(taskStatus_);
        }

        private void setTaskStatus(String value) {
            value.getClass();
            bitField0_ |= 0x00000010;
            taskStatus_ = value;
        }

        private void clearTaskStatus() {
            bitField0_ = (bitField0_ & ~0x00000010);
            taskStatus_ = getDefaultInstance().getTaskStatus();
        }

        private void setTaskStatusBytes(ByteString value) {
            taskStatus_ = value.toStringUtf8();
            bitField0_ |= 0x00000010;
        }

        @Override
        public boolean hasErrorMessage() {
            return ((bitField0_ & 0x00000020) != 0);
        }

        @Override
        public String getErrorMessage() {
            return errorMessage_;
        }

        @Override
        public ByteString getErrorMessageBytes() {
            return ByteString.copyFromUtf8(errorMessage_);
        }

        private void setErrorMessage(String value) {
            value.getClass();
            bitField0_ |= 0x00000020;
            errorMessage_ = value;
        }

        private void clearErrorMessage() {
            bitField0_ = (bitField0_ & ~0x00000020);
            errorMessage_ = getDefaultInstance().getErrorMessage();
        }

        private void setErrorMessageBytes(ByteString value) {
            errorMessage_ = value.toStringUtf8();
            bitField0_ |= 0x00000020;
        }

        @Override
        public boolean hasRetryCount() {
            return ((bitField0_ & 0x00000040) != 0);
        }

        @Override
        public long getRetryCount() {
            return retryCount_;
        }

        private void setRetryCount(long value) {
            bitField0_ |= 0x00000040;
            retryCount_ = value;
        }

        private void clearRetryCount() {
            bitField0_ = (bitField0_ & ~0x00000040);
            retryCount_ = 0L;
        }

        @Override
        public boolean hasCreationTime() {
            return ((bitField0_ & 0x00000080) != 0);
        }

        @Override
        public long getCreationTime() {
            return creationTime_;
        }

        private void setCreationTime(long value) {
            bitField0_ |= 0x00000080;
            creationTime_ = value;
        }

        private void clearCreationTime() {
            bitField0_ = (bitField0_ & ~0x00000080);
            creationTime_ = 0L;
        }

        @Override
        public boolean hasCommitTime() {
            return ((bitField0_ & 0x00000100) != 0);
        }

        @Override
        public long getCommitTime() {
            return commitTime_;
        }

        private void setCommitTime(long value) {
            bitField0_ |= 0x00000100;
            commitTime_ = value;
        }

        private void clearCommitTime() {
            bitField0_ = (bitField0_ & ~0x00000100);
            commitTime_ = 0L;
        }

        @Override
        public boolean hasCompleteTime() {
            return ((bitField0_ & 0x00000200) != 0);
        }

        @Override
        public long getCompleteTime() {
            return completeTime_;
        }

        private void setCompleteTime(long value) {
            bitField0_ |= 0x00000200;
            completeTime_ = value;
        }

        private void clearCompleteTime() {
            bitField0_ = (bitField0_ & ~0x00000200);
            completeTime_ = 0L;
        }

        @Override
        public boolean hasRetryDelaySec() {
            return ((bitField0_ & 0x00000400) != 0);
        }

        @Override
        public long getRetryDelaySec() {
            return retryDelaySec_;
        }

        private void setRetryDelaySec(long value) {
            bitField0_ |= 0x00000400;
            retryDelaySec_ = value;
        }

        private void clearRetryDelaySec() {
            bitField0_ = (bitField0_ & ~0x00000400);
            retryDelaySec_ = 0L;
        }

        @Override
        public boolean hasTimeSpentTransportingMsec() {
            return ((bitField0_ & 0x00000800) != 0);
        }

        @Override
        public long getTimeSpentTransportingMsec() {
            return timeSpentTransportingMsec_;
        }

        private void setTimeSpentTransportingMsec(long value) {
            bitField0_ |= 0x00000800;
            timeSpentTransportingMsec_ = value;
        }

        private void clearTimeSpentTransportingMsec() {
            bitField0_ = (bitField0_ & ~0x00000800);
            timeSpentTransportingMsec_ = 0L;
        }

        @Override
        public boolean hasDataTransferredBytes() {
            return ((bitField0_ & 0x00001000) != 0);
        }

        @Override
        public long getDataTransferredBytes() {
            return dataTransferredBytes_;
        }

        private void setDataTransferredBytes(long value) {
            bitField0_ |= 0x00001000;
            dataTransferredBytes_ = value;
        }

        private void clearDataTransferredBytes() {
            bitField0_ = (bitField0_ & ~0x00001000);
            dataTransferredBytes_ = 0L;
        }

        @Override
        public boolean hasDataSizeBytes() {
            return ((bitField0_ & 0x00002000) != 0);
        }

        @Override
        public long getDataSizeBytes() {
            return dataSizeBytes_;
        }

        private void setDataSizeBytes(long value) {
            bitField0_ |= 0x00002000;
            dataSizeBytes_ = value;
        }

        private void clearDataSizeBytes() {
            bitField0_ = (bitField0_ & ~0x00002000);
            dataSizeBytes_ = 0L;
        }

        @Override
        public boolean hasEndpoint() {
            return ((bitField0_ & 0x00004000) != 0);
        }

        @Override
        public String getEndpoint() {
            return endpoint_;
        }

        @Override
        public ByteString getEndpointBytes() {
            return ByteString.copyFromUtf8(endpoint_);
        }

        private void setEndpoint(String value) {
            value.getClass();
            bitField0_ |= 0x00004000;
            endpoint_ = value;
        }

        private void clearEndpoint() {
            bitField0_ = (bitField0_ & ~0x00004000);
            endpoint_ = getDefaultInstance().getEndpoint();
        }

        private void setEndpointBytes(ByteString value) {
            endpoint_ = value.toStringUtf8();
            bitField0_ |= 0x00004000;
        }

        @Override
        public boolean hasRequestor() {
            return ((bitField0_ & 0x00008000) != 0);
        }

        @Override
        public String getRequestor() {
            return requestor_;
        }

        @Override
        public ByteString getRequestorBytes() {
            return ByteString.copyFromUtf8(requestor_);
        }

        private void setRequestor(String value) {
            value.getClass();
            bitField0_ |= 0x00008000;
            requestor_ = value;
        }

        private void clearRequestor() {
            bitField0_ = (bitField0_ & ~0x00008000);
            requestor_ = getDefaultInstance().getRequestor();
        }

        private void setRequestorBytes(ByteString value) {
            requestor_ = value.toStringUtf8();
            bitField0_ |= 0x00008000;
        }

        @Override
        public boolean hasPendingTaskCount() {
            return ((bitField0_ & 0x00010000) != 0);
        }

        @Override
        public long getPendingTaskCount() {
            return pendingTaskCount_;
        }

        private void setPendingTaskCount(long value) {
            bitField0_ |= 0x00010000;
            pendingTaskCount_ = value;
        }

        private void clearPendingTaskCount() {
            bitField0_ = (bitField0_ & ~0x00010000);
            pendingTaskCount_ = 0L;
        }

        @Override
        public boolean hasActiveTaskCount() {
            return ((bitField0_ & 0x00020000) != 0);
        }

        @Override
        public long getActiveTaskCount() {
            return activeTaskCount_;
        }

        private void setActiveTaskCount(long value) {
            bitField0_ |= 0x00020000;
            activeTaskCount_ = value;
        }

        private void clearActiveTaskCount() {
            bitField0_ = (bitField0_ & ~0x00020000);
            activeTaskCount_ = 0L;
        }

        @Override
        public boolean hasCanceledTaskCount() {
            return ((bitField0_ & 0x00040000) != 0);
        }

        @Override
        public long getCanceledTaskCount() {
            return canceledTaskCount_;
        }

        private void setCanceledTaskCount(long value) {
            bitField0_ |= 0x00040000;
            canceledTaskCount_ = value;
        }

        private void clearCanceledTaskCount() {
            bitField0_ = (bitField0_ & ~0x00040000);
            canceledTaskCount_ = 0L;
        }

        @Override
        public boolean hasFailedTaskCount() {
            return ((bitField0_ & 0x00080000) != 0);
        }

        @Override
        public long getFailedTaskCount() {
            return failedTaskCount_;
        }

        private void setFailedTaskCount(long value) {
            bitField0_ |= 0x00080000;
            failedTaskCount_ = value;
        }

        private void clearFailedTaskCount() {
            bitField0_ = (bitField0_ & ~0x00080000);
            failedTaskCount_ = 0L;
        }

        @Override
        public boolean hasSuccessfulTaskCount() {
            return ((bitField0_ & 0x00100000) != 0);
        }

        @Override
        public long getSuccessfulTaskCount() {
            return successfulTaskCount_;
        }

        private void setSuccessfulTaskCount(long value) {
            bitField0_ |= 0x00100000;
            successfulTaskCount_ = value;
        }

        private void clearSuccessfulTaskCount() {
            bitField0_ = (bitField0_ & ~0x00100000);
            successfulTaskCount_ = 0L;
        }

        @Override
        public List<Long> getPendingTasksList() {
            return pendingTasks_;
        }

        @Override
        public int getPendingTasksCount() {
            return pendingTasks_.size();
        }

        @Override
        public long getPendingTasks(int index) {
            return pendingTasks_.getLong(index);
        }

        private void ensurePendingTasksIsMutable() {
            Internal.LongList tmp = pendingTasks_;
            if (!tmp.isModifiable()) {
                pendingTasks_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setPendingTasks(int index, long value) {
            ensurePendingTasksIsMutable();
            pendingTasks_.setLong(index, value);
        }

        private void addPendingTasks(long value) {
            ensurePendingTasksIsMutable();
            pendingTasks_.addLong(value);
        }

        private void addAllPendingTasks(java.lang.Iterable<? extends Long> values) {
            ensurePendingTasksIsMutable();
            AbstractMessageLite.addAll(values, pendingTasks_);
        }

        private void clearPendingTasks() {
            pendingTasks_ = emptyLongList();
        }

        @Override
        public List<Long> getActiveTasksList() {
            return activeTasks_;
        }

        @Override
        public int getActiveTasksCount() {
            return activeTasks_.size();
        }

        @Override
        public long getActiveTasks(int index) {
            return activeTasks_.getLong(index);
        }

        private void ensureActiveTasksIsMutable() {
            Internal.LongList tmp = activeTasks_;
            if (!tmp.isModifiable()) {
                activeTasks_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setActiveTasks(int index, long value) {
            ensureActiveTasksIsMutable();
            activeTasks_.setLong(index, value);
        }

        private void addActiveTasks(long value) {
            ensureActiveTasksIsMutable();
            activeTasks_.addLong(value);
        }

        private void addAllActiveTasks(java.lang.Iterable<? extends Long> values) {
            ensureActiveTasksIsMutable();
            AbstractMessageLite.addAll(values, activeTasks_);
        }

        private void clearActiveTasks() {
            activeTasks_ = emptyLongList();
        }

        @Override
        public List<Long> getCanceledTasksList() {
            return canceledTasks_;
        }

        @Override
        public int getCanceledTasksCount() {
            return canceledTasks_.size();
        }

        @Override
        public long getCanceledTasks(int index) {
            return canceledTasks_.getLong(index);
        }

        private void ensureCanceledTasksIsMutable() {
            Internal.LongList tmp = canceledTasks_;
            if (!tmp.isModifiable()) {
                canceledTasks_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setCanceledTasks(int index, long value) {
            ensureCanceledTasksIsMutable();
            canceledTasks_.setLong(index, value);
        }

        private void addCanceledTasks(long value) {
            ensureCanceledTasksIsMutable();
            canceledTasks_.addLong(value);
        }

        private void addAllCanceledTasks(java.lang.Iterable<? extends Long> values) {
            ensureCanceledTasksIsMutable();
            AbstractMessageLite.addAll(values, canceledTasks_);
        }

        private void clearCanceledTasks() {
            canceledTasks_ = emptyLongList();
        }

        @Override
        public List<Long> getFailedTasksList() {
            return failedTasks_;
        }

        @Override
        public int getFailedTasksCount() {
            return failedTasks_.size();
        }

        @Override
        public long getFailedTasks(int index) {
            return failedTasks_.getLong(index);
        }

        private void ensureFailedTasksIsMutable() {
            Internal.LongList tmp = failedTasks_;
            if (!tmp.isModifiable()) {
                failedTasks_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setFailedTasks(int index, long value) {
            ensureFailedTasksIsMutable();
            failedTasks_.setLong(index, value);
        }

        private void addFailedTasks(long value) {
            ensureFailedTasksIsMutable();
            failedTasks_.addLong(value);
        }

        private void addAllFailedTasks(java.lang.Iterable<? extends Long> values) {
            ensureFailedTasksIsMutable();
            AbstractMessageLite.addAll(values, failedTasks_);
        }

        private void clearFailedTasks() {
            failedTasks_ = emptyLongList();
        }

        @Override
        public List<Long> getSuccessfulTasksList() {
            return successfulTasks_;
        }

        @Override
        public int getSuccessfulTasksCount() {
            return successfulTasks_.size();
        }

        @Override
        public long getSuccessfulTasks(int index) {
            return successfulTasks_.getLong(index);
        }

        private void ensureSuccessfulTasksIsMutable() {
            Internal.LongList tmp = successfulTasks_;
            if (!tmp.isModifiable()) {
                successfulTasks_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setSuccessfulTasks(int index, long value) {
            ensureSuccessfulTasksIsMutable();
            successfulTasks_.setLong(index, value);
        }

        private void addSuccessfulTasks(long value) {
            ensureSuccessfulTasksIsMutable();
            successfulTasks_.addLong(value);
        }

        private void addAllSuccessfulTasks(java.lang.Iterable<? extends Long> values) {
            ensureSuccessfulTasksIsMutable();
            AbstractMessageLite.addAll(values, successfulTasks_);
        }

        private void clearSuccessfulTasks() {
            successfulTasks_ = emptyLongList();
        }

        @Override
        public boolean hasUploadBandwidthCapabilityKbps() {
            return ((bitField0_ & 0x00200000) != 0);
        }

        @Override
        public long getUploadBandwidthCapabilityKbps() {
            return uploadBandwidthCapabilityKbps_;
        }

        private void setUploadBandwidthCapabilityKbps(long value) {
            bitField0_ |= 0x00200000;
            uploadBandwidthCapabilityKbps_ = value;
        }

        private void clearUploadBandwidthCapabilityKbps() {
            bitField0_ = (bitField0_ & ~0x00200000);
            uploadBandwidthCapabilityKbps_ = 0L;
        }

        @Override
        public boolean hasDownloadBandwidthCapabilityKbps() {
            return ((bitField0_ & 0x00400000) != 0);
        }

        @Override
        public long getDownloadBandwidthCapabilityKbps() {
            return downloadBandwidthCapabilityKbps_;
        }

        private void setDownloadBandwidthCapabilityKbps(long value) {
            bitField0_ |= 0x00400000;
            downloadBandwidthCapabilityKbps_ = value;
        }

        private void clearDownloadBandwidthCapabilityKbps() {
            bitField0_ = (bitField0_ & ~0x00400000);
            downloadBandwidthCapabilityKbps_ = 0L;
        }

        @Override
        public boolean hasRetryDelayMsec() {
            return ((bitField0_ & 0x00800000) != 0);
        }

        @Override
        public long getRetryDelayMsec() {
            return retryDelayMsec_;
        }

        private void setRetryDelayMsec(long value) {
            bitField0_ |= 0x00800000;
            retryDelayMsec_ = value;
        }

        private void clearRetryDelayMsec() {
            bitField0_ = (bitField0_ & ~0x00800000);
            retryDelayMsec_ = 0L;
        }

        @Override
        public boolean hasRecentStartTime() {
            return ((bitField0_ & 0x01000000) != 0);
        }

        @Override
        public long getRecentStartTime() {
            return recentStartTime_;
        }

        private void setRecentStartTime(long value) {
            bitField0_ |= 0x01000000;
            recentStartTime_ = value;
        }

        private void clearRecentStartTime() {
            bitField0_ = (bitField0_ & ~0x01000000);
            recentStartTime_ = 0L;
        }

        @Override
        public boolean hasConcurrentTaskBudget() {
            return ((bitField0_ & 0x02000000) != 0);
        }

        @Override
        public long getConcurrentTaskBudget() {
            return concurrentTaskBudget_;
        }

        private void setConcurrentTaskBudget(long value) {
            bitField0_ |= 0x02000000;
            concurrentTaskBudget_ = value;
        }

        private void clearConcurrentTaskBudget() {
            bitField0_ = (bitField0_ & ~0x02000000);
            concurrentTaskBudget_ = 0L;
        }

        @Override
        public boolean hasTaskDataSizeBudgetBytes() {
            return ((bitField0_ & 0x04000000) != 0);
        }

        @Override
        public long getTaskDataSizeBudgetBytes() {
            return taskDataSizeBudgetBytes_;
        }

        private void setTaskDataSizeBudgetBytes(long value) {
            bitField0_ |= 0x04000000;
            taskDataSizeBudgetBytes_ = value;
        }

        private void clearTaskDataSizeBudgetBytes() {
            bitField0_ = (bitField0_ & ~0x04000000);
            taskDataSizeBudgetBytes_ = 0L;
        }

        @Override
        public List<Long> getTaskTypeBudgetList() {
            return taskTypeBudget_;
        }

        @Override
        public int getTaskTypeBudgetCount() {
            return taskTypeBudget_.size();
        }

        @Override
        public long getTaskTypeBudget(int index) {
            return taskTypeBudget_.getLong(index);
        }

        private void ensureTaskTypeBudgetIsMutable() {
            Internal.LongList tmp = taskTypeBudget_;
            if (!tmp.isModifiable()) {
                taskTypeBudget_ = GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setTaskTypeBudget(int index, long value) {
            ensureTaskTypeBudgetIsMutable();
            taskTypeBudget_.setLong(index, value);
        }

        private void addTaskTypeBudget(long value) {
            ensureTaskTypeBudgetIsMutable();
            taskTypeBudget_.addLong(value);
        }

        private void addAllTaskTypeBudget(java.lang.Iterable<? extends Long> values) {
            ensureTaskTypeBudgetIsMutable();
            AbstractMessageLite.addAll(values, taskTypeBudget_);
        }

        private void clearTaskTypeBudget() {
            taskTypeBudget_ = emptyLongList();
        }

        @Override
        public boolean hasStatusCode() {
            return ((bitField0_ & 0x08000000) != 0);
        }

        @Override
        public long getStatusCode() {
            return statusCode_;
        }

        private void setStatusCode(long value) {
            bitField0_ |= 0x08000000;
            statusCode_ = value;
        }

        private void clearStatusCode() {
            bitField0_ = (bitField0_ & ~0x08000000);
            statusCode_ = 0L;
        }

        @Override
        public boolean hasTransportMode() {
            return ((bitField0_ & 0x10000000) != 0);
        }

        @Override
        public long getTransportMode() {
            return transportMode_;
        }

        private void setTransportMode(long value) {
            bitField0_ |= 0x10000000;
            transportMode_ = value;
        }

        private void clearTransportMode() {
            bitField0_ = (bitField0_ & ~0x10000000);
            transportMode_ = 0L;
        }

        @Override
        public boolean hasTransportMethod() {
            return ((bitField0_ & 0x20000000) != 0);
        }

        @Override
        public long getTransportMethod() {
            return transportMethod_;
        }

        private void setTransportMethod(long value) {
            bitField0_ |= 0x20000000;
            transportMethod_ = value;
        }

        private void clearTransportMethod() {
            bitField0_ = (bitField0_ & ~0x20000000);
            transportMethod_ = 0L;
        }

        @Override
        public boolean hasCurrentIpAddress() {
            return ((bitField0_ & 0x40000000) != 0);
        }

        @Override
        public String getCurrentIpAddress() {
            return currentIpAddress_;
        }

        @Override
        public ByteString getCurrentIpAddressBytes() {
            return ByteString.copyFromUtf8(currentIpAddress_);
        }

        private void setCurrentIpAddress(String value) {
            value.getClass();
            bitField0_ |= 0x40000000;
            currentIpAddress_ = value;
        }

        private void clearCurrentIpAddress() {
            bitField0_ = (bitField0_ & ~0x40000000);
            currentIpAddress_ = getDefaultInstance().getCurrentIpAddress();
        }

        private void setCurrentIpAddressBytes(ByteString value) {
            currentIpAddress_ = value.toStringUtf8();
            bitField0_ |= 0x40000000;
        }

        public static TransportManagerStatus parseFrom(ByteBuffer data) throws
                InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TransportManagerStatus parseFrom(ByteBuffer data,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TransportManagerStatus parseFrom(ByteString data) throws
                InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TransportManagerStatus parseFrom(ByteString data,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TransportManagerStatus parseFrom(byte[] data) throws
                InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TransportManagerStatus parseFrom(byte[] data,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TransportManagerStatus parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TransportManagerStatus parseFrom(InputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TransportManagerStatus parseDelimitedFrom(InputStream input) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static TransportManagerStatus parseDelimitedFrom(InputStream input,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TransportManagerStatus parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TransportManagerStatus parseFrom(
                CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(TransportManagerStatus prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<TransportManagerStatus, Builder> implements
                TransportManagerStatusOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public boolean hasEventTrigger() {
                return instance.hasEventTrigger();
            }

            @Override
            public String getEventTrigger() {
                return instance.getEventTrigger();
            }

            @Override
            public ByteString getEventTriggerBytes() {
                return instance.getEventTriggerBytes();
            }

            public Builder setEventTrigger(String value) {
                copyOnWrite();
                instance.setEventTrigger(value);
                return this;
            }

            public Builder clearEventTrigger() {
                copyOnWrite();
                instance.clearEventTrigger();
                return this;
            }

            public Builder setEventTriggerBytes(ByteString value) {
                copyOnWrite();
                instance.setEventTriggerBytes(value);
                return this;
            }

            @Override
            public boolean hasTransportSessionId() {
                return instance.hasTransportSessionId();
            }

            @Override
            public long getTransportSessionId() {
                return instance.getTransportSessionId();
            }

            public Builder setTransportSessionId(long value) {
                copyOnWrite();
                instance.setTransportSessionId(value);
                return this;
            }

            public Builder clearTransportSessionId() {
                copyOnWrite();
                instance.clearTransportSessionId();
                return this;
            }

            @Override
            public boolean hasTaskType() {
                return instance.hasTaskType();
            }

            @Override
            public String getTaskType() {
                return instance.getTaskType();
            }

            @Override
            public ByteString getTaskTypeBytes() {
                return instance.getTaskTypeBytes();
            }

            public Builder setTaskType(String value) {
                copyOnWrite();
                instance.setTaskType(value);
                return this;
            }

            public Builder clearTaskType() {
                copyOnWrite();
                instance.clearTaskType();
                return this;
            }

            public Builder setTaskTypeBytes(ByteString value) {
                copyOnWrite();
                instance.setTaskTypeBytes(value);
                return this;
            }

            @Override
            public boolean hasTransportType() {
                return instance.hasTransportType();
            }

            @Override
            public String getTransportType() {
                return instance.getTransportType();
            }

            @Override
            public ByteString getTransportTypeBytes() {
                return instance.getTransportTypeBytes();
            }

            public Builder setTransportType(String value) {
                copyOnWrite();
                instance.setTransportType(value);
                return this;
            }

            public Builder clearTransportType() {
                copyOnWrite();
                instance.clearTransportType();
                return this;
            }

            public Builder setTransportTypeBytes(ByteString value) {
                copyOnWrite();
                instance.setTransportTypeBytes(value);
                return this;
            }

            @Override
            public boolean hasTaskStatus() {
                return instance.hasTaskStatus();
            }

            @Override
            public String getTaskStatus() {
                return instance.getTaskStatus();
            }

            @Override
            public ByteString getTaskStatusBytes() {
                return instance.getTaskStatusBytes();
            }

            public Builder setTaskStatus(String value) {
                copyOnWrite();
                instance.setTaskStatus(value);
                return this;
            }

            public Builder clearTaskStatus() {
                copyOnWrite();
                instance.clearTaskStatus();
                return this;
            }

            public Builder setTaskStatusBytes(ByteString value) {
                copyOnWrite();
                instance.setTaskStatusBytes(value);
                return this;
            }

            @Override
            public boolean hasErrorMessage() {
                return instance.hasErrorMessage();
            }

            @Override
            public String getErrorMessage() {
                return instance.getErrorMessage();
            }

            @Override
            public ByteString getErrorMessageBytes() {
                return instance.getErrorMessageBytes();
            }

            public Builder setErrorMessage(String value) {
                copyOnWrite();
                instance.setErrorMessage(value);
                return this;
            }

            public Builder clearErrorMessage() {
                copyOnWrite();
                instance.clearErrorMessage();
                return this;
            }

            public Builder setErrorMessageBytes(ByteString value) {
                copyOnWrite();
                instance.setErrorMessageBytes(value);
                return this;
            }

            @Override
            public boolean hasRetryCount() {
                return instance.hasRetryCount();
            }

            @Override
            public long getRetryCount() {
                return instance.getRetryCount();
            }

            public Builder setRetryCount(long value) {
                copyOnWrite();
                instance.setRetryCount(value);
                return this;
            }

            public Builder clearRetryCount() {
                copyOnWrite();
                instance.clearRetryCount();
                return this;
            }

            @Override
            public boolean hasCreationTime() {
                return instance.hasCreationTime();
            }

            @Override
            public long getCreationTime() {
                return instance.getCreationTime();
            }

            public Builder setCreationTime(long value) {
                copyOnWrite();
                instance.setCreationTime(value);
                return this;
            }

            public Builder clearCreationTime() {
                copyOnWrite();
                instance.clearCreationTime();
                return this;
            }

            @Override
            public boolean hasCommitTime() {
                return instance.hasCommitTime();
            }

            @Override
            public long getCommitTime() {
                return instance.getCommitTime();
            }

            public Builder setCommitTime(long value) {
                copyOnWrite();
                instance.setCommitTime(value);
                return this;
            }

            public Builder clearCommitTime() {
                copyOnWrite();
                instance.clearCommitTime();
                return this;
            }

            @Override
            public boolean hasCompleteTime() {
                return instance.hasCompleteTime();
            }

            @Override
            public long getCompleteTime() {
                return instance.getCompleteTime();
            }

            public Builder setCompleteTime(long value) {
                copyOnWrite();
                instance.setCompleteTime(value);
                return this;
            }

            public Builder clearCompleteTime() {
                copyOnWrite();
                instance.clearCompleteTime();
                return this;
            }

            @Override
            public boolean hasRetryDelaySec() {
                return instance.hasRetryDelaySec();
            }

            @Override
            public long getRetryDelaySec() {
                return instance.getRetryDelaySec();
            }

            public Builder setRetryDelaySec(long value) {
                copyOnWrite();
                instance.setRetryDelaySec(value);
                return this;
            }

            public Builder clearRetryDelaySec() {
                copyOnWrite();
                instance.clearRetryDelaySec();
                return this;
            }

            @Override
            public boolean hasTimeSpentTransportingMsec() {
                return instance.hasTimeSpentTransportingMsec();
            }

            @Override
            public long getTimeSpentTransportingMsec() {
                return instance.getTimeSpentTransportingMsec();
            }

            public Builder setTimeSpentTransportingMsec(long value) {
                copyOnWrite();
                instance.setTimeSpentTransportingMsec(value);
                return this;
            }

            public Builder clearTimeSpentTransportingMsec() {
                copyOnWrite();
                instance.clearTimeSpentTransportingMsec();
                return this;
            }

            @Override
            public boolean hasDataTransferredBytes() {
                return instance.hasDataTransferredBytes();
            }

            @Override
            public long getDataTransferredBytes() {
                return instance.getDataTransferredBytes();
            }

            public Builder setDataTransferredBytes(long value) {
                copyOnWrite();
                instance.setDataTransferredBytes(value);
                return this;
            }

            public Builder clearDataTransferredBytes() {
                copyOnWrite();
                instance.clearDataTransferredBytes();
                return this;
            }

            @Override
            public boolean hasDataSizeBytes() {
                return instance.hasDataSizeBytes();
            }

            @Override
            public long getDataSizeBytes() {
                return instance.getDataSizeBytes();
            }

            public Builder setDataSizeBytes(long value) {
                copyOnWrite();
                instance.setDataSizeBytes(value);
                return this;
            }

            public Builder clearDataSizeBytes() {
                copyOnWrite();
                instance.clearDataSizeBytes();
                return this;
            }

            @Override
            public boolean hasEndpoint() {
                return instance.hasEndpoint();
            }

            @Override
            public String getEndpoint() {
                return instance.getEndpoint();
            }

            @Override
            public ByteString getEndpointBytes() {
                return instance.getEndpointBytes();
            }

            public Builder setEndpoint(String value) {
                copyOnWrite();
                instance.setEndpoint(value);
                return this;
            }

            public Builder clearEndpoint() {
                copyOnWrite();
                instance.clearEndpoint();
                return this;
            }

            public Builder setEndpointBytes(ByteString value) {
                copyOnWrite();
                instance.setEndpointBytes(value);
                return this;
            }

            @Override
            public boolean hasRequestor() {
                return instance.hasRequestor();
            }

            @Override
            public String getRequestor() {
                return instance.getRequestor();
            }

            @Override
            public ByteString getRequestorBytes() {
                return instance.getRequestorBytes();
            }

            public Builder setRequestor(String value) {
                copyOnWrite();
                instance.setRequestor(value);
                return this;
            }

            public Builder clearRequestor() {
                copyOnWrite();
                instance.clearRequestor();
                return this;
            }

            public Builder setRequestorBytes(ByteString value) {
                copyOnWrite();
                instance.setRequestorBytes(value);
                return this;
            }

            @Override
            public boolean hasPendingTaskCount() {
                return instance.hasPendingTaskCount();
            }

            @Override
            public long getPendingTaskCount() {
                return instance.getPendingTaskCount();
            }

            public Builder setPendingTaskCount(long value) {
                copyOnWrite();
                instance.setPendingTaskCount(value);
                return this;
            }

            public Builder clearPendingTaskCount() {
                copyOnWrite();
                instance.clearPendingTaskCount();
                return this;
            }

            @Override
            public boolean hasActiveTaskCount() {
                return instance.hasActiveTaskCount();
            }

            @Override
            public long getActiveTaskCount() {
                return instance.getActiveTaskCount();
            }

            public Builder setActiveTaskCount(long value) {
                copyOnWrite();
                instance.setActiveTaskCount(value);
                return this;
            }

            public Builder clearActiveTaskCount() {
                copyOnWrite();
                instance.clearActiveTaskCount();
                return this;
            }

            @Override
            public boolean hasCanceledTaskCount() {
                return instance.hasCanceledTaskCount();
            }

            @Override
            public long getCanceledTaskCount() {
                return instance.getCanceledTaskCount();
            }

            public Builder setCanceledTaskCount(long value) {
                copyOnWrite();
                instance.setCanceledTaskCount(value);
                return this;
            }

            public Builder clearCanceledTaskCount() {
                copyOnWrite();
                instance.clearCanceledTaskCount();
                return this;
            }

            @Override
            public boolean hasFailedTaskCount() {
                return instance.hasFailedTaskCount();
            }

            @Override
            public long getFailedTaskCount() {
                return instance.getFailedTaskCount();
            }

            public Builder setFailedTaskCount(long value) {
                copyOnWrite();
                instance.setFailedTaskCount(value);
                return this;
            }

            public Builder clearFailedTaskCount() {
                copyOnWrite();
                instance.clearFailedTaskCount();
                return this;
            }

            @Override
            public boolean hasSuccessfulTaskCount() {
                return instance.hasSuccessfulTaskCount();
            }

            @Override
            public long getSuccessfulTaskCount() {
                return instance.getSuccessfulTaskCount();
            }

            public Builder setSuccessfulTaskCount(long value) {
                copyOnWrite();
                instance.setSuccessfulTaskCount(value);
                return this;
            }

            public Builder clearSuccessfulTaskCount() {
                copyOnWrite();
                instance.clearSuccessfulTaskCount();
                return this;
            }

            @Override
            public List<Long> getPendingTasksList() {
                return Collections.unmodifiableList(
                        instance.getPendingTasksList());
            }

            @Override
            public int getPendingTasksCount() {
                return instance.getPendingTasksCount();
            }

            @Override
            public long getPendingTasks(int index) {
                return instance.getPendingTasks(index);
            }

            public Builder setPendingTasks(int index, long value) {
                copyOnWrite();
                instance.setPendingTasks(index, value);
                return this;
            }

            public Builder addPendingTasks(long value) {
                copyOnWrite();
                instance.addPendingTasks(value);
                return this;
            }

            public Builder addAllPendingTasks(
                    java.lang.Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllPendingTasks(values);
                return this;
            }

            public Builder clearPendingTasks() {
                copyOnWrite();
                instance.clearPendingTasks();
                return this;
            }

            @Override
            public List<Long> getActiveTasksList() {
                return Collections.unmodifiableList(
                        instance.getActiveTasksList());
            }

            @Override
            public int getActiveTasksCount() {
                return instance.getActiveTasksCount();
            }

            @Override
            public long getActiveTasks(int index) {
                return instance.getActiveTasks(index);
            }

            public Builder setActiveTasks(int index, long value) {
                copyOnWrite();
                instance.setActiveTasks(index, value);
                return this;
            }

            public Builder addActiveTasks(long value) {
                copyOnWrite();
                instance.addActiveTasks(value);
                return this;
            }

            public Builder addAllActiveTasks(
                    java.lang.Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllActiveTasks(values);
                return this;
            }

            public Builder clearActiveTasks() {
                copyOnWrite();
                instance.clearActiveTasks();
                return this;
            }

            @Override
            public List<Long> getCanceledTasksList() {
                return Collections.unmodifiableList(
                        instance.getCanceledTasksList());
            }

            @Override
            public int getCanceledTasksCount() {
                return instance.getCanceledTasksCount();
            }

            @Override
            public long getCanceledTasks(int index) {
                return instance.getCanceledTasks(index);
            }

            public Builder setCanceledTasks(int index, long value) {
                copyOnWrite();
                instance.setCanceledTasks(index, value);
                return this;
            }

            public Builder addCanceledTasks(long value) {
                copyOnWrite();
                instance.addCanceledTasks(value);
                return this;
            }

            public Builder addAllCanceledTasks(
                    java.lang.Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllCanceledTasks(values);
                return this;
            }

            public Builder clearCanceledTasks() {
                copyOnWrite();
                instance.clearCanceledTasks();
                return this;
            }

            @Override
            public List<Long> getFailedTasksList() {
                return Collections.unmodifiableList(
                        instance.getFailedTasksList());
            }

            @Override
            public int getFailedTasksCount() {
                return instance.getFailedTasksCount();
            }

            @Override
            public long getFailedTasks(int index) {
                return instance.getFailedTasks(index);
            }

            public Builder setFailedTasks(int index, long value) {
                copyOnWrite();
                instance.setFailedTasks(index, value);
                return this;
            }

            public Builder addFailedTasks(long value) {
                copyOnWrite();
                instance.addFailedTasks(value);
                return this;
            }

            public Builder addAllFailedTasks(
                    java.lang.Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllFailedTasks(values);
                return this;
            }

            public Builder clearFailedTasks() {
                copyOnWrite();
                instance.clearFailedTasks();
                return this;
            }

            @Override
            public List<Long> getSuccessfulTasksList() {
                return Collections.unmodifiableList(
                        instance.getSuccessfulTasksList());
            }

            @Override
            public int getSuccessfulTasksCount() {
                return instance.getSuccessfulTasksCount();
            }

            @Override
            public long getSuccessfulTasks(int index) {
                return instance.getSuccessfulTasks(index);
            }

            public Builder setSuccessfulTasks(int index, long value) {
                copyOnWrite();
                instance.setSuccessfulTasks(index, value);
                return this;
            }

            public Builder addSuccessfulTasks(long value) {
                copyOnWrite();
                instance.addSuccessfulTasks(value);
                return this;
            }

            public Builder addAllSuccessfulTasks(
                    java.lang.Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllSuccessfulTasks(values);
                return this;
            }

            public Builder clearSuccessfulTasks() {
                copyOnWrite();
                instance.clearSuccessfulTasks();
                return this;
            }

            @Override
            public boolean hasUploadBandwidthCapabilityKbps() {
                return instance.hasUploadBandwidthCapabilityKbps();
            }

            @Override
            public long getUploadBandwidthCapabilityKbps() {
                return instance.getUploadBandwidthCapabilityKbps();
            }

            public Builder setUploadBandwidthCapabilityKbps(long value) {
                copyOnWrite();
                instance.setUploadBandwidthCapabilityKbps(value);
                return this;
            }

            public Builder clearUploadBandwidthCapabilityKbps() {
                copyOnWrite();
                instance.clearUploadBandwidthCapabilityKbps();
                return this;
            }

            @Override
            public boolean hasDownloadBandwidthCapabilityKbps() {
                return instance.hasDownloadBandwidthCapabilityKbps();
            }

            @Override
            public long getDownloadBandwidthCapabilityKbps() {
                return instance.getDownloadBandwidthCapabilityKbps();
            }

            public Builder setDownloadBandwidthCapabilityKbps(long value) {
                copyOnWrite();
                instance.setDownloadBandwidthCapabilityKbps(value);
                return this;
            }

            public Builder clearDownloadBandwidthCapabilityKbps() {
                copyOnWrite();
                instance.clearDownloadBandwidthCapabilityKbps();
                return this;
            }

            @Override
            public boolean hasRetryDelayMsec() {
                return instance.hasRetryDelayMsec();
            }

            @Override
            public long getRetryDelayMsec() {
                return instance.getRetryDelayMsec();
            }

            public Builder setRetryDelayMsec(long value) {
                copyOnWrite();
                instance.setRetryDelayMsec(value);
                return this;
            }

            public Builder clearRetryDelayMsec() {
                copyOnWrite();
                instance.clearRetryDelayMsec();
                return this;
            }

            @Override
            public boolean hasRecentStartTime() {
                return instance.hasRecentStartTime();
            }

            @Override
            public long getRecentStartTime() {
                return instance.getRecentStartTime();
            }

            public Builder setRecentStartTime(long value) {
                copyOnWrite();
                instance.setRecentStartTime(value);
                return this;
            }

            public Builder clearRecentStartTime() {
                copyOnWrite();
                instance.clearRecentStartTime();
                return this;
            }

            @Override
            public boolean hasConcurrentTaskBudget() {
                return instance.hasConcurrentTaskBudget();
            }

            @Override
            public long getConcurrentTaskBudget() {
                return instance.getConcurrentTaskBudget();
            }

            public Builder setConcurrentTaskBudget(long value) {
                copyOnWrite();
                instance.setConcurrentTaskBudget(value);
                return this;
            }

            public Builder clearConcurrentTaskBudget() {
                copyOnWrite();
                instance.clearConcurrentTaskBudget();
                return this;
            }

            @Override
            public boolean hasTaskDataSizeBudgetBytes() {
                return instance.hasTaskDataSizeBudgetBytes();
            }

            @Override
            public long getTaskDataSizeBudgetBytes() {
                return instance.getTaskDataSizeBudgetBytes();
            }

            public Builder setTaskDataSizeBudgetBytes(long value) {
                copyOnWrite();
                instance.setTaskDataSizeBudgetBytes(value);
                return this;
            }

            public Builder clearTaskDataSizeBudgetBytes() {
                copyOnWrite();
                instance.clearTaskDataSizeBudgetBytes();
                return this;
            }

            @Override
            public List<Long> getTaskTypeBudgetList() {
                return Collections.unmodifiableList(
                        instance.getTaskTypeBudgetList());
            }

            @Override
            public int getTaskTypeBudgetCount() {
                return instance.getTaskTypeBudgetCount();
            }

            @Override
            public long getTaskTypeBudget(int index) {
                return instance.getTaskTypeBudget(index);
            }

            public Builder setTaskTypeBudget(int index, long value) {
                copyOnWrite();
                instance.setTaskTypeBudget(index, value);
                return this;
            }

            public Builder addTaskTypeBudget(long value) {
                copyOnWrite();
                instance.addTaskTypeBudget(value);
                return this;
            }

            public Builder addAllTaskTypeBudget(
                    java.lang.Iterable<? extends Long> values) {
                copyOnWrite();
                instance.addAllTaskTypeBudget(values);
                return this;
            }

            public Builder clearTaskTypeBudget() {
                copyOnWrite();
                instance.clearTaskTypeBudget();
                return this;
            }

            @Override
            public boolean hasStatusCode() {
                return instance.hasStatusCode();
            }

            @Override
            public long getStatusCode() {
                return instance.getStatusCode();
            }

            public Builder setStatusCode(long value) {
                copyOnWrite();
                instance.setStatusCode(value);
                return this;
            }

            public Builder clearStatusCode() {
                copyOnWrite();
                instance.clearStatusCode();
                return this;
            }

            @Override
            public boolean hasTransportMode() {
                return instance.hasTransportMode();
            }

            @Override
            public long getTransportMode() {
                return instance.getTransportMode();
            }

            public Builder setTransportMode(long value) {
                copyOnWrite();
                instance.setTransportMode(value);
                return this;
            }

            public Builder clearTransportMode() {
                copyOnWrite();
                instance.clearTransportMode();
                return this;
            }

            @Override
            public boolean hasTransportMethod() {
                return instance.hasTransportMethod();
            }

            @Override
            public long getTransportMethod() {
                return instance.getTransportMethod();
            }

            public Builder setTransportMethod(long value) {
                copyOnWrite();
                instance.setTransportMethod(value);
                return this;
            }

            public Builder clearTransportMethod() {
                copyOnWrite();
                instance.clearTransportMethod();
                return this;
            }

            @Override
            public boolean hasCurrentIpAddress() {
                return instance.hasCurrentIpAddress();
            }

            @Override
            public String getCurrentIpAddress() {
                return instance.getCurrentIpAddress();
            }

            @Override
            public ByteString getCurrentIpAddressBytes() {
                return instance.getCurrentIpAddressBytes();
            }

            public Builder setCurrentIpAddress(String value) {
                copyOnWrite();
                instance.setCurrentIpAddress(value);
                return this;
            }

            public Builder clearCurrentIpAddress() {
                copyOnWrite();
                instance.clearCurrentIpAddress();
                return this;
            }

            public Builder setCurrentIpAddressBytes(ByteString value) {
                copyOnWrite();
                instance.setCurrentIpAddressBytes(value);
                return this;
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new TransportManagerStatus();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "bitField0_",
                            "eventTrigger_",
                            "transportSessionId_",
                            "taskType_",
                            "transportType_",
                            "taskStatus_",
                            "errorMessage_",
                            "retryCount_",
                            "creationTime_",
                            "commitTime_",
                            "completeTime_",
                            "retryDelaySec_",
                            "timeSpentTransportingMsec_",
                            "dataTransferredBytes_",
                            "dataSizeBytes_",
                            "endpoint_",
                            "requestor_",
                            "pendingTaskCount_",
                            "activeTaskCount_",
                            "canceledTaskCount_",
                            "failedTaskCount_",
                            "successfulTaskCount_",
                            "pendingTasks_",
                            "activeTasks_",
                            "canceledTasks_",
                            "failedTasks_",
                            "successfulTasks_",
                            "uploadBandwidthCapabilityKbps_",
                            "downloadBandwidthCapabilityKbps_",
                            "retryDelayMsec_",
                            "recentStartTime_",
                            "concurrentTaskBudget_",
                            "taskDataSizeBudgetBytes_",
                            "taskTypeBudget_",
                            "statusCode_",
                            "transportMode_",
                            "transportMethod_",
                            "currentIpAddress_",
                    };
                    String info =
                            "\u0001%\u0000\u0001\u0001%%\u0000\u0006\u0000\u0001\u1008\u0000\u0002\u1002" +
                                    "\u0001\u0003\u1008\u0002\u0004\u1008\u0003\u0005\u1008\u0004\u0006\u1008" +
                                    "\u0005\u0007\u1002\u0006\b\u1002\u0007\t\u1002\b\n\u1002\t\u000b\u1002" +
                                    "\n\f\u1002\u000b\r\u1002\f\u000e\u1002\r\u000f\u1008\u000e\u0010\u1008" +
                                    "\u000f\u0011\u1002\u0010\u0012\u1002\u0011\u0013\u1002\u0012\u0014\u1002" +
                                    "\u0013\u0015\u1002\u0014\u0016\u0014\u0017\u0014\u0018\u0014\u0019\u0014" +
                                    "\u001a\u0014\u001b\u1002\u0015\u001c\u1002\u0016\u001d\u1002\u0017\u001e" +
                                    "\u1002\u0018\u001f\u1002\u0019 \u1002\u001a!\u0014\"\u1002\u001b#" +
                                    "\u1002\u001c$\u1002\u001d%\u1008\u001e";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<TransportManagerStatus> parser = PARSER;
                    if (parser == null) {
                        synchronized (TransportManagerStatus.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<TransportManagerStatus>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        public static TransportManagerStatus getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static final TransportManagerStatus DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new TransportManagerStatus();
            GeneratedMessageLite.registerDefaultInstance(TransportManagerStatus.class,
                    DEFAULT_INSTANCE);
        }

        public static Parser<TransportManagerStatus> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private static volatile Parser<TransportManagerStatus> PARSER;

    }

    public interface TransportManagerStatusOrBuilder extends
            MessageLiteOrBuilder {
        boolean hasEventTrigger();

        String getEventTrigger();

        ByteString getEventTriggerBytes();

        boolean hasTransportSessionId();

        long getTransportSessionId();

        boolean hasTaskType();

        String getTaskType();

        ByteString getTaskTypeBytes();

        boolean hasTransportType();

        String getTransportType();

        ByteString getTransportTypeBytes();

        boolean hasTaskStatus();

        String getTaskStatus();

        ByteString getTaskStatusBytes();

        boolean hasErrorMessage();

        String getErrorMessage();

        ByteString getErrorMessageBytes();

        boolean hasRetryCount();

        long getRetryCount();

        boolean hasCreationTime();

        long getCreationTime();

        boolean hasCommitTime();

        long getCommitTime();

        boolean hasCompleteTime();

        long getCompleteTime();

        boolean hasRetryDelaySec();

        long getRetryDelaySec();

        boolean hasTimeSpentTransportingMsec();

        long getTimeSpentTransportingMsec();

        boolean hasDataTransferredBytes();

        long getDataTransferredBytes();

        boolean hasDataSizeBytes();

        long getDataSizeBytes();

        boolean hasEndpoint();

        String getEndpoint();

        ByteString getEndpointBytes();

        boolean hasRequestor();

        String getRequestor();

        ByteString getRequestorBytes();

        boolean hasPendingTaskCount();

        long getPendingTaskCount();

        boolean hasActiveTaskCount();

        long getActiveTaskCount();

        boolean hasCanceledTaskCount();

        long getCanceledTaskCount();

        boolean hasFailedTaskCount();

        long getFailedTaskCount();

        boolean hasSuccessfulTaskCount();

        long getSuccessfulTaskCount();

        List<Long> getPendingTasksList();

        int getPendingTasksCount();

        long getPendingTasks(int index);

        List<Long> getActiveTasksList();

        int getActiveTasksCount();

        long getActiveTasks(int index);

        List<Long> getCanceledTasksList();

        int getCanceledTasksCount();

        long getCanceledTasks(int index);

        List<Long> getFailedTasksList();

        int getFailedTasksCount();

        long getFailedTasks(int index);

        List<Long> getSuccessfulTasksList();

        int getSuccessfulTasksCount();

        long getSuccessfulTasks(int index);

        boolean hasUploadBandwidthCapabilityKbps();

        long getUploadBandwidthCapabilityKbps();

        boolean hasDownloadBandwidthCapabilityKbps();

        long getDownloadBandwidthCapabilityKbps();

        boolean hasRetryDelayMsec();

        long getRetryDelayMsec();

        boolean hasRecentStartTime();

        long getRecentStartTime();

        boolean hasConcurrentTaskBudget();

        long getConcurrentTaskBudget();

        boolean hasTaskDataSizeBudgetBytes();

        long getTaskDataSizeBudgetBytes();

        List<Long> getTaskTypeBudgetList();

        int getTaskTypeBudgetCount();

        long getTaskTypeBudget(int index);

        boolean hasStatusCode();

        long getStatusCode();

        boolean hasTransportMode();

        long getTransportMode();

        boolean hasTransportMethod();

        long getTransportMethod();

        boolean hasCurrentIpAddress();

        String getCurrentIpAddress();

        ByteString getCurrentIpAddressBytes();
    }

}
