package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// Builds the UI data for a follow-up item from a React map, and starts the two bridge
// methods that run their work in the coroutine scope.
class ClientDataFormatter(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later bridge calls still
     * run; IO keeps the work off the calling thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun getName(): String {
        return "ClientDataFormatter"
    }

    fun constructFollowUpItemData(constructFollowUpItem: ReadableMap): WritableMap {
        val followUpItemData = constructFollowUpItem.toHashMap()
        val formattedFollowUpItem = HashMap<String, Any>()

        // Midnight of the current day in the device's default time zone, so a reminder any time
        // later today counts as day 0.
        val todayMillis = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // Safely extract values from the HashMap with proper type casting
        val rawOverdue = try {
            followUpItemData["is_overdue"] as? Boolean
        } catch (e: Exception) {
            null
        }

        // Number accepts both Int and Double values; a missing or non-numeric value gives null.
        val createdAt = try {
            followUpItemData["remind_on"] as? Number
        } catch (e: Exception) {
            null
        }

        // Overdue when flagged, or when the reminder lies after the start of today
        val isOverdue = (rawOverdue ?: false) ||
            (createdAt != null && createdAt.toLong().toDouble() > todayMillis)

        var isToday = false
        var isTomorrow = false
        var isInFuture = false

        val dateString = if (createdAt != null) {
            // remind_on is scaled by 1000 to milliseconds before day math against todayMillis,
            // e.g. 1,700,000,000 becomes 1,700,000,000,000.
            val remindOnTime = (createdAt.toLong() * 1000)
            val dateString = getDayDifferenceText(todayMillis, remindOnTime, isOverdue)
            val dayDiff = getDaysDifference(todayMillis, remindOnTime)

            // A dayDiff of 0 means today and 1 means tomorrow (isToday stays false), above 1 means
            // future, and a negative value leaves all three flags false.
            isToday = when (dayDiff) {
                0 -> true
                1 -> {
                    isTomorrow = true
                    false
                }
                else -> {
                    if (dayDiff > 0) {
                        isInFuture = true
                    }
                    false
                }
            }
            dateString
        } else "someDay"

        // A fractional id loses its fraction in toInt.
        val itemId = try {
            (followUpItemData["id"] as? Number)?.toInt()
        } catch (e: Exception) {
            null
        }

        // Branch order matters: a missing id wins over every date state, and overdue wins over
        // today.
        val icon = when {
            itemId == null -> "calendar-remove"
            isOverdue -> "calendar-alert"
            isToday -> "calendar-star"
            // Reached only when the item is neither overdue nor today, so any other dated item
            // gets this icon.
            !isOverdue && createdAt != null -> "calendar-today"
            else -> "calendar-blank"
        }

        val iconColor = when {
            // Gray whenever there is no id or no reminder, even if the item is flagged overdue.
            itemId == null || createdAt == null -> "#696d77"
            isOverdue -> "#e31100"
            else -> "#006398"
        }

        val labelColor = when {
            itemId != null -> {
                when {
                    isOverdue -> "#e31100"
                    isToday -> "#006398"
                    isTomorrow || isInFuture -> "#282d36"
                    createdAt != null -> "#B4B6BB"
                    else -> "#696d77"
                }
            }
            else -> "#B4B6BB"
        }

        val bgColor = when {
            itemId == null -> "rgba(0,0,0,0)"
            isToday -> "#d4ebf088"
            isOverdue -> "#e3110011"
            else -> "rgba(0,0,0,0)"
        }

        val titleText = when {
            itemId == null -> "No follow up scheduled"
            isToday -> "Today"
            createdAt != null -> {
                // Falls back to "Someday" when the helper returns null.
                val str = getDayDifferenceTextFromNow(
                    createdAt.toLong() * 1000,
                    isOverdue,
                    suffix = "from now"
                ) ?: "Someday"
                str
            }
            else -> "Someday"
        }

        val dateText = when {
            itemId == null -> "No follow up scheduled"
            createdAt == null -> "Someday"
            else -> getDateString(createdAt.toLong())
        }

        val hourText = when {
            itemId == null -> ""
            createdAt == null -> ""
            else -> getDateString(createdAt.toLong(), "hh:mm a")
        }

        val subtitleText = when {
            itemId == null -> "Tap to schedule a follow up"
            createdAt == null -> "Someday"
            else -> "$dateText - $hourText"
        }

        val labelText = when {
            itemId == null -> "No follow up"
            isOverdue -> "Follow Up Overdue"
            isToday -> "Follow Up Today"
            isTomorrow -> "Follow Up Tomorrow"
            createdAt == null -> "Follow Up"
            else -> "Follow Up In ${getDayDifferenceFromNow(createdAt.toLong())}"
        }

        val subtitleColor = when {
            itemId != null -> {
                when {
                    isOverdue -> "#e31100"
                    isToday -> "#006398"
                    else -> "#B4B6BB"
                }
            }
            else -> "#B4B6BB"
        }

        // Safely extract remaining values with proper type casting
        val title = try {
            followUpItemData["title"] as? String
        } catch (e: Exception) {
            null
        }

        val createdAtValue = try {
            (followUpItemData["created_at"] as? Number)?.toDouble()
        } catch (e: Exception) {
            null
        }

        // Add all the necessary fields to the formattedFollowUpItem
        formattedFollowUpItem["id"] = itemId ?: 0
        formattedFollowUpItem["title"] = title ?: ""
        formattedFollowUpItem["uiData"] = true
        formattedFollowUpItem["isToday"] = isToday
        formattedFollowUpItem["isTomorrow"] = isTomorrow
        formattedFollowUpItem["isInFuture"] = isInFuture
        formattedFollowUpItem["isSimple"] = false
        formattedFollowUpItem["isSuperSimple"] = false
        formattedFollowUpItem["icon"] = icon
        formattedFollowUpItem["color"] = iconColor
        formattedFollowUpItem["labelColor"] = labelColor
        formattedFollowUpItem["bgColor"] = bgColor
        formattedFollowUpItem["titleText"] = titleText
        formattedFollowUpItem["dateText"] = dateText
        formattedFollowUpItem["hourText"] = hourText
        formattedFollowUpItem["subtitleText"] = subtitleText
        formattedFollowUpItem["labelText"] = labelText
        formattedFollowUpItem["subtitleColor"] = subtitleColor
        formattedFollowUpItem["idState"] = itemId != null
        formattedFollowUpItem["isOverdue"] = isOverdue
        formattedFollowUpItem["dateText"] = dateString
        // Keeps the unscaled remind_on value, or 0 when there is none.
        formattedFollowUpItem["date"] = createdAt?.toLong() ?: 0L
        formattedFollowUpItem["createdAt"] = createdAtValue ?: 0.0
        formattedFollowUpItem["formatted"] = true

        return convertHashMapToWritableMap(formattedFollowUpItem)
    }




    @ReactMethod
    fun constructFollowUpItem(data: ReadableMap?, promise: Promise) {
        // Returns at once; the promise is settled inside convertToFormattedList.
        coroutineScope.launch {
            convertToFormattedList(data, promise, this@ClientDataFormatter)
        }
    }

    @ReactMethod
    fun constructNextStepUiData(nextStep: ReadableMap, promise: Promise) {
        coroutineScope.launch {
            com.bridelin.app.native_formattings.constructNextStepUiData(nextStep, promise)
        }
    }

}
