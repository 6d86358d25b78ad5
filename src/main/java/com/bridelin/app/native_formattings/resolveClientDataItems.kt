/*
 * Resolves the promise with an already-built map; it is suspend but never suspends.
 */
package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

internal suspend fun resolveClientDataItems(
        promise: Promise,
        constructedClientMap: WritableMap
) {
    promise.resolve(constructedClientMap)
}
