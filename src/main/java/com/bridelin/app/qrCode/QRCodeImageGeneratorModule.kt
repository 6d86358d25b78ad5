/*
 * Bridge module QRCodeGenerator that passes text and a size from JavaScript to QRCodeGenerator and
 * resolves the promise with the Base64 PNG string.
 */
package com.bridelin.app.qrCode

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class QRCodeImageGeneratorModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "QRCodeGenerator"
    }

    @ReactMethod
    fun getQRCodeImage(url: String,width: Int, height: Int, promise: Promise) {
        val dataUrl = QRCodeGenerator().getQrcodeImage(url,width,height)

        // When encoding fails, the promise resolves with an empty string rather than rejecting, so
        // callers must check for it.
        promise.resolve(dataUrl)

    }
}
