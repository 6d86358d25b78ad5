package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClientDataFormatter(context: ReactApplicationContext, val coroutineScope: CoroutineScope ) :ReactContextBaseJavaModule(context){
    val context: ReactContext = context
    var constructClientDataItemsJob: Job? = null
    var followupItemJob: Job? = null
    lateinit var nextStepUIJob: Job


    // Builds the client item off the caller's thread and settles the promise on the main thread.
    @ReactMethod
    fun constructClientDataItems(clientItem:ReadableMap, promise: Promise) {
        // Runs on the dispatcher of the injected coroutineScope; the result reaches JavaScript
        // only through the promise.
        coroutineScope.launch {
            try {
                    val items = constructClientItem(clientItem.toHashMap())
                    withContext(Dispatchers.Main){ promise.resolve(items) }
            }catch (e: Exception){
                // An Exception thrown while converting or building rejects the promise, so the
                // JavaScript caller gets an error instead of a pending promise.
                withContext(Dispatchers.Main){ promise.reject(e) }

            }
        }

    }

    override fun getName(): String {
        // JavaScript looks this module up by this exact name.
        return "ClientDataFormatter"
    }
}
