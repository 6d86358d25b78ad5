/*
 * Tests the modules that call the app's server API against ApiStandIn, which is started before
 * each test, stopped after it, and logs each request as a line of method, path and token. The
 * tests cover automatic next-step and lead-unmark calls, the startup health check with its DNS
 * timing, and client detail fetches with their status codes. They also cover replies that are not
 * JSON objects, and the report and toast raised when a request is slow.
 */
package com.bridelin.app

import com.bridelin.stubs.ApiStandIn
import com.bridelin.stubs.JsBridge
import com.facebook.react.bridge.ReadableMap
import java.util.TimeZone
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private lateinit var api: ApiStandIn
    private val bridge = JsBridge()
    private val nextStepPath = "dashboard-v2/api/v2/user-client/next-step/"
    private val unmarkPath = "dashboard-v2/api/v2/user-client/7/unmark-lead/"

    @Before fun startApi() { api = ApiStandIn.start() }
    @After fun stopApi() { api.stop() }

    private fun nativeBridge(method: String, vararg args: Any?) = bridge.call("BridelinNativeBridgeModule", method, *args)!!
    /**
     * Returns only the reply value: a map on success, or the HTTP status as an Int on failure, as
     * in the 404 and 401 cases below.
     */
    private fun clientDetail(id: Int, token: String) = bridge.call("ClientService", "getClientDetail", mapOf("id" to id), token)!!.value

    @Test
    fun autoNextStep() {
        // The same path with another clientId returns another client's record. An unknown path
        // rejects, with the server's status of 404 as the cause message.
        val asha = nativeBridge("setAutoNextStep", mapOf("token" to "t1", "clientId" to 7, "path" to nextStepPath)).value as ReadableMap
        assertEquals(listOf("Asha", "AUTO"), listOf(asha.getString("name"), asha.getMap("next_step")!!.getString("type")))
        val ravi = nativeBridge("setAutoNextStep", mapOf("token" to "t1", "clientId" to 8, "path" to nextStepPath)).value as ReadableMap
        assertEquals("Ravi", ravi.getString("name"))
        val unknown = nativeBridge("setAutoNextStep", mapOf("token" to "t1", "clientId" to 7, "path" to "unknown/"))
        assertEquals(listOf("reject", "404"), listOf(unknown.kind, unknown.error!!.cause!!.message))
        // The token from the arguments is the one sent with the request.
        assertEquals("POST /dashboard-v2/api/v2/user-client/next-step/ t1", api.requests.first())
    }

    @Test
    fun autoUnmarkLead() {
        val lead = nativeBridge("setAutoUnmarkLead", mapOf("token" to "t1", "unmarkType" to "lost", "path" to unmarkPath)).value as ReadableMap
        assertEquals("lost", lead.getString("unmark_type"))
        assertFalse(lead.getBoolean("is_lead"))
        // Without an unmarkType the call rejects with code exception and sends nothing, so the log
        // still holds only the first request.
        val missingType = nativeBridge("setAutoUnmarkLead", mapOf("token" to "t1", "path" to unmarkPath))
        assertEquals(listOf("reject", "exception"), listOf(missingType.kind, missingType.code))
        assertEquals(1, api.requests.size)
    }

    @Test
    fun appStartup() {
        // The health reply gives the status as a string and a DNS resolve time in nanoseconds that
        // must not be negative. An empty token still resolves, and the request is logged as guest.
        val startup = nativeBridge("testAppStartup", "health", "t1").value as ReadableMap
        assertEquals("200", startup.getString("status"))
        assertTrue(startup.getDouble("X-DNS-Resolve-Time-Nanos") >= 0)
        assertEquals("resolve", nativeBridge("testAppStartup", "health", "").kind)
        assertEquals("GET /health guest", api.requests.last())
        // Once the API is stopped the connection fails, and the call rejects.
        api.stop()
        assertEquals("reject", nativeBridge("testAppStartup", "health", "t1").kind)
    }

    @Test
    fun clientDetailAndFastRequestsReportNothing() {
        // The context is set up so that a slow request could be reported. These fast requests must
        // log nothing under the RUM tag and show no toast.
        bridge.call("NetworkClientModule", "setupNetworkClientContext")
        val detail = clientDetail(7, "t1") as ReadableMap
        assertTrue(detail.getBoolean("ok"))
        assertEquals("Asha", detail.getMap("data")!!.getString("name"))
        assertEquals(404, clientDetail(99, "t1"))
        // An empty token is refused with 401.
        assertEquals(401, clientDetail(7, ""))
        assertTrue(ShadowLog.getLogsForTag("Datadog RUM").isEmpty())
        assertEquals(0, ShadowToast.shownToastCount())
        api.stop()
        assertEquals("reject", bridge.call("ClientService", "getClientDetail", mapOf("id" to 7), "t1")!!.kind)
    }

    @Test
    fun repliesThatAreNotJsonObjectsReject() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("[1, 2]"))
        server.enqueue(MockResponse().setResponseCode(204))
        server.start()
        // The base URL is overridden through this property. Both a JSON array body and an empty
        // 204 reply must reject with code exception.
        System.setProperty("bridelin.api.baseUrl", server.url("/").toString())
        for (reply in List(2) { nativeBridge("setAutoNextStep", mapOf("token" to "t1", "clientId" to 7, "path" to nextStepPath)) }) {
            assertEquals(listOf("reject", "exception"), listOf(reply.kind, reply.code))
        }
        // Requests carry the device's default time zone ID in a Timezone header.
        assertEquals(TimeZone.getDefault().id, server.takeRequest().getHeader("Timezone"))
        server.shutdown()
    }

    @Test
    fun slowRequestIsReported() {
        bridge.call("NetworkClientModule", "setupNetworkClientContext")
        // An eleven-second server delay makes this request slow enough to be reported. The
        // fifteen-second wait below covers that delay.
        api.delaySeconds = 11
        bridge.call("ClientService", "getClientDetail", mapOf("id" to 7), "t1", timeoutMs = 0)
        // A fast request that runs beside the slow one leaves the slow one's report in place
        assertTrue(JsBridge.waitFor(2_000) { api.requests.size == 1 })
        // The half-second sleep puts the slow request in flight on the server before the fast one
        // starts.
        JsBridge.waitFor(500) { false }
        api.delaySeconds = 0
        assertEquals(404, clientDetail(99, "t1"))
        assertTrue(JsBridge.waitFor(15_000) { bridge.replies.size == 2 })
        assertTrue((bridge.replies[1].value as ReadableMap).getBoolean("ok"))
        // Exactly one report must be logged. It names the method and the full client URL and must
        // not include the X-Authorization header.
        val report = ShadowLog.getLogsForTag("Datadog RUM").single().msg
        assertTrue(report, report.startsWith("slowNetworkDetected: GET ${api.baseUrl}/dashboard-v2/api/v2/user-client/7/"))
        assertFalse(report, report.contains("X-Authorization"))
        assertEquals("Request is taking longer than usual. Please check your connection", ShadowToast.getTextOfLatestToast())
    }
}
