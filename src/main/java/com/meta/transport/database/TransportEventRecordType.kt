/*
 * The kinds of event a TransportEventRecord can carry. The serializer emits them through Gson,
 * which writes enum constants by name, so renaming one changes the JSON output.
 */
package com.meta.transport.database

enum class TransportEventRecordType {
    BUDGET_CHANGED,
    DB_CLEANUP,
    ERROR,
    // Network connect
    NET_CONNECT_START,
    NET_CONNECT_END,
    NET_CONNECT_FAILED,
    NET_SECURE_CONNECT_START,
    NET_SECURE_CONNECT_END,
    NO_PENDING_ACTION,
    SERVICE_BOUND,
    SERVICE_IDLE,
    SERVICE_INITIALIZED,
    SESSION_CREATED,
    SESSION_CANCELED,
    SESSION_COMPLETED,
    SESSION_FAILED,
    SESSION_FIRST_BYTE,
    SESSION_NEW_IP_ADDRESS_DETECTED,
    SESSION_HALFWAY,
    SESSION_PAUSED,
    SESSION_STARTED,
    SESSION_QUEUED,
    SESSION_SCHEDULED_RETRY,
    UNKNOWN,
    RESOURCE_MANAGER,
    SESSION_LAST_BYTE,
    SERVICE_UNBOUND,
}
