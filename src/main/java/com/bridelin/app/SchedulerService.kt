package com.bridelin.app

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object SchedulerService {
    val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "SlowRequestNotifierThread").apply {
                isDaemon = true
            }
        }
    }

    fun schedule(task: Runnable, context: Context): ScheduledFuture<*> {
        // Only the request that made a timer cancels it, when that request ends
        return scheduler.schedule(
            task,
            10, // Fixed delay of 10 seconds
            TimeUnit.SECONDS
        )
    }
}
