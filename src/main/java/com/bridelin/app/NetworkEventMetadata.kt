/*
 * Holds one call's DNS start and end times; the duration is end minus start.
 */
package com.bridelin.app

data class NetworkEventMetadata(
    var dnsStartTime: Long = 0L,
    var dnsEndTime: Long = 0L) {

    val dnsDuration: Long
        get() = dnsEndTime - dnsStartTime
}
