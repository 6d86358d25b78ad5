/*
 * Exposes three promise-based methods to React Native JavaScript, each running on its own new
 * coroutine scope on the Default dispatcher. The first two methods build a form-encoded request
 * against the API instance's base URL plus a caller-supplied path. They run it through the
 * Firebase Performance wrapper for OkHttp and resolve with the JSON body converted to a map. A
 * failed HTTP status or a null body rejects with a Throwable whose cause message is the status
 * code. The third method hands a URL and token to APItester and reports a status plus a DNS
 * resolve time.
 */
package com.bridelin.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.bridelin.app.services.API
import com.bridelin.app.services.APItester
import com.bridelin.app.services.JSONConverter
import java.net.HttpURLConnection
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

class BridelinNativeBridgeModule(val context: ReactContext) : ReactContextBaseJavaModule(){

    /**
     * JavaScript finds the module by this returned string, so renaming it breaks every caller.
     */
    override fun getName(): String {
        return "BridelinNativeBridgeModule"
    }

    @ReactMethod
    fun setAutoNextStep(input: ReadableMap, promise: Promise){
        // The scope is created per call and never stored, so nothing outside can cancel it; the
        // blocking network call stays off the JavaScript thread.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // The token and path are forced non-null further down, so a missing value throws
                // there and reaches the catch, which rejects with code "exception".
                val token = input.getString("token")
                val clientId = input.getInt("clientId")
                val path = input.getString("path")

                when(val instance = API.getInstance(context)){
                    null -> {
                        // Rejects with only a code and ends the coroutine early; no request is
                        // built.
                        promise.reject("error instance init")
                        return@launch
                    }

                    else ->{
                        // The token is set on the instance before onCrete receives the request
                        // builder.
                        instance.setToken(token!!)
                        // Plain concatenation with no separator added, so base and path must
                        // already join correctly.
                        val url = instance.getBaseUrl() + path
                        // The int is sent as text; clientId 42 becomes client_id=42.
                        val requestBody = FormBody.Builder()
                                .add("client_id", clientId.toString())
                                .build()
                        val request = Request.Builder()
                                .url(url)
                                .post(requestBody)

                        // The builder is passed unbuilt along with the path and false; the
                        // returned object is what the Firebase wrapper executes synchronously.
                        val okHttpClient = instance.onCrete(path!!,false,request)

                        val response = FirebasePerfOkHttpClient.execute(okHttpClient)
                        if(response.isSuccessful){
                            val responseBody = response.body?.string()
                            when(responseBody){
                                null -> {
                                    // A success with no body is rejected in the same shape as an
                                    // HTTP error; the outer message is "something went wrong" and
                                    // the cause carries the code, such as "200".
                                    val modifiedException = Throwable("something went wrong",Throwable(response.code.toString()))
                                    withContext(Dispatchers.Main){
                                        promise.reject(modifiedException)
                                    }
                                }
                                else ->{
                                    // A body that is not a JSON object, such as an array, makes
                                    // this throw and lands in the catch.
                                    val jsonObject = JSONObject(responseBody)
                                    val jsonConverter = JSONConverter()
                                    val resultMap = jsonConverter.convertJsonToMap(jsonObject)
                                    // The promise is settled on the Main dispatcher.
                                    withContext(Dispatchers.Main) {
                                        promise.resolve(resultMap)
                                    }
                                }
                            }
                        }else{
                            response.close()
                            // A 404 response gives a cause message of "404".
                            val modifiedException = Throwable("something went wrong",Throwable(response.code.toString()))
                            withContext(Dispatchers.Main){
                                promise.reject(modifiedException)
                            }
                        }
                    }
                }
                // Cancels the per-call scope once the promise has been settled.
                this.cancel()
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    promise.reject("exception",e.message,e)
                }
            }
        }
    }

    /**
     * Follows the same flow as setAutoNextStep, but sends a PUT carrying unmark_type. The inputs
     * are read only after the instance check succeeds.
     */
    @ReactMethod
    fun setAutoUnmarkLead(input: ReadableMap, promise: Promise){
        CoroutineScope(Dispatchers.Default).launch {
            try {
                when(val instance = API.getInstance(context)){
                    null -> {
                        promise.reject("error instance init")
                        return@launch
                    }

                    else ->{
                        val token = input.getString("token")
                        val unmarkType = input.getString("unmarkType")
                        val path = input.getString("path")

                        instance.setToken(token!!)
                        val url = instance.getBaseUrl() + path
                        val requestBody = FormBody.Builder()
                                .add("unmark_type", unmarkType!!)
                                .build()

                        val request = Request.Builder()
                                .url(url)
                                .put(requestBody)

                        val okHttpClient = instance.onCrete(path!!,false,request)

                        val response = FirebasePerfOkHttpClient.execute(okHttpClient)
                        if(response.isSuccessful){
                            val responseBody = response.body?.string()
                            when(responseBody){
                                null -> {
                                    val modifiedException = Throwable("something went wrong",Throwable(response.code.toString()))
                                    withContext(Dispatchers.Main){
                                        promise.reject(modifiedException)
                                    }
                                }
                                else ->{
                                    val jsonObject = JSONObject(responseBody)
                                    val jsonConverter = JSONConverter()
                                    val resultMap = jsonConverter.convertJsonToMap(jsonObject)
                                    withContext(Dispatchers.Main) {
                                        promise.resolve(resultMap)
                                    }
                                }
                            }
                        }else{
                            response.close()
                            val modifiedException = Throwable("something went wrong",Throwable(response.code.toString()))
                            withContext(Dispatchers.Main){
                                promise.reject(modifiedException)
                            }
                        }
                    }
                }
                this.cancel()
            }catch (e:Exception){
                withContext(Dispatchers.Main){
                    promise.reject("exception",e.message,e)
                }
            }
        }
    }

    @ReactMethod
    fun testAppStartup(url: String, token:String, promise: Promise){

        CoroutineScope(Dispatchers.Default).launch {
            try{

                val test = APItester(context)
                // The promise is settled inside this callback rather than through withContext, so
                // it runs on whichever thread APItester invokes the callback from.
                test.testAppStartup(url, token){ success, headers ->
                    if(success){
                        val map = Arguments.createMap()
                        map.putString("status",HttpURLConnection.HTTP_OK.toString())
                        // nanoseconds to milliseconds
                        val milliseconds = headers?.get("X-DNS-Resolve-Time-Nanos")?.toDouble()!! / 10.toDouble().pow(6.0)
                        // The value is stored under the header's name even though it now holds
                        // milliseconds; 2,500,000 ns divided by 10^6 gives 2.5.
                        map.putDouble("X-DNS-Resolve-Time-Nanos", milliseconds)
                        promise.resolve(map)
                        // Here this is the launching CoroutineScope captured by the lambda, so the
                        // call cancels that scope.
                        this.cancel()
                    }else{
                        val map = Arguments.createMap()
                        map.putString("status",HttpURLConnection.HTTP_INTERNAL_ERROR.toString())
                        // Rejects with code "error", message "500", and the status map as user
                        // info.
                        promise.reject("error", HttpURLConnection.HTTP_INTERNAL_ERROR.toString(),map)
                        this.cancel()
                    }
                }
            }catch(e:Exception){
                // Only exceptions thrown while the try block is executing reach this handler.
                withContext(Dispatchers.Main){
                    promise.reject("exception",e.message,e)
                }
            }

        }

    }
}
