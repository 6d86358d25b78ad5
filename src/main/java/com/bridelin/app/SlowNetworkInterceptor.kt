/*
 * Watches each network request and, if it is still running after SchedulerService's 10-second
 * delay, reports it to Datadog RUM as a slow-network error and shows a long toast. The timer runs
 * on SchedulerService's single daemon thread. The completion flag and the future are the state
 * shared between the request thread and that timer. When the request ends, whether it returns or
 * throws, the future is cancelled and the flag is set.
 */
package com.bridelin.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.datadog.reactnative.DdRum
import com.facebook.react.bridge.Arguments
import com.bridelin.app.network.ReactContextClass
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Interceptor
import okhttp3.Response

class SlowNetworkInterceptor(private val reactContext: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The timer checks this flag before doing anything, so a request already marked finished
        // is not reported.
        val isCompleted = AtomicBoolean(false)
        var future: ScheduledFuture<*>? = null
        val request = chain.request()
        val connection = chain.connection()
        try {
            // A scheduling failure is only logged, and the request still proceeds in the finally
            // block without a slow-request check.
            future = SchedulerService.schedule({
            if (!isCompleted.get()) {
                try {
                    // The Datadog report needs the React context held by ReactContextClass. When
                    // that context is null the report is skipped, but the toast below still shows.
                    val context = ReactContextClass._context
                    if (context != null) {
                        val method = request.method
                        val url = request.url.toString()
                        val msg = "$method $url"
                        val attributes = Arguments.createMap()
                        attributes.putString("url", url)
                        attributes.putString("method", method)
                        attributes.putString("queryParams", request.url.query)
                        // Credentials stay out of the report
                        attributes.putString("headers", request.headers.newBuilder().removeAll("X-Authorization").removeAll("Authorization").removeAll("Cookie").build().toString())
                        attributes.putString("host", request.url.host)
                        attributes.putString("path", request.url.encodedPath)
                        attributes.putString("scheme", request.url.scheme)
                        // The connection may be null, in which case this attribute holds the text
                        // null.
                        attributes.putString("connection", connection.toString())
                        val timestamp = System.currentTimeMillis().toDouble()
                        val promise = PromiseClone()
                        val dataDog = DdRum(context)
                        // PromiseClone throws away the result of addError, so only an exception
                        // thrown here reaches the log below.
                        dataDog.addError("slowNetworkDetected: $msg", "network", msg, attributes, timestamp, "", promise)
                    }
                } catch (e: Exception) {
                    Log.e("DD_LOGGING", "Failed to log RUM event: ${e.message}", e)
                }
                //show a alert
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(reactContext, "Request is taking longer than usual. Please check your connection", Toast.LENGTH_LONG).show()
                }

            }
        },
            reactContext
            )
        } catch (error: Exception) {
            Log.e("SlowNetworkInterceptor", "Failed to schedule network check: ${error.message}", error)
        } finally {
            // The check ends whether the call returns or throws
            val response = try {
                // The inner finally cancels the timer even when proceed throws, and the exception
                // still reaches the caller.
                chain.proceed(request)
            } finally {
                try {
                    if (future !== null) {
                        // A timer that has not fired yet is removed here and never runs.
                        future.cancel(true)
                    }
                } catch (e: Exception) {
                    Log.e("SlowNetworkInterceptor", "Failed to cancel future: ${e.message}", e)
                }
                isCompleted.set(true)
            }
            return response
        }
    }
}
