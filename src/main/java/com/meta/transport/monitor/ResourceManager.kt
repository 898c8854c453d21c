package com.meta.transport.monitor

import android.content.Context
import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.upload.TaskType
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The ResourceManager manages a collection of on-device resource [monitors]
 * and executes the appropriate callbacks when resource availability changes
 * to adjust the amount of data that the TransportManager can process.
 *
 * New limits should use [setLimit] and [removeLimit] within [taskBudgetScope].
 */
class ResourceManager(
    private val context: Context,
    private val config: TransportManagerConfig,
    private val callback: ResourceManagerCallback,
    private val coroutineDispatcher: CoroutineDispatcher,
) : NetworkMonitor.Listener,
    DozeMonitor.Listener,
    BatteryMonitor.Listener,
    DataSaverMonitor.Listener {

    private val TAG = "ResourceManager"

    // TaskBudget-related coroutines run one at a time,
    // so setting and changing the budget never interleaves.
    private val taskBudgetDispatcher =
        coroutineDispatcher.limitedParallelism(1, "TransportManagerTaskBudget")

    /**
     * The coroutine scope for all TaskBudget-related callbacks from [monitors].
     */
    private val taskBudgetScope = CoroutineScope(SupervisorJob() + taskBudgetDispatcher)

    /**
     * A collection of on-device resource monitors that can determine
     * a lack of availability in specific resources required
     * for network communications.
     */
    private val monitors: List<MonitorInterface> = listOf(
        NetworkMonitor(coroutineDispatcher),
        DozeMonitor(coroutineDispatcher),
        BatteryMonitor(coroutineDispatcher),
        DataSaverMonitor(coroutineDispatcher),
    )

    // TaskBudget values reused throughout the ResourceManager
    // for setting up our initial budget and during resource changes.

    private val ZERO_BUDGET = TaskBudget.Builder().build()

    /**
     * MAX_BUDGET allows every task type at the configured maximum concurrency and size.
     */
    private val MAX_BUDGET = TaskBudget
        .Builder()
        .setMaxConcurrentTasks(TransportManagerConfig.maxConcurrentTasks)
        .setMaxTaskDataSize(TransportManagerConfig.maxTaskDataSize)
        .setAllowedTaskTypes(TaskType.values().toSet())
        .build()

    /**
     * On low battery only STREAMING and TIME_SENSITIVE tasks are allowed, with the low-battery
     * concurrency.
     */
    private val BATTERY_NOT_OK_BUDGET = TaskBudget
        .Builder()
        .setMaxConcurrentTasks(TransportManagerConfig.maxConcurrentTasksLowBattery)
        .setMaxTaskDataSize(TransportManagerConfig.maxTaskDataSize)
        .setAllowedTaskTypes(setOf(TaskType.STREAMING, TaskType.TIME_SENSITIVE))
        .build()

    /**
     * Data saver still allows every type, but DEFAULT tasks are capped at the data-saver task
     * size.
     */
    private val DATASAVER_BUDGET = TaskBudget
        .Builder()
        .setMaxConcurrentTasks(TransportManagerConfig.maxConcurrentTasksDataSaver)
        .setMaxTaskDataSize(TransportManagerConfig.maxTaskDataSize)
        .setAllowedTaskTypes(TaskType.values().toSet())
        .setMaxTaskDataSizePerType(
            mapOf(
                TaskType.DEFAULT to
                    TransportManagerConfig.maxDataSaverDefaultTaskSize,
            ),
        )
        .build()

    /**
     * Keys for the current resource limits in [resourceLimits].
     */
    private val NETWORK_LIMIT_KEY: String = "NetworkLimit"

    private val DOZE_LIMIT_KEY: String = "DozeLimit"

    private val BATTERY_LIMIT_KEY: String = "BatteryLimit"

    private val DATASAVER_LIMIT_KEY: String = "DataSaverLimit"

    /**
     * The budget starts at zero, so nothing can run until a limit changes and setBudget
     * recomputes. With no limits left, the recomputed budget becomes MAX_BUDGET.
     */
    private var budget: TaskBudget = ZERO_BUDGET.copy()

    /**
     * Helper variable to prevent concurrent updates to budget from race conditions.
     */
    private val budgetLock = Any()

    /**
     * [resourceLimits] contains the effective [TaskBudget] of
     * all applicable resource limits imposed by monitors.
     *
     * All classes and functions that modify [resourceLimits], either directly
     * or through calling [setBudget], must run in [taskBudgetScope]
     * inside a block synchronized with [budgetLock].
     */
    internal val resourceLimits = mutableMapOf<String, TaskBudget>()

    /**
     * Flag indicating whether the initial budget has been delivered to [callback].
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Flag indicating whether the monitors are subscribed: set by [start], cleared by [stop].
     */
    private val started = AtomicBoolean(false)

    /**
     * Helper lock for start/stop. Ensures that certain functions
     * cannot be interleaved.
     */
    private val startStopLock = Any()

    /**
     * Start and stop existing monitors
     */
    fun start() {
        synchronized(startStopLock) {
            // start may be called only once per stop. A second call before stop throws
            // IllegalStateException.
            check(!started.getAndSet(true)) { "ResourceManager is already initialized!" }

            monitors.forEach { it.subscribe(context, this) }

            // Deliver the current budget once, then let later changes reach the callback.
            taskBudgetScope.launch {
                // Holding budgetLock here stops a setBudget pass from running between reading the
                // budget and setting the flag. Without it, a change could be sent before the
                // initial budget or not sent at all. A stop before this runs leaves it undelivered.
                synchronized(budgetLock) {
                    if (started.get()) {
                        callback.onTaskBudgetChanged(budget.copy())
                        initialized.set(true)
                    }
                }
            }
        }
    }

    fun stop() {
        synchronized(startStopLock) {
            // Clearing the flags first means later setBudget passes stop calling the callback, even
            // when the initial budget is still queued. The limits in resourceLimits are kept.
            if (!started.getAndSet(false)) {
                return
            }
            initialized.set(false)

            monitors.forEach { it.stop(context) }
        }
    }

    override fun onNetworkConnected() {
        removeLimit(NETWORK_LIMIT_KEY)
    }

    override fun onNetworkDisconnected() {
        // A zero budget stops all tasks while this limit is in the map, whatever other limits are
        // set.
        setLimit(NETWORK_LIMIT_KEY, ZERO_BUDGET)
    }

    override fun onStopDoze() {
        removeLimit(DOZE_LIMIT_KEY)
    }

    override fun onStartDoze() {
        setLimit(DOZE_LIMIT_KEY, ZERO_BUDGET)
    }

    override fun onBatteryOk() {
        removeLimit(BATTERY_LIMIT_KEY)
    }

    override fun onBatteryNotOk() {
        setLimit(BATTERY_LIMIT_KEY, BATTERY_NOT_OK_BUDGET)
    }

    override fun onDataSaverEnable() {
        setLimit(DATASAVER_LIMIT_KEY, DATASAVER_BUDGET)
    }

    override fun onDataSaverDisable() {
        removeLimit(DATASAVER_LIMIT_KEY)
    }

    /**
     * Register a new limit with the given key and set the new budget.
     */
    private fun setLimit(limitKey: String, budget: TaskBudget) {
        // Work is queued rather than done on the monitor's thread. The one-at-a-time dispatcher
        // keeps events in the order they were submitted.
        taskBudgetScope.launch {
            synchronized(budgetLock) {
                BLog.d(TAG, "setLimit for $limitKey")

                TransportEventLedger.saveRecordToLedgerAsync(
                    TransportEventRecord.Builder()
                        .transportEventRecordType(
                            TransportEventRecordType.RESOURCE_MANAGER,
                        )
                        .metadata(mapOf("setLimit" to limitKey) + budget.toMap())
                        .build(),
                    context = context,
                )

                // A repeated event for the same key overwrites its entry, so each resource holds
                // at most one limit.
                resourceLimits[limitKey] = budget
                setBudget()
            }
        }
    }

    /**
     * Remove a resource limit and set a more lenient budget.
     */
    private fun removeLimit(limitKey: String) {
        taskBudgetScope.launch {
            synchronized(budgetLock) {
                BLog.d(TAG, "removeLimit for $limitKey")
                TransportEventLedger.saveRecordToLedgerAsync(
                    TransportEventRecord.Builder()
                        .transportEventRecordType(
                            TransportEventRecordType.RESOURCE_MANAGER,
                        )
                        .metadata(mapOf("removeLimit" to limitKey))
                        .build(),
                    context = context,
                )
                // Removing a key that is not present leaves the map unchanged. setBudget then
                // finds the same budget and sends nothing.
                resourceLimits.remove(limitKey)
                setBudget()
            }
        }
    }

    /**
     * Set [budget] to be the most restrictive budget combined from [resourceLimits].
     */
    private fun setBudget() {
        // An empty map means no resource is constrained, so the full budget applies. Otherwise
        // mergeTaskBudgets reduces the active limits, for example network and battery together, to
        // one budget.
        val newBudget: TaskBudget =
            if (resourceLimits.isEmpty()) {
                MAX_BUDGET.copy()
            } else {
                mergeTaskBudgets(config, resourceLimits.values.toList())
            }

        // Repeated monitor events that lead to an equal budget do not notify the callback again.
        if (newBudget != budget) {
            BLog.d(TAG, "Budget changed, new: $newBudget old: $budget")
            // A copy is stored so the object passed to the callback is not the same one held in
            // budget.
            budget = newBudget.copy()
            // Before start delivers the initial budget, changes are only recorded. That delivery
            // then carries the latest value.
            if (initialized.get()) {
                callback.onTaskBudgetChanged(newBudget)
            }
        }

        BLog.d(TAG, "budget: $budget")
    }
}
