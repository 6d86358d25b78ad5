/*
 * Exposes the Base64 string extensions to React Native JavaScript as the module CipherAccess,
 * returning each result through a promise.
 */
package com.bridelin.app.ciphers

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class CipherAccessModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "CipherAccess"
    }


    /**
     * Resolves with the encoded text; Android's DEFAULT flag wraps output with line breaks, so
     * encoded text longer than 76 characters contains newlines.
     */
    @ReactMethod
    fun getBase64(data: String, promise: Promise) {
        try {
            promise.resolve(data.encodeToBase64())
        } catch (e: Exception) {
            val params = Arguments.createMap()
            params.putString("domain", "")
            params.putInt("code", 200)
            promise.reject("encoding_error", "Encoding Failed", params)
        }
    }

    /**
     * Input that is not valid Base64 makes the decoder throw, which rejects the promise with
     * decoding_error and a params map.
     */
    @ReactMethod
    fun decodeBase64(data: String, promise: Promise) {
        try {
            promise.resolve(data.decodeFromBase64())
        } catch (e: Exception) {
            val params = Arguments.createMap()
            params.putString("domain", "")
            params.putInt("code", 200)
            promise.reject("decoding_error", "Decoding Failed", params)
        }
    }
}
