package com.meta.transport.monitor

/**
 * Interface for classes that have to be notified about
 * budget changes from the ResourceManager.
 */
interface ResourceManagerCallback {
    /**
     * Called on the task-budget dispatcher while budgetLock is held, so it must not block for
     * long.
     */
    fun onTaskBudgetChanged(budget: TaskBudget)
}
