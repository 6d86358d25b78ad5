/*
 * Gives JavaScript a promise-based call that fetches one client record on an IO coroutine, asking
 * for lead source, activity, share message and duplicate count fields. The request comes from an
 * API object given the caller's token and runs synchronously through Firebase Performance's OkHttp
 * wrapper. A successful JSON body is converted by JSONConverter and resolved as a map holding data
 * and ok set to true. Each promise call is switched to the main dispatcher.
 */
package com.bridelin.app.services

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ClientService(val context: ReactContext) : BaseJavaModule() {
    /**
     * The IO dispatcher keeps the blocking execute call off the bridge thread.
     */
    val coroutineScope = CoroutineScope(Dispatchers.IO)
    override fun getName(): String {
        return "ClientService"
    }

    @ReactMethod
    fun getClientDetail(data: ReadableMap, token: String,promise: Promise) {
        coroutineScope.launch {
            try {
                val api = API(context)
                api.setToken(token)
                // data needs an integer id; for example, 42 gives
                // /dashboard-v2/api/v2/user-client/42/, and a missing id throws into the catch.
                val clientResponse =  FirebasePerfOkHttpClient.execute(api.onCrete("/dashboard-v2/api/v2/user-client/${data.getInt("id")}/?extra_fields=lead_source_info,upcoming_activity,recent_activity,default_share_message,duplicate_count"))
                // The body is read once, before the status check, because an OkHttp body can be
                // consumed only once.
                val clientResponseString = clientResponse.body?.string()
                if (clientResponse.isSuccessful) {
                    val clientResponseJsonObject = JSONObject(clientResponseString)
                    val converter = JSONConverter()
                    val clientResponseMap = converter.convertJsonToMap(clientResponseJsonObject)
                    val responseObject = Arguments.createMap()

                    responseObject.putMap("data", clientResponseMap)
                    responseObject.putBoolean("ok", true)
                    withContext(Dispatchers.Main) {
                        promise.resolve(responseObject)
                    }
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    // Any other status still resolves, with only the number (for example 404)
                    // instead of a map.
                    promise.resolve(clientResponse.code)
                }
            } catch (e: Exception) {
                // A failed request or a reply that is not a JSON object rejects the promise
                withContext(Dispatchers.Main) {
                    promise.reject("exception", e.message, e)
                }
            }
        }
    }
}
