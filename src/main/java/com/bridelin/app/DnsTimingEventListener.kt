package com.bridelin.app

import java.net.InetAddress
import okhttp3.Call
import okhttp3.EventListener

/**
 * Records when a call's DNS lookup starts and ends (System.nanoTime) into the metadata that
 * MetadataInterceptor reports.
 */
class DnsTimingEventListener(private val metaData: NetworkEventMetadata) : EventListener() {
    override fun dnsStart(call: Call, domainName: String) {
        metaData.dnsStartTime = System.nanoTime()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        metaData.dnsEndTime = System.nanoTime()
    }
}
