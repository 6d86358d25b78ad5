/*
 * Logs the exception message and rejects the promise with code "ERROR".
 */
package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Promise

internal suspend fun rejectClientDataItems(e: Exception, promise: Promise) {
    println("ERROR ${e.message}")
    promise.reject("ERROR", e.message)
}
