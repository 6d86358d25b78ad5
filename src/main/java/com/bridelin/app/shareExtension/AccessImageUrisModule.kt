/*
 * Lets JavaScript read and clear the shared file held in the ImageUris singleton. getImageUris
 * passes path, name and size to the callback, using fixed defaults when nothing is stored.
 * clearImageUriData empties the slot, so the next read sees those defaults.
 */
package com.bridelin.app.shareExtension

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AccessImageUrisModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "AccessImageUris"
    }

    @ReactMethod
    fun getImageUris(callback: Callback): String {
        // With nothing stored, all three defaults apply: No stored images, x.pdf and 0.
        val imagePath: String = ImageUris.imageData?.storedImagePath ?: "No stored images"
        val imageName: String = ImageUris.imageData?.storeImageName ?: "x.pdf"
        val imageSize: String = ImageUris.imageData?.size ?: "0"
        Log.d("imageData", "getImageUris: $imagePath")
        val imageData = Arguments.createMap()
        imageData.putString("imagePath", imagePath)
        imageData.putString("imageName", imageName)
        imageData.putString("size", imageSize)
        callback.invoke(imageData)
        return imagePath
    }

    @ReactMethod
    fun clearImageUriData() {
        ImageUris.imageData = null
    }
}
