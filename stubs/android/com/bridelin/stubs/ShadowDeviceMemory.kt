// Stand-in for the device's memory figures, which Robolectric's ActivityManager leaves empty (no
// process memory, a total of 0): a shadow, registered in robolectric.properties, that reports this
// machine's (/proc/meminfo) and this process's (/proc/self/status) real figures.
package com.bridelin.stubs

import android.app.ActivityManager
import android.os.Debug
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

@Implements(ActivityManager::class)
class ShadowDeviceMemory : ShadowActivityManager() {
    private fun kilobytes(file: String, field: String): Long =
        File(file).readLines().first { it.startsWith("$field:") }.split(Regex("\\s+"))[1].toLong()

    @Implementation
    override fun getMemoryInfo(outInfo: ActivityManager.MemoryInfo) {
        outInfo.totalMem = kilobytes("/proc/meminfo", "MemTotal") * 1024
        outInfo.availMem = kilobytes("/proc/meminfo", "MemAvailable") * 1024
    }

    /** Each pid's figures are this process's resident set, reported as PSS. */
    @Implementation
    fun getProcessMemoryInfo(pids: IntArray): Array<Debug.MemoryInfo> =
        Array(pids.size) { Debug.MemoryInfo().apply { otherPss = kilobytes("/proc/self/status", "VmRSS").toInt() } }
}
