/*
 * Sends one startup request through the shared API instance and reports the outcome to an optional
 * callback as a flag plus response headers. An empty token makes the request a guest request. A
 * non-empty token is stored on the shared instance, where it also applies to later calls. The call
 * is enqueued through Firebase Performance, so the function returns before the response arrives.
 * The flag is false only on a network failure: HTTP errors report true with headers, and a setup
 * exception reports true with null headers.
 */
package com.bridelin.app.services

import com.facebook.react.bridge.ReactContext
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Response
import java.io.IOException

class APItester(val reactContext: ReactContext) {

    suspend fun testAppStartup(url: String, token: String,block:((Boolean,Headers?) -> Unit)?){

        try {

            val api = (API.getInstance(reactContext))

            val isGuest =   token.isEmpty()
            if (!isGuest){
                api?.setToken(token)
            }
            // If getInstance yields null, the function returns without invoking the callback.
            val client = (api?.onCrete(url, isGuest)) ?: return

            client.apply { FirebasePerfOkHttpClient.enqueue(this, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        println("Api call failed ")

                       block?.invoke(false,null)


                    }

                    override fun onResponse(call: Call, response: Response) {

                        // The use block closes the response on every path, including the early
                        // return for unsuccessful codes.
                        response.use {
                            if (!response.isSuccessful) {
                                block?.invoke(true,response.headers)
                                return@use
                            }

                            for ((key, value) in response.headers) {
                                println("$key: $value")
                            }

                            println("all client list data here" + (response.body!!).toString() +" JSON Object " + response.networkResponse);
                            block?.invoke(true,response.headers)



                        }
                    }
                }) }
        } catch (e: Exception) {
            block?.invoke(true,null)

        }
    }
}
