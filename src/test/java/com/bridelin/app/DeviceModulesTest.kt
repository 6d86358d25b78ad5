/*
 * Drives the device-facing native modules through JsBridge on a Robolectric MainActivity. Each
 * test calls module methods by their JavaScript names and then checks the reply, the emitted
 * events or the Android shadow state they leave behind. The tests cover periodic memory events,
 * the location check and the settings screen, the NetworkMonitor service and its notification, QR
 * image generation, Base64 round trips and the network client's stored context. Many checks poll
 * with JsBridge.waitFor because the modules do their work on timers or background threads.
 */
package com.bridelin.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.util.Base64
import com.bridelin.app.network.ReactContextClass
import com.bridelin.app.networkMonitor.NetworkMonitor
import com.bridelin.app.networkMonitor.showPoorSignalNotification
import com.bridelin.stubs.JsBridge
import com.facebook.react.bridge.ReadableMap
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceModulesTest {
    private val bridge = JsBridge(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    private val app = bridge.application

    private fun call(module: String, method: String, vararg args: Any?) = bridge.call(module, method, *args)

    @Test
    fun memoryEventsEveryFiveSecondsUntilCancelled() {
        call("MemoryUser", "loadMemoryUsage")
        // These waits bracket a five-second period: no event by 4 s, one event by about 7 s and
        // two by about 13 s. After cancelProcess, a six-second idle wait would let a third event
        // arrive if the timer were still running.
        assertFalse(JsBridge.waitFor(4_000) { bridge.events.isNotEmpty() })
        assertTrue(JsBridge.waitFor(3_000) { bridge.events.size == 1 })
        assertTrue(JsBridge.waitFor(6_000) { bridge.events.size == 2 })
        call("MemoryUser", "cancelProcess")
        // A waitFor predicate that is never true simply sleeps for the full timeout.
        JsBridge.waitFor(6_000) { false }
        assertEquals(listOf("MemoryLogged", "MemoryLogged"), bridge.events.map { it.first })
        // Each event is a name and payload pair, and the payload must report a positive value for
        // every memory figure.
        val memory = bridge.events[0].second as ReadableMap
        for (key in listOf("deviceTotalMemory", "appTotalMemory", "heapMemory", "maxHeapMemory")) {
            assertTrue(key, memory.getInt(key) > 0)
        }
    }

    @Test
    fun locationOnOffAndSettings() {
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setLocationEnabled(true)
        assertEquals(true, call("LocationManagerModule", "checkIfGPSSignalAvailable")!!.value)
        locationManager.setLocationEnabled(false)
        assertEquals(false, call("LocationManagerModule", "checkIfGPSSignalAvailable")!!.value)
        // openLocationIntent must open the location source settings screen as a new task.
        call("LocationManagerModule", "openLocationIntent")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        assertTrue(settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun networkMonitorNotifiesPoorSignalAndDismissesIt() {
        // startMonitoring only starts the service. The test builds NetworkMonitor itself from the
        // same intent so that the service's onCreate runs under Robolectric.
        call("NetworkServiceModule", "startMonitoring")
        val started = shadowOf(app).nextStartedService
        assertEquals(NetworkMonitor::class.java.name, started.component!!.className)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun text() = notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) }

        // The bridelin.monitor.host property picks the host the monitor probes. A name that never
        // resolves must produce the poor-signal notification, with its fixed title and text,
        // within ten seconds.
        System.setProperty("bridelin.monitor.host", "monitor.invalid")
        val unreachable = Robolectric.buildService(NetworkMonitor::class.java, started).create()
        assertTrue(JsBridge.waitFor(10_000) { notifications.allNotifications.isNotEmpty() })
        unreachable.destroy()
        assertEquals(listOf("Your internet connection is not working use a stable connection"), text())
        assertEquals("Poor Network Signal", notifications.allNotifications[0].extras.getString(Notification.EXTRA_TITLE))

        // Loopback is reachable, so a second monitor must remove the notification. The property is
        // cleared afterwards so the default host applies again.
        System.setProperty("bridelin.monitor.host", "127.0.0.1")
        val reachable = Robolectric.buildService(NetworkMonitor::class.java, started).create()
        assertTrue(JsBridge.waitFor(10_000) { notifications.allNotifications.isEmpty() })
        reachable.destroy()
        System.clearProperty("bridelin.monitor.host")

        // Called directly, the helper puts its second argument between the fixed words of the
        // message.
        showPoorSignalNotification(app, "poor")
        assertEquals(listOf("Your internet connection is poor use a stable connection"), text())
        call("NetworkServiceModule", "stopMonitoring")
        assertEquals(NetworkMonitor::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun qrCodeImageDecodesBackToItsText() {
        // The reply is a Base64 PNG at the requested size. Decoding its pixels with the ZXing
        // reader must give back the original text.
        val png = Base64.decode(call("QRCodeGenerator", "getQRCodeImage", "https://example.com/x", 200, 200)!!.value as String, Base64.DEFAULT)
        val image = ImageIO.read(ByteArrayInputStream(png))
        assertEquals(200 to 200, image.width to image.height)
        val pixels = RGBLuminanceSource(200, 200, image.getRGB(0, 0, 200, 200, null, 0, 200))
        assertEquals("https://example.com/x", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(pixels))).text)
        // Five thousand characters are more than a QR code can hold, and the module resolves with
        // an empty string instead of rejecting.
        assertEquals("", call("QRCodeGenerator", "getQRCodeImage", "x".repeat(5000), 200, 200)!!.value)
    }

    @Test
    fun base64RoundTripAndDecodeFailure() {
        // Non-ASCII input checks that encoding and decoding agree on the character set. A single
        // character is not valid Base64, so decoding rejects with the code decoding_error.
        val encoded = call("CipherAccess", "getBase64", "héllo")!!.value
        assertEquals("héllo", call("CipherAccess", "decodeBase64", encoded)!!.value)
        val failed = call("CipherAccess", "decodeBase64", "a")!!
        assertEquals(listOf("reject", "decoding_error"), listOf(failed.kind, failed.code))
    }

    @Test
    fun networkClientContextIsKeptForTheSlowRequestReporter() {
        // The module must keep the bridge's own context object, the same instance that later
        // reports slow requests.
        call("NetworkClientModule", "setupNetworkClientContext")
        assertSame(bridge.context, ReactContextClass._context)
    }
}
