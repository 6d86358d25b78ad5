/*
 * Bridge module whose one method, setupNetworkClientContext, copies its application context into
 * the shared ReactContextClass holder so that native code with no context of its own can reach it.
 */
package com.bridelin.app.network

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NetworkClientModuleContextCatcher(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "NetworkClientModule"
    }

    @ReactMethod
    fun setupNetworkClientContext() {
        try {
            // Each call overwrites whatever context was stored before.
            ReactContextClass._context = reactApplicationContext
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
