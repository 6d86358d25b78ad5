/*
 * Formats a follow-up item on the caller's dispatcher, then resolves the promise on the main
 * dispatcher. Null input resolves an empty map and cancels followupItemJob.
 */
package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ClientDataFormatter.constructFollowUpItemCoroutine(
        data: ReadableMap?,
        promise: Promise
) {
    if (data == null) {
        promise.resolve(Arguments.createMap());
        // The promise is already resolved when the job is cancelled, so the caller still gets the
        // empty map.
        followupItemJob?.cancel()
        return
    }

    val formattedFollowupItemData = constructFollowUpItemData(data)

    withContext(Dispatchers.Main){
        resolveFollowUpItem(promise, formattedFollowupItemData)
    }
}
