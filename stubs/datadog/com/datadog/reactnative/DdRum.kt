// Stand-in for DdRum of the npm package @datadog/mobile-react-native, whose Android sources need
// Datadog SDK libraries that are not served here. It keeps only what the app calls: addError logs
// the RUM error it is given (android.util.Log, tag "Datadog RUM") and resolves the promise.
package com.datadog.reactnative

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap

class DdRum(private val reactContext: ReactApplicationContext) {
    fun addError(
        message: String,
        source: String,
        stacktrace: String,
        context: ReadableMap,
        timestampMs: Double,
        fingerprint: String,
        promise: Promise
    ) {
        Log.e("Datadog RUM", "$message (source: $source, stacktrace: $stacktrace, context: $context, timestampMs: $timestampMs, fingerprint: $fingerprint)")
        promise.resolve(null)
    }
}
