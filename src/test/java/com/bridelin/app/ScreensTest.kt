/*
 * Exercises the screen-level modules on a Robolectric MainActivity. These are the Material date
 * range picker shown by DateRangePicker, the share flow in which ShareActivity and ShareExtension
 * copy a shared PDF into the cache and keep it in ImageUris, and Google sign-in through GSign.
 * CredentialStandIn and SharedFileStandIn are registered so they supply whatever credential or
 * file content each test sets. ImageUris and the default time zone are process-wide, so clearShare
 * resets both after every test.
 */
package com.bridelin.app

import android.content.Intent
import android.os.Parcel
import android.webkit.MimeTypeMap
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import com.bridelin.app.shareExtension.ImageUris
import com.bridelin.app.shareExtension.ShareActivity
import com.bridelin.app.shareExtension.ShareExtension
import com.bridelin.stubs.CredentialStandIn
import com.bridelin.stubs.JsBridge
import com.bridelin.stubs.SharedFileStandIn
import com.facebook.react.bridge.ReadableMap
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.text.ParseException
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bridge = JsBridge(activity)
    /**
     * One day in milliseconds, used to step just past the picker's bounds.
     */
    private val day = 86_400_000L

    /**
     * Captured before any test changes it, so clearShare can restore it.
     */
    private val zone = TimeZone.getDefault()

    @After fun clearShare() { ImageUris.imageData = null; TimeZone.setDefault(zone) }

    @Suppress("UNCHECKED_CAST")
    private fun showPicker(options: Map<String, Any?>): MaterialDatePicker<Pair<Long?, Long?>> {
        // With timeoutMs 0, show returns null without waiting, because its reply only comes on
        // confirm. The short sleep lets the dialog fragment be added before it is looked up by its
        // DATE_PICKER tag.
        assertNull(bridge.call("DateRangePicker", "show", options, timeoutMs = 0))
        JsBridge.waitFor(100) { false }
        return (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("DATE_PICKER") as MaterialDatePicker<Pair<Long?, Long?>>
    }

    /**
     * Gives midnight UTC of a calendar date, the form MaterialDatePicker uses for selections. The
     * month argument is one-based and is converted for Calendar.
     */
    private fun utcDay(year: Int, month: Int, day: Int) =
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(year, month - 1, day) }.timeInMillis

    @Test
    fun dateRangePickerReturnsTheConfirmedRange() {
        // West of UTC, where a local end of day falls on the next UTC day
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // The maximum is passed as epoch milliseconds, while start and end are year-month-day
        // strings. The picker must open with those two days selected as UTC midnights.
        val maximum = utcDay(2026, 3, 10)
        val picker = showPicker(mapOf("startDate" to "2026-03-02", "endDate" to "2026-03-05", "maximumDate" to maximum))
        assertEquals(Pair(utcDay(2026, 3, 2), utcDay(2026, 3, 5)), picker.selection)
        // Confirming resolves the pending show call. The strings returned must name the same days
        // that were passed in, so the UTC midnights must not be shifted by the New York offset
        // when they are formatted.
        picker.dialog!!.findViewById<android.view.View>(com.google.android.material.R.id.confirm_button)!!.performClick()
        JsBridge.waitFor(1_000) { bridge.replies.isNotEmpty() }
        val range = bridge.replies.single().value as ReadableMap
        assertEquals(listOf("2026-03-02", "2026-03-05"), listOf(range.getString("startDate"), range.getString("endDate")))
    }

    @Test
    fun dateRangePickerBoundsAndOptions() {
        val maximum = utcDay(2026, 3, 10)
        // The constraints travel in the fragment's arguments under the picker's own key.
        val constraints = showPicker(mapOf("maximumDate" to maximum)).arguments!!
            .getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
        // As restored from saved state when the activity is recreated
        val parcel = Parcel.obtain().apply { writeParcelable(constraints, 0); setDataPosition(0) }
        // The validator must still work after being rebuilt from the parcel, not only as
        // originally created.
        val validator = parcel.readParcelable<CalendarConstraints>(CalendarConstraints::class.java.classLoader)!!.dateValidator
        // The lower bound is a hundred years before today in UTC. The maximum and that bound must
        // both be valid, and the day just beyond each must be invalid.
        val hundredYearsAgo = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            timeInMillis = MaterialDatePicker.todayInUtcMilliseconds(); add(Calendar.YEAR, -100)
        }.timeInMillis
        assertEquals(listOf(true, false, true, false),
            listOf(maximum, maximum + day, hundredYearsAgo, hundredYearsAgo - day).map { validator.isValid(it) })
        // With no dates given, the picker opens with no start selected.
        assertNull(showPicker(emptyMap()).selection!!.first)
        // A start that is not in year-month-day form makes show throw a ParseException. The bridge
        // invokes methods by reflection, so the exception arrives wrapped in
        // InvocationTargetException.
        val malformed = runCatching { bridge.call("DateRangePicker", "show", mapOf("startDate" to "2 March", "endDate" to "2026-03-05"), timeoutMs = 0) }
        assertTrue((malformed.exceptionOrNull() as InvocationTargetException).cause is ParseException)
    }

    @Test
    fun sharedPdfIsCopiedKeptAndCleared() {
        // Maps the pdf extension so that the shared file's type resolves to application/pdf under
        // Robolectric.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        SharedFileStandIn.register()
        val pdf = "%PDF-1.4 quote".toByteArray()
        SharedFileStandIn.files["quote.pdf"] = pdf
        // The stream is a content URI whose bytes SharedFileStandIn serves from its files map.
        val share = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, SharedFileStandIn.uri("quote.pdf"))
        val shareActivity = Robolectric.buildActivity(ShareActivity::class.java, share).setup().get()
        // MainActivity is started only after the copy is made, so seeing that start means the copy
        // has finished.
        assertTrue(JsBridge.waitFor(5_000) { shadowOf(shareActivity).peekNextStartedActivity() != null })
        val path = ImageUris.imageData!!.storedImagePath
        // Copies are named temp_file_ plus a 36-character UUID and the source extension, and they
        // must hold the shared bytes unchanged.
        assertTrue(path, File(path).name.matches(Regex("temp_file_[0-9a-f-]{36}\\.pdf")))
        assertTrue(File(path).readBytes().contentEquals(pdf))
        val opened = shadowOf(shareActivity).nextStartedActivity
        // The copy's path reaches MainActivity in the imageData extra.
        assertEquals(listOf(MainActivity::class.java.name, path), listOf(opened.component!!.className, opened.getStringExtra("imageData")))

        // Path, original name and size in bytes all come back as strings. After clearImageUriData
        // they become fixed placeholder values rather than nulls.
        val kept = bridge.call("AccessImageUris", "getImageUris")!!.value as ReadableMap
        assertEquals(listOf(path, "quote.pdf", "${pdf.size}"), listOf("imagePath", "imageName", "size").map { kept.getString(it) })
        bridge.call("AccessImageUris", "clearImageUriData")
        val cleared = bridge.call("AccessImageUris", "getImageUris")!!.value as ReadableMap
        assertEquals(listOf("No stored images", "x.pdf", "0"), listOf("imagePath", "imageName", "size").map { cleared.getString(it) })
    }

    @Test
    fun shareOnlyCopiesOnePdfPerInstanceAndNoText() {
        SharedFileStandIn.register()
        SharedFileStandIn.files["a.pdf"] = byteArrayOf(1)
        // A text/plain share must store nothing in ImageUris, which clearShare has reset.
        val text = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")
        Robolectric.buildActivity(ShareActivity::class.java, text).setup()
        val extension = ShareExtension(Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, SharedFileStandIn.uri("a.pdf")), activity)
        // Two sends from one ShareExtension must copy the file once, leaving callCounter at one
        // and a single temp file in the cache.
        extension.sendIntentEventToJS()
        extension.sendIntentEventToJS()
        assertTrue(JsBridge.waitFor(5_000) { ImageUris.imageData != null })
        // This idle second gives a duplicate copy time to appear before the count is taken.
        JsBridge.waitFor(1_000) { false }
        assertEquals(1, extension.callCounter)
        assertEquals(1, activity.cacheDir.listFiles()!!.count { it.name.startsWith("temp_file_") })
    }

    @Test
    fun googleSignInResolvesTheAccountsToken() {
        // CredentialStandIn answers the credential request with the account set here, or cancels.
        // A resolved sign-in carries that email and an ID token in the three dot-separated parts
        // of a JWT.
        CredentialStandIn.register(bridge.application)
        CredentialStandIn.account = "asha@example.com"
        CredentialStandIn.cancel = false
        val signedIn = bridge.call("GSign", "signIn", timeoutMs = 10_000)!!.value as ReadableMap
        assertEquals("asha@example.com", signedIn.getString("email"))
        assertTrue(signedIn.getString("idToken")!!.split(".").size == 3)
    }

    @Test
    fun googleSignInRejectsCancelAndOtherFailures() {
        CredentialStandIn.register(bridge.application)
        CredentialStandIn.cancel = true
        // A cancelled request rejects with code 12501. A missing account, or a bridge with no
        // activity, rejects with the generic error code.
        assertEquals("12501", bridge.call("GSign", "signIn", timeoutMs = 10_000)!!.code)
        CredentialStandIn.cancel = false
        CredentialStandIn.account = null
        val failed = bridge.call("GSign", "signIn", timeoutMs = 10_000)!!
        assertEquals(listOf("reject", "error"), listOf(failed.kind, failed.code))
        val noActivity = JsBridge().call("GSign", "signIn", timeoutMs = 10_000)!!
        assertEquals(listOf("reject", "error"), listOf(noActivity.kind, noActivity.code))
    }
}
