/*
 * Resolves the promise with the formatted follow-up map; its caller runs it on the main
 * dispatcher.
 */
package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

internal suspend fun resolveFollowUpItem(promise: Promise, formattedFollowupItemData: WritableMap) {
    promise.resolve(formattedFollowupItemData)
}
