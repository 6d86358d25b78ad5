// The start: plays React Native's part for a run of the app's modules. It takes MainApplication
// (Robolectric makes it from the manifest), starts MainActivity as the current activity, points
// the API client at the API stand-in on 127.0.0.1 (unless bridelin.api.baseUrl is set), gives the
// contacts stand-in the contacts in contacts.json and the sign-in stand-in the Google account
// -Daccount (asha@example.com by default), and calls each module method named in -Dcall (calls separated by ';', JSON arguments), printing what each
// promise or callback receives and each event emitted; -Dwait=N keeps running N seconds after.
//   mvn -q test -Dtest=Start -Dcall='CipherAccess.getBase64("hello")'
package com.bridelin.stubs

import com.bridelin.app.MainActivity
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val api = if (System.getProperty("bridelin.api.baseUrl") == null) ApiStandIn.start() else null
        ContactsStandIn.register()
        val contacts = JsBridge.fromJson(JSONArray(Start::class.java.getResource("contacts.json")!!.readText())) as List<*>
        ContactsStandIn.rows.addAll(contacts.map { it as Map<String, Any?> })
        CredentialStandIn.register(RuntimeEnvironment.getApplication())
        CredentialStandIn.account = System.getProperty("account") ?: "asha@example.com"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bridge = JsBridge(activity)
        for (call in splitCalls(System.getProperty("call") ?: "CipherAccess.getBase64(\"hello\")")) {
            val parts = Regex("""\s*(\w+)\.(\w+)\((.*)\)\s*""", RegexOption.DOT_MATCHES_ALL).matchEntire(call)
                ?: error("not a call: $call (Module.method(arguments))")
            val (module, method, arguments) = parts.destructured
            val args = JsBridge.fromJson(JSONArray("[$arguments]")) as List<*>
            println("> $module.$method(${arguments.trim()})")
            val reply = bridge.call(module, method, *args.toTypedArray())
            println(when {
                reply == null -> "called (no reply)"
                reply.kind == "reject" -> "reject: code=${reply.code} message=${reply.message}" +
                    (reply.error?.cause?.let { " cause=${it.message}" } ?: "") +
                    (reply.value?.let { " userInfo=${JsBridge.render(it)}" } ?: "")
                else -> "${reply.kind}: ${JsBridge.render(reply.value)}"
            })
        }
        val waitMs = (System.getProperty("wait") ?: "0").toLong() * 1000
        JsBridge.waitFor(waitMs) { false }
        api?.stop()
    }

    /** Splits at each ';' outside a quoted string. */
    private fun splitCalls(text: String): List<String> {
        val calls = mutableListOf(StringBuilder())
        var quote: Char? = null
        text.forEachIndexed { i, c ->
            when {
                quote != null && c == quote && text[i - 1] != '\\' -> quote = null
                quote == null && (c == '"' || c == '\'') -> quote = c
                quote == null && c == ';' -> { calls.add(StringBuilder()); return@forEachIndexed }
            }
            calls.last().append(c)
        }
        return calls.map { it.toString() }.filter { it.isNotBlank() }
    }
}
