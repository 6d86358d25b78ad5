// Stand-in for React Native's JavaScript side and bridge, which can't load on the JVM. It builds a
// ReactApplicationContext for MainApplication, hands it the current activity, gathers the
// NativeModules of the host's packages by their JS names and calls a @ReactMethod by reflection as
// the bridge does: maps, lists, strings, numbers and booleans become the bridge's types, a Promise
// or Callback parameter records what it receives, and RCTDeviceEventEmitter events are recorded.
package com.bridelin.stubs

import android.app.Activity
import android.os.Looper
import com.bridelin.app.MainApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class JsBridge(activity: Activity? = null) {
    /** What a promise settled with (resolve or reject) or what a callback was invoked with. */
    data class Reply(val kind: String, val value: Any?, val code: String? = null,
                     val message: String? = null, val error: Throwable? = null)

    val application = RuntimeEnvironment.getApplication() as MainApplication
    val events = CopyOnWriteArrayList<Pair<String, Any?>>()
    /** Every promise and callback reply, for calls whose reply comes after call() returned. */
    val replies = CopyOnWriteArrayList<Reply>()

    val context: ReactApplicationContext = object : ReactApplicationContext(application) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                if (method.name == "emit") {
                    events.add(args[0] as String to args.getOrNull(1))
                    println("event ${args[0]}: ${render(args.getOrNull(1))}")
                }
                null
            } as T
    }

    val modules: Map<String, NativeModule> by lazy {
        // React Native reads the host's protected package list from its own package
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        (getPackages.invoke(application.reactNativeHost) as List<*>).map { it as ReactPackage }
            .flatMap { it.createNativeModules(context) }.associateBy { it.name }
    }

    init {
        if (activity != null) context.onHostResume(activity)
    }

    /**
     * Calls module.method with the JS arguments; waits (bounded) for its promise or callback and
     * returns what it got, or returns null at once for a method that has neither.
     */
    fun call(module: String, method: String, vararg args: Any?, timeoutMs: Long = 20_000): Reply? {
        val target = modules[module] ?: error("no native module $module")
        val javaMethod = target.javaClass.methods.single {
            it.name == method && it.isAnnotationPresent(ReactMethod::class.java)
        }
        val reply = AtomicReference<Reply>()
        val settle = { r: Reply -> if (reply.compareAndSet(null, r)) replies.add(r) }
        var jsArgs = 0
        val params = javaMethod.parameterTypes.map { type ->
            when (type) {
                Promise::class.java -> RecordingPromise(settle)
                Callback::class.java -> Callback { values -> settle(Reply("callback", values.singleOrNull() ?: values.toList())) }
                else -> toJava(args[jsArgs++], type)
            }
        }
        javaMethod.invoke(target, *params.toTypedArray())
        if (params.none { it is Promise || it is Callback }) return null
        waitFor(timeoutMs) { reply.get() != null }
        return reply.get()
    }

    companion object {
        /** Runs the main looper until the condition holds or the time is up. */
        fun waitFor(timeoutMs: Long, condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return true
                Thread.sleep(10)
            }
            return condition()
        }

        fun toJava(value: Any?, type: Class<*>): Any? = when (type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> (value as Number).toInt()
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> (value as Number).toDouble()
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value as Boolean
            else -> toBridge(value)
        }

        /** JS values as the bridge hands them over: every number a double. */
        fun toBridge(value: Any?): Any? = when (value) {
            is ReadableMap, is ReadableArray -> value
            is Map<*, *> -> JsMap().apply { value.forEach { (k, v) -> put(this, k as String, toBridge(v)) } }
            is List<*> -> JsArray().apply { value.forEach { push(this, toBridge(it)) } }
            is Number -> value.toDouble()
            else -> value
        }

        private fun put(map: JavaOnlyMap, key: String, value: Any?) = when (value) {
            null -> map.putNull(key)
            is Double -> map.putDouble(key, value)
            is Boolean -> map.putBoolean(key, value)
            is ReadableMap -> map.putMap(key, value)
            is ReadableArray -> map.putArray(key, value)
            else -> map.putString(key, value.toString())
        }

        private fun push(array: JavaOnlyArray, value: Any?) = when (value) {
            null -> array.pushNull()
            is Double -> array.pushDouble(value)
            is Boolean -> array.pushBoolean(value)
            is ReadableMap -> array.pushMap(value)
            is ReadableArray -> array.pushArray(value)
            else -> array.pushString(value.toString())
        }

        /** JSON text (org.json) of a bridge value, for printing. */
        fun render(value: Any?): String = when (value) {
            is ReadableMap -> JSONObject(deep(value) as Map<*, *>).toString()
            is ReadableArray -> JSONArray(deep(value) as List<*>).toString()
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }.replace("\\/", "/")

        /** Plain maps and lists of a bridge value, nested ones too. */
        fun deep(value: Any?): Any? = when (value) {
            is ReadableMap -> HashMap(value.toHashMap().mapValues { deep(it.value) })
            is ReadableArray -> ArrayList(value.toArrayList().map { deep(it) })
            else -> value
        }

        /** org.json values as plain maps and lists. */
        fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }

    /** A map from JS: like the bridge's native maps, toHashMap converts nested values too. */
    class JsMap : JavaOnlyMap() {
        override fun toHashMap(): HashMap<String, Any?> = HashMap(super.toHashMap().mapValues { deep(it.value) })
    }

    /** An array from JS: like the bridge's native arrays, toArrayList converts nested values too. */
    class JsArray : JavaOnlyArray() {
        override fun toArrayList(): ArrayList<Any?> = ArrayList(super.toArrayList().map { deep(it) })
    }

    private class RecordingPromise(val settle: (Reply) -> Unit) : Promise {
        override fun resolve(value: Any?) = settle(Reply("resolve", value))
        private fun rejected(code: String?, message: String?, error: Throwable?, userInfo: WritableMap?) =
            settle(Reply("reject", userInfo, code, message ?: error?.message, error))
        override fun reject(code: String) = rejected(code, null, null, null)
        override fun reject(code: String, message: String?) = rejected(code, message, null, null)
        override fun reject(code: String, throwable: Throwable?) = rejected(code, null, throwable, null)
        override fun reject(code: String, message: String?, throwable: Throwable?) = rejected(code, message, throwable, null)
        override fun reject(throwable: Throwable) = rejected(null, null, throwable, null)
        override fun reject(throwable: Throwable, userInfo: WritableMap) = rejected(null, null, throwable, userInfo)
        override fun reject(code: String, userInfo: WritableMap) = rejected(code, null, null, userInfo)
        override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap?) = rejected(code, null, throwable, userInfo)
        override fun reject(code: String, message: String?, userInfo: WritableMap) = rejected(code, message, null, userInfo)
        override fun reject(code: String, message: String?, throwable: Throwable?, userInfo: WritableMap?) = rejected(code, message, throwable, userInfo)
    }
}
