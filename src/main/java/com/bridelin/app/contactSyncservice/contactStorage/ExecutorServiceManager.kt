/*
 * Runs callables on a single process-wide pool of five threads, either waiting for them all or
 * queuing them and returning at once, and shuts the pool down with a bounded wait.
 */
package com.bridelin.app.contactSyncservice.contactStorage

import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object ExecutorServiceManager {
    private const val poolSize = 5
    private val executorService: ExecutorService = Executors.newFixedThreadPool(poolSize)

    /**
     * Blocks the caller until every task has finished or failed; task exceptions stay in their
     * futures, and an interrupt or rejection is only logged.
     */
    fun <T> runTasks(tasks: List<Callable<T>>) {
        try {
            executorService.invokeAll(tasks)
        } catch (ex: Exception) {
            Log.d(TAG, "runTasks: " + ex.message)
        }
    }

    fun <T> submitTasks(tasks: List<Callable<T>>) {
        try {
            for (dbTask in tasks) {
                executorService.submit(dbTask)
            }
        } catch (ex: Exception) {
            Log.d(TAG, "runTasks: " + ex.message)
        }
    }

    /**
     * Waits up to 60 s for queued tasks, then interrupts them and waits 60 s more; the pool can't
     * restart, so later submissions are rejected and only logged.
     */
    fun shoutDown() {
        executorService.shutdown()
        try {
            if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                executorService.shutdownNow()
                if (!executorService.awaitTermination(60, TimeUnit.SECONDS))
                    System.err.println("executorService did not terminate")
            }
        } catch (ie: InterruptedException) {
            executorService.shutdownNow()
            // Preserve interrupt status
            Thread.currentThread().interrupt()
        }
    }
}
