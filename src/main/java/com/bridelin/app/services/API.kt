/*
 * Builds OkHttp calls for the app's server. A lazily built client, derived from React Native's
 * shared client, adds MetadataInterceptor at the network layer and allows only HTTP/1.1.
 * getInstance hands out one shared instance, so the first context passed stays in use. onCrete
 * adds the auth header and fixed headers to either a default GET request or a builder from the
 * caller, and returns a Call that has not been run yet.
 */
package com.bridelin.app.services

import android.content.Context
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.network.OkHttpClientProvider
import com.bridelin.app.MetadataInterceptor
import com.bridelin.app.NetworkEventMetadata
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import java.util.TimeZone

class API(val context: ReactContext) {
    /**
     * A token set through setToken takes priority over the one in preferences and persists on the
     * shared instance.
     */
    private var token: String? = null

    private val client:OkHttpClient by lazy {
        OkHttpClientProvider
            .getOkHttpClient()
            .newBuilder()
            .addNetworkInterceptor(MetadataInterceptor(NetworkEventMetadata()))
            .apply {
                protocols(listOf(Protocol.HTTP_1_1))
            }
            .build()

    }

    companion object {
        private var instance: API? = null

        fun getInstance(context: ReactContext): API? {
            // Locking the companion means concurrent first calls still create only one instance;
            // later calls ignore their context argument.
            synchronized(this) {
                return if (instance != null) {
                    instance
                } else {
                    instance = API(context)
                    instance
                }
            }
        }
    }


    fun getToken(): String? {
        // Reads the current activity's private preferences, so the result is null when no activity
        // is attached.
        val preferences = context.currentActivity?.getPreferences(Context.MODE_PRIVATE)
        return preferences?.getString(SharedPreferenceKeys.ACCESS_TOKEN.name, null)
    }

    fun onCrete(path: String, isGuest: Boolean = false, requestBuilder: Request.Builder? = null): Call {
        val timezone = TimeZone.getDefault()
        val selectedZone = timezone.id // e.g., "Asia/Kolkata"

        val token = this.token ?: getToken()

        val baseUrl = getBaseUrl()
        println("habitto native api client$baseUrl")
        // When a builder is passed, path and the base URL are ignored and its own URL and method
        // are kept; addHeader then appends, so headers already on the builder are not replaced.
        val request = (requestBuilder ?: Request
                .Builder()
                .url(baseUrl + path)
                .method("GET", null))
            .run {
                // Guest requests are sent without the auth header.
                if (!isGuest) {
                    this.addHeader("X-Authorization", "Token $token")
                } 
                else {
                    this
                }
            }
            .addHeader("App-Version", "2.34.3")
            .addHeader("OS-Platform", "android")
            .addHeader("Pragma", "no-cache")
            .addHeader("Cache-Control", "no-cache, no-store, must-revalidate")
            .addHeader("Timezone", selectedZone)
            .build()

        // The call is only created here; the caller decides whether to enqueue or execute it.
        return client.newCall(request)
    }

    // The system property bridelin.api.baseUrl, when set, points the client at another server.
    fun getBaseUrl(): String {
        return   System.getProperty("bridelin.api.baseUrl") ?: "https://api.service.example/"
    }

    fun setToken(token: String) {
        this.token = token
    }
}
