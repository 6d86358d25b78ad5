/*
 * Bridge module NetworkServiceModule that lets JavaScript start and stop the NetworkMonitor
 * service.
 */
package com.bridelin.app.networkMonitor

import android.content.Intent
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NetworkServiceStartModule(val context: ReactContext):ReactContextBaseJavaModule() {
    override fun getName(): String {
        return "NetworkServiceModule"
    }

    @ReactMethod
    fun startMonitoring(){

        val intents = Intent(context.currentActivity,NetworkMonitor::class.java)
        // Repeated starts reach the same running service, and its onCreate runs only once per
        // lifetime.
        context.startService(intents)
    }

    @ReactMethod
    fun stopMonitoring(){
        val intents = Intent(context.currentActivity,NetworkMonitor::class.java)
        // Stopping the service triggers its onDestroy, which ends the periodic checks.
        context.stopService(intents)

    }
}
