/*
 * Samples device and app memory on a background coroutine every 5 seconds and sends the figures to
 * JavaScript as MemoryLogged events. loadMemoryUsage starts the loop and keeps its Job in process.
 * cancelProcess, or a later loadMemoryUsage call, uses that Job to stop it, so only the most
 * recently started loop is held. Each round reads device total memory and this process's PSS from
 * ActivityManager and heap sizes from the Java runtime. It prints them to stdout, then emits a map
 * of them on the main thread.
 */
package com.bridelin.app

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemoryUsage(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    var process: Job? = null
    override fun getName(): String {
        // JavaScript finds this module under MemoryUser, not under the class name.
        return "MemoryUser"
    }
    @ReactMethod
    fun loadMemoryUsage() {
        // Schedule logging every 5 seconds; a loop already running is cancelled first
        process?.cancel()
        // Each call creates a new scope on Dispatchers.Default. The loop stops only when its Job
        // is cancelled, which takes effect at a delay or withContext suspension point.
        process =   CoroutineScope(Dispatchers.Default).launch {
            // The first sample arrives 5 seconds after the call, not immediately.
            delay(5 * 1000L)
            while (true) {
                // Log memory usage
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                // totalMem is in bytes, so dividing by 1048576 gives MB, for example 4294967296
                // bytes becomes 4096.
                val totalMemory = memoryInfo.totalMem / (1024 * 1024) // Convert to MB
                println("Available Memory: $totalMemory MB")
                // Retrieve memory usage for the app
                val memoryInfoApp = activityManager.getProcessMemoryInfo(intArrayOf(Process.myPid()))
                // totalPss is in kilobytes, so one division by 1024 gives MB, for example 204800
                // becomes 200.
                val appMemoryUsage = memoryInfoApp[0].totalPss / 1024 // Convert to MB
                println("App Memory Usage: $appMemoryUsage MB")
                // Retrieve heap memory information
                val runtime = Runtime.getRuntime()
                val allocatedMem: Long = runtime.totalMemory() / (1024 * 1024)
                // Free heap is printed but not included in the emitted map.
                val freeMem: Long = runtime.freeMemory()  / (1024 * 1024)
                val maxMem: Long = runtime.maxMemory()  / (1024 * 1024)
                println("Allocated Java Heap Memory: ${allocatedMem} MB")
                println("Free Java Heap Memory: ${freeMem} MB")
                println("Max Java Heap Memory: ${maxMem} MB")
                val mem = Arguments.createMap().apply {
                    putInt("deviceTotalMemory", totalMemory.toInt())
                    putInt("appTotalMemory", appMemoryUsage)
                    putInt("heapMemory", allocatedMem.toInt())
                    putInt("maxHeapMemory", maxMem.toInt())
                }
                // Switch back to the Main thread for UI-related operations
                withContext(Dispatchers.Main) {
                    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit("MemoryLogged", mem)
                }
                // Wait for 5 seconds before logging again
                delay(5 * 1000L)
            }
        }

    }
    @ReactMethod
    fun cancelProcess(){
        try{
            process?.cancel()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
