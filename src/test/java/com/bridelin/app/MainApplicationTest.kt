/*
 * Checks that the native modules JsBridge collects are exactly these thirteen JavaScript names. It
 * also checks that a call through one of them resolves with the expected value.
 */
package com.bridelin.app

import com.bridelin.stubs.JsBridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    @Test
    fun hostPackagesGiveEveryModuleByItsJsName() {
        val bridge = JsBridge()
        assertEquals(
            setOf("BridelinNativeBridgeModule", "ClientService", "ClientDataFormatter", "MemoryUser",
                "ContactManager", "DateRangePicker", "GSign", "LocationManagerModule", "NetworkClientModule",
                "NetworkServiceModule", "QRCodeGenerator", "CipherAccess", "AccessImageUris"),
            bridge.modules.keys
        )
        // Reply pairs the promise outcome with its value; the expected encoding keeps its trailing
        // newline.
        assertEquals(JsBridge.Reply("resolve", "aGVsbG8=\n"), bridge.call("CipherAccess", "getBase64", "hello"))
    }
}
