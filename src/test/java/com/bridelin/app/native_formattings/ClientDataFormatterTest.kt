/*
 * Checks ClientDataFormatter's bridge methods and the top-level date and wording helpers behind
 * them. Times are Unix seconds measured from now, so each case falls well inside one wording band.
 * The formatter helper asserts that every call resolves before returning its map. The tests cover
 * follow-up labels with their icons and colours, the formatted client item, next-step due text,
 * day breakdowns, relative-time phrases and activity subtitles.
 */
package com.bridelin.app.native_formattings

import com.bridelin.stubs.JsBridge
import com.facebook.react.bridge.ReadableMap
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientDataFormatterTest {
    private val bridge = JsBridge()
    private val now = System.currentTimeMillis() / 1000
    private val day = 86_400L
    /**
     * Local midnight today in seconds, so todayStart plus one hour falls on today's date.
     */
    private val todayStart = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000

    private fun formatter(method: String, input: Map<String, Any?>?) =
        bridge.call("ClientDataFormatter", method, input)!!.also { assertEquals("resolve", it.kind) }.value as ReadableMap

    private fun followUp(input: Map<String, Any?>) = formatter("constructFollowUpItem", input).let {
        listOf(it.getString("labelText"), it.getString("icon"), it.getString("color"))
    }

    @Test
    fun followUpItem() {
        assertEquals(listOf("Follow Up In 3 days", "calendar-today", "#006398"),
            followUp(mapOf("id" to 3, "title" to "Call", "remind_on" to now + 3 * day)))
        // A null input resolves with an empty map.
        assertEquals(0, formatter("constructFollowUpItem", null).toHashMap().size)
    }

    @Test
    fun followUpBranches() {
        // A past remind_on, or is_overdue set to true, reads as overdue even when the date is in
        // the future. Without an id the label is No follow up whatever the date, and without
        // remind_on it is plain Follow Up.
        assertEquals(listOf("Follow Up Overdue", "calendar-alert", "#e31100"), followUp(mapOf("id" to 3, "remind_on" to now - day)))
        assertEquals(listOf("Follow Up Overdue", "calendar-alert", "#e31100"),
            followUp(mapOf("id" to 3, "remind_on" to now + 3 * day, "is_overdue" to true)))
        assertEquals(listOf("No follow up", "calendar-remove", "#696d77"), followUp(mapOf("remind_on" to now)))
        assertEquals(listOf("Follow Up Today", "calendar-star", "#006398"), followUp(mapOf("id" to 3, "remind_on" to todayStart + 3600)))
        assertEquals(listOf("Follow Up Tomorrow", "calendar-today", "#006398"), followUp(mapOf("id" to 3, "remind_on" to now + day)))
        assertEquals(listOf("Follow Up", "calendar-blank", "#696d77"), followUp(mapOf("id" to 3)))
    }

    @Test
    fun clientDataItems() {
        // The recent activity was two hours ago and the upcoming one is in two days. Of the custom
        // fields only the text field is kept, because file is an unsupported type.
        val client = formatter("constructClientDataItems", mapOf("id" to 7, "name" to "Asha",
            "recent_activity" to mapOf("type" to "PHONECALL", "title" to "Call", "created_at" to now - 7200),
            "upcoming_activity" to mapOf("type" to "MEETING", "date" to now + 2 * day),
            "custom_fields" to listOf(mapOf("type" to "text"), mapOf("type" to "file"))))
        assertEquals("Asha", client.getString("name"))
        assertEquals("Last Activity 2 hours ago", client.getString("lastActivityTitle"))
        assertEquals("phone-alt", client.getString("lastActivityIcon"))
        assertEquals("Next activity in 2 days", client.getString("nextActivityTitle"))
        assertEquals("calendar-day", client.getString("nextActivityIcon"))
        assertEquals(listOf(mapOf("type" to "text")), client.getArray("customFields")!!.toArrayList().map { (it as ReadableMap).toHashMap() })

        // A client with no activities or custom fields gains only the formatted key.
        val plain = formatter("constructClientDataItems", mapOf("id" to 8, "name" to "Ravi")).toHashMap()
        assertEquals(setOf("id", "name", "formatted"), plain.keys)
    }

    @Test
    fun nextStepUiData() {
        // A MESSAGE step gets the comment icon. A date in the past gives Due overdue with isPast
        // set, and no date at all gives Someday.
        val tomorrow = formatter("constructNextStepUiData", mapOf("id" to 1, "title" to "Send quote", "type" to "MESSAGE", "date" to now + day))
        assertEquals(listOf("comment", "Due tomorrow", "1d", false),
            listOf(tomorrow.getString("icon"), tomorrow.getString("dueText"), tomorrow.getString("daysText"), tomorrow.getBoolean("isPast")))
        val past = formatter("constructNextStepUiData", mapOf("id" to 2, "type" to "NOTE", "date" to now - 5 * day))
        assertEquals(listOf("Due overdue", true), listOf(past.getString("dueText"), past.getBoolean("isPast")))
        assertEquals("Someday", formatter("constructNextStepUiData", mapOf("id" to 3)).getString("dueText"))
    }

    @Test
    fun dayBreakdownsAndPlurals() {
        // The unit switches at 7, 30 and 365 days, and counts round down: 29 days is 4 weeks and
        // 364 days is 12 months. With false, the short units d, w, mo and y are used, so 45 days
        // is 1mo.
        assertEquals(listOf("1 day", "6 days", "1 week", "4 weeks", "1 month", "12 months", "1 year", "2 years"),
            listOf(1, 6, 7, 29, 30, 364, 365, 730).map { getDaysBreakdown(it) })
        assertEquals(listOf("3d", "2w", "1mo", "3mo", "2y"), listOf(3, 14, 45, 90, 800).map { getDaysBreakdown(it, false) })
        val ms = 86_400_000L
        // Takes two millisecond instants and a past flag. A zero gap reads today and one day reads
        // tomorrow or yesterday. Ten days becomes 1 week either ahead or ago, and 61 days becomes
        // 2 months.
        assertEquals(listOf("Due today", "Due tomorrow", "Due yesterday", "Due in 1 week", "Due 1 week ago", "Due in 2 months"),
            listOf(getDayDifferenceText(0, 0, false), getDayDifferenceText(0, ms, false), getDayDifferenceText(0, ms, true),
                getDayDifferenceText(0, 10 * ms, false), getDayDifferenceText(0, 10 * ms, true), getDayDifferenceText(0, 61 * ms, false)))
    }

    @Test
    fun fromNowRounding() {
        // Each offset gets an extra 300 ms so the time passing before fromNow reads the clock does
        // not drop it into the band below. For example, 89 s reads a minute while 100 s reads 2
        // minutes, and 30 hours reads a day.
        val nowMs = System.currentTimeMillis()
        assertEquals(listOf("in a few seconds", "in a minute", "in 2 minutes", "in an hour", "in 3 hours", "in a day", "in 5 days", "in a month", "in 3 months", "in 2 years"),
            listOf(30L, 89L, 100L, 3600L, 3 * 3600L, 30 * 3600L, 5 * 86_400L, 40 * 86_400L, 90 * 86_400L, 700 * 86_400L)
                .map { fromNow(nowMs + it * 1000 + 300) })
        // Three hours in the past is worded the same way as three hours ahead.
        assertEquals("in 3 hours", fromNow(nowMs - 3 * 3600_000L))
    }

    @Test
    fun lastActivityWording() {
        // Offsets are seconds before now: 20 days reads 2 weeks, 40 days a month and 400 days a
        // year.
        assertEquals(listOf("Last Activity a few seconds ago", "Last Activity a minute ago", "Last Activity 5 minutes ago",
            "Last Activity an hour ago", "Last Activity a day ago", "Last Activity 3 days ago", "Last Activity 2 weeks ago",
            "Last Activity a month ago", "Last Activity a year ago"),
            listOf(10L, 60L, 300L, 3600L, day, 3 * day, 20 * day, 40 * day, 400 * day).map { getLastActivityTitle(now - it) })
        // A document template gives Shared, a text template gives Sent and PAGE also gives Shared,
        // while any other type returns the title alone.
        assertEquals(listOf("Shared Quote", "Sent Quote", "Shared Quote", "Quote"),
            listOf("SHARED_DOCUMENT_TEMPLATE", "SHARED_TEXT_TEMPLATE", "PAGE", "NOTE").map { getPreviousActivitySubtitle(it, "Quote") })
        assertTrue(isCustomClientFieldSupported("dropdown"))
        assertFalse(isCustomClientFieldSupported("file"))
    }
}
