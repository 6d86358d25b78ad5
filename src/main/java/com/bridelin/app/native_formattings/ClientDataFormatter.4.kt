package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Int is matched before Number so whole ints stay ints across the bridge, while Long, Float and
 * Double all go over as doubles. Nested maps and lists are converted recursively, and their keys
 * are assumed to be Strings. Any other value is sent as its toString(), and a null value is sent
 * as a null string.
 */
fun convertHashMapToWritableMap(map: HashMap<String, Any?>): WritableMap {
    val writableMap: WritableMap = Arguments.createMap()
    for ((key, value) in map) {
        when (value) {
            is String -> writableMap.putString(key, value)
            is Int -> writableMap.putInt(key, value)
            is Number -> writableMap.putDouble(key, value.toDouble())
            is Boolean -> writableMap.putBoolean(key, value)
            is HashMap<*, *> -> writableMap.putMap(key, convertHashMapToWritableMap(value as HashMap<String, Any?>))
            is ArrayList<*> -> writableMap.putArray(key, convertArrayListToWritableArray(value as ArrayList<Any?>))
            else -> writableMap.putString(key, value?.toString())
        }
    }
    return writableMap
}

/**
 * Uses the same type order and fallbacks as convertHashMapToWritableMap, so lists and maps
 * round-trip alike.
 */
fun convertArrayListToWritableArray(list: ArrayList<Any?>): WritableArray {
    val writableArray: WritableArray = Arguments.createArray()
    for (element in list) {
        when (element) {
            is String -> writableArray.pushString(element)
            is Int -> writableArray.pushInt(element)
            is Number -> writableArray.pushDouble(element.toDouble())
            is Boolean -> writableArray.pushBoolean(element)
            is HashMap<*, *> -> writableArray.pushMap(
                convertHashMapToWritableMap(
                    element as HashMap<String, Any?>
                )
            )
            is ArrayList<*> -> writableArray.pushArray(convertArrayListToWritableArray(element as ArrayList<Any?>))
            else -> writableArray.pushString(element?.toString())
        }
    }
    return writableArray
}

/**
 * Unknown activity types get the generic "ellipsis-h" icon.
 */
fun getActivityIcon(activityType: String): String {
    return when (activityType) {
        "DUPLICATE_LEAD_RECEIVED" -> "retweet"
        "PHONECALL" -> "phone-alt"
        "MESSAGE" -> "comment"
        "PAGE" -> "paper-plane"
        "SHARED_TEXT_TEMPLATE" -> "paper-plane"
        "SHARED_DOCUMENT_TEMPLATE" -> "paper-plane"
        "MEETING" -> "calendar-day"
        "NOTE" -> "sticky-note"
        "UNASSIGN_CLIENT" -> "user-times"
        "CLIENT_ASSIGNMENT" -> "arrow-top-right"
        "WHATSAPP_AUTORESPONDER" -> "whatsapp"
        "FIRST_RESPONSE" -> "badge-check"
        "CLIENT_CREATED_DETAILS" -> "user-plus"
        else -> "ellipsis-h"
    }
}

fun formatDate(millis: Long, pattern: String = "d MMMM yyyy"): String {
    val date = Date(millis)
    // Formats in the device locale and time zone, e.g. "14 August 2023".
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(date)
}

fun getNextActivityTitle(activityDate: Long): String {
    // activityDate is in seconds. A past date gives a negative gap, so it always takes the
    // relative branch.
    val nextActivityDate = activityDate * 1000
    // Within the next week a relative time is shown, otherwise the date
    if (nextActivityDate - System.currentTimeMillis() < TimeUnit.DAYS.toMillis(7)) {
        return "Next activity ${fromNow(nextActivityDate)}"
    }
    val formattedDate = formatDate(nextActivityDate)
    return "Next activity on $formattedDate"
}

fun getLastActivitySuffix(number: Long, text: String): String {
    return if (number > 1) "${text}s ago" else "$text ago"
}

