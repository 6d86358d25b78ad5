/*
 * Turns a next-step map from JS into display data with an icon, due and days texts, and a past
 * flag. Any exception rejects the promise through the shared reject helper.
 */
package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

/**
 * Builds the next step's UI data; its date is in seconds, and a step without one reads "Someday".
 * A step dated before the start of today is past.
 */
internal suspend fun constructNextStepUi(nextStep: ReadableMap, promise: Promise) {
    try {
        val nextStepData = nextStep.toHashMap()
        val type = nextStepData["type"] as? String ?: ""
        // Seconds become milliseconds, so 1700000000 becomes 1700000000000; toLong drops any
        // fractional seconds first.
        val dateMillis = (nextStepData["date"] as? Number)?.toLong()?.times(1000)

        val todayMillis = startOfTodayMillis()
        // A step with no date is never counted as past.
        val isPast = dateMillis != null && dateMillis < todayMillis

        val nextStepUiData = HashMap<String, Any?>()
        // Missing or wrongly typed fields fall back to 0 or an empty string, so every key is
        // always present.
        nextStepUiData["id"] = (nextStepData["id"] as? Number)?.toInt() ?: 0
        nextStepUiData["title"] = nextStepData["title"] as? String ?: ""
        nextStepUiData["type"] = type
        nextStepUiData["icon"] = getActivityIcon(type)
        nextStepUiData["dueText"] = if (dateMillis == null) "Someday"
            else getDayDifferenceTextFromNow(dateMillis, isPast, startText = "Due")
        nextStepUiData["daysText"] = if (dateMillis == null) ""
            else getDaysBreakdown(getDaysDifference(todayMillis, dateMillis), false)
        nextStepUiData["isPast"] = isPast
        // The date goes back to seconds, and 0 is written when there is no date.
        nextStepUiData["date"] = dateMillis?.div(1000) ?: 0L
        nextStepUiData["formatted"] = true

        resolveClientDataItems(promise, convertHashMapToWritableMap(nextStepUiData))
    } catch (e: Exception) {
        rejectClientDataItems(e, promise)
    }
}
