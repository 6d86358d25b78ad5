// Stand-ins for React Native's JNI, which can't load on the JVM: Robolectric shadows registered in
// robolectric.properties. Arguments makes Java-only maps and arrays, and SoLoader loads nothing.
package com.bridelin.stubs

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
        @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
    }
}

@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic @Implementation fun init(context: Context, nativeExopackage: Boolean) {}
        @JvmStatic @Implementation fun init(context: Context, flags: Int) {}
        @JvmStatic @Implementation fun loadLibrary(shortName: String): Boolean = true
        @JvmStatic @Implementation fun loadLibrary(shortName: String, loadFlags: Int): Boolean = true
    }
}