fun getLastActivityTitle(activityDate: Long): String {
    val timeAgo: Long = System.currentTimeMillis() - activityDate * 1000
    // A future timestamp makes timeAgo negative and falls into "a few seconds ago". A count of 1
    // reads as "a" or "an".
    return if (timeAgo < TimeUnit.MINUTES.toMillis(1)) {
        "Last Activity a few seconds ago"
    } else if (timeAgo < TimeUnit.HOURS.toMillis(1)) {
        val minutes: Long = TimeUnit.MILLISECONDS.toMinutes(timeAgo)
        "Last Activity ${if (minutes > 1) minutes.toInt().toString() else "a"} ${
            getLastActivitySuffix(
                minutes,
                "minute"
            )
        }"
    } else if (timeAgo < TimeUnit.DAYS.toMillis(1)) {
        val hours: Long = TimeUnit.MILLISECONDS.toHours(timeAgo)
        "Last Activity ${if (hours > 1) hours.toInt().toString() else "an"} ${
            getLastActivitySuffix(
                hours,
                "hour"
            )
        }"
    } else if (timeAgo < TimeUnit.DAYS.toMillis(7)) {
        val days = TimeUnit.MILLISECONDS.toDays(timeAgo)
        "Last Activity ${if (days > 1) days.toInt().toString() else "a"} ${
            getLastActivitySuffix(
                days,
                "day"
            )
        }"
    } else if (timeAgo < TimeUnit.DAYS.toMillis(30)) {
        // 7–29 days gives 1–4 weeks, e.g. 20 days is "2 weeks ago".
        val weeks: Long = TimeUnit.MILLISECONDS.toDays(timeAgo) / 7
        "Last Activity ${if (weeks > 1) weeks.toInt().toString() else "a"} ${
            getLastActivitySuffix(
                weeks,
                "week"
            )
        }"
    } else if (timeAgo < TimeUnit.DAYS.toMillis(365)) {
        // Months are 30-day blocks, so 364 days is "12 months ago".
        val months: Long = TimeUnit.MILLISECONDS.toDays(timeAgo) / 30
        "Last Activity ${if (months > 1) months.toInt().toString() else "a"} ${
            getLastActivitySuffix(
                months,
                "month"
            )
        }"
    } else {
        val years: Long = TimeUnit.MILLISECONDS.toDays(timeAgo) / 365
        "Last Activity ${if (years > 1) years.toInt().toString() else "a"} ${
            getLastActivitySuffix(
                years,
                "year"
            )
        }"
    }
}

fun getPreviousActivitySubtitle(
    type: String,
    title: String,
): String = when (type) {
    "SHARED_DOCUMENT_TEMPLATE" -> "Shared $title"
    "SHARED_TEXT_TEMPLATE" -> "Sent $title"
    "PAGE" -> "Shared $title"
    else -> title
}

fun fromNow(millis: Long): String {
    // The absolute difference is taken, so past times also read as "in ...".
    val seconds: Long =
        Math.round(kotlin.math.abs(millis - System.currentTimeMillis()) / 1000.toDouble())

    // Each unit is rounded from the rounded unit below it, e.g. 89 s gives "in a minute", and 100
    // s rounds to 2 minutes.
    val minutes: Long = Math.round(seconds / 60.toDouble())
    val hours: Long = Math.round(minutes / 60.toDouble())
    val days: Long = Math.round(hours / 24.toDouble())
    return when {
        seconds < 45L -> "in a few seconds"
        seconds < 90L -> "in a minute"
        minutes < 45L -> "in $minutes minutes"
        minutes < 90L -> "in an hour"
        hours < 22L -> "in $hours hours"
        hours < 36L -> "in a day"
        days < 26L -> "in $days days"
        days < 45L -> "in a month"
        days < 320L -> "in ${Math.round(days / 30.toDouble())} months"
        else -> "in ${Math.round(days / 365.toDouble())} years"
    }
}

fun getDayDifferenceFromNow(date: Long): String {

    val calendar = Calendar.getInstance()
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0

    // date is in seconds and is measured from local midnight today. The difference has no sign.
    val days = getDaysDifference(calendar.timeInMillis, date * 1000)

    return getDaysBreakdown(days)
}

fun getDateString(timestamp: Long?, dateFormat: String = "d MMM yyyy", isUTC: Boolean = false): String {
    // The input is in seconds. A null timestamp falls back to the current time.
    val timestampInMilliSeconds: Long = (timestamp ?: (System.currentTimeMillis() / 1000)) * 1_000

    val sdf = SimpleDateFormat(dateFormat, Locale.getDefault()) // use "d MMM yyyy" for "14 Aug 2023"

    // Without isUTC the device time zone decides the calendar day shown.
    if (isUTC) {
        sdf.timeZone = TimeZone.getTimeZone("UTC")
    }

    return sdf.format(Date(timestampInMilliSeconds)).toString()
}

