/*
 * Bridges device location state to React Native JavaScript. One method reports whether location
 * services are switched on and the other opens the system location settings screen. Both use the
 * module's ReactApplicationContext and keep no state between calls.
 */
package com.bridelin.app.locationService

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

@Suppress("EXPERIMENTAL_API_USAGE")
class LocationManagerModule(
        val context: ReactApplicationContext
) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        // The name under which JavaScript looks up this module; it must match the name used on the
        // JS side.
        return "LocationManagerModule"
    }

    @ReactMethod
    fun checkIfGPSSignalAvailable(promise: Promise) {
        try {

            val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // API 28 (P) and later use LocationManager.isLocationEnabled; older versions read the
            // LOCATION_MODE secure setting instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                promise.resolve(locationManager.isLocationEnabled)
            } else {
                val mode: Int = Settings.Secure.getInt(
                        context.contentResolver, Settings.Secure.LOCATION_MODE
                )

                promise.resolve(mode != Settings.Secure.LOCATION_MODE_OFF)
            }

        } catch (e: Exception) {
            // Any failure, such as getInt throwing when the setting is absent, resolves false
            // instead of rejecting, so JS treats location as off.
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun openLocationIntent() {
        try {
            val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // NEW_TASK is required because the activity is started from an application context
            // rather than an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            print(e.message)
        }
    }
}