fun getDayDifferenceTextFromNow(date: Long, isPast: Boolean, startText: String = "", middleText: String = "", endText: String = "from now", useRelativePast: Boolean = false ): String {

    val calendar = Calendar.getInstance()
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0

    // Unlike getDayDifferenceFromNow, date here is already in milliseconds.
    val days = getDaysDifference(calendar.timeInMillis, date)

    val start: String = if (startText.isEmpty()) "" else "${startText} "
    // "Today" wins first. Any other past date reads "Overdue" unless useRelativePast is set, and
    // only then can "Yesterday" appear.
    val daysBreakdown: String = if (days == 0) "Today" else if (isPast && !useRelativePast) "Overdue" else if (days == 1) if(isPast) "Yesterday" else "Tomorrow" else ((if (middleText.isEmpty()) "" else "${middleText} " )+ getDaysBreakdown(days) + (if (endText.isEmpty()) "" else " ${endText}"))
    // After a leading text the breakdown continues the sentence in lower case
    val breakdownText: String = if (startText.isEmpty()) daysBreakdown else "${daysBreakdown.lowercase()}"
    return "${start}${breakdownText}"
}

fun getDaysDifference(date1Millis: Long, date2Millis: Long): Int {
    val diff: Long = abs(date2Millis - date1Millis)
    // Whole days rounded down, so 47 hours counts as 1 day.
    val days: Long = TimeUnit.MILLISECONDS.toDays(diff)
    if (days == 0L) return 0
    return if (days == 1L) 1 else days.toInt()
}

fun getDayDifferenceText(date1Millis: Long, date2Millis: Long, isPast: Boolean, startText: String = "Due"): String {
    val start: String = if (startText.isEmpty()) "" else "${startText} "

    // Measured between the two instants, not calendar days. For example, 10 days in the past reads
    // "Due 1 week ago", and 10 days ahead reads "Due in 1 week".
    val diff = abs(date2Millis - date1Millis)
    val days = TimeUnit.MILLISECONDS.toDays(diff)

    return when {
        days == 0L -> "${start}today"
        days == 1L -> if(isPast) "${start}yesterday" else "${start}tomorrow"
        else -> "${if (!isPast) "${start}in " else start}${ getDaysBreakdown(days) }${if (isPast) " ago" else ""}"
    }
}

/**
 * Counts are truncated: 13 days gives "1 week", and 400 days gives "1 year". A count of 0 or 1
 * stays singular.
 */
private fun getDaysBreakdown(days: Long): String {
    if (days < 7) {
        return "${days} day${if (days <= 1) "" else "s"}"
    } else if (days < 30) {
        val weeks = days / 7
        return "${weeks} week${if (weeks <= 1) "" else "s"}"
    } else if (days < 365) {
        val months = days / 30
        return "${months} month${if (months <= 1) "" else "s"}"
    } else {
        val years = days / 365
        return "${years} year${if (years <= 1) "" else "s"}"
    }
}

/**
 * isFullText false yields the compact form, e.g. 45 days gives "1mo" and 3 days gives "3d".
 */
fun getDaysBreakdown(diff: Int, isFullText: Boolean = true): String {
    val dayText = if (isFullText) " day" else "d"
    val weekText = if (isFullText) " week" else "w"
    val monthText = if (isFullText) " month" else "mo"
    val yearText = if (isFullText) " year" else "y"
    return when {
        diff < 7 -> "$diff${dayText}${if (diff > 1) "s" else ""}"
        diff < 30 -> "${diff / 7}${weekText}${if (diff / 7 > 1) "s" else ""}"
        diff < 365 -> "${diff / 30}${monthText}${if (diff / 30 > 1) "s" else ""}"
        else -> "${diff / 365}${yearText}${if (diff / 365 > 1) "s" else ""}"
    }
}

/**
 * Only these field types are reported as supported, and any other type returns false.
 */
fun isCustomClientFieldSupported(field: String): Boolean = field in listOf(
    "text",
    "dropdown",
    "number",
    "date"
)
