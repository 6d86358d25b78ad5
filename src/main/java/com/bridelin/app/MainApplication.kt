/*
 * Starts the React Native host for the app. The host turns developer support off, loads the
 * JavaScript entry module named index and hands React Native five native packages that expose the
 * app's modules. At process start, onCreate initialises the native library loader first and then
 * installs the project's OkHttp client factory, so that networking built afterwards gets that
 * client.
 */
package com.bridelin.app

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader
import com.bridelin.app.contactSyncservice.ContactStorageModulePackage
import com.bridelin.app.datePickers.MaterialDateRangePickerPackage
import com.bridelin.app.googleSignIn.GoogleSignInPackage
import com.bridelin.app.locationService.LocationManagerPackage

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(
            BridelinNativePackage(),
            ContactStorageModulePackage(),
            MaterialDateRangePickerPackage(),
            GoogleSignInPackage(),
            LocationManagerPackage()
        )

        override fun getJSMainModuleName(): String = "index"
    }

    override fun onCreate() {
        super.onCreate()
        // The loader has to be ready before any React Native native code is loaded, so this runs
        // right after super.onCreate.
        SoLoader.init(this, false)
        // React Native's networking, and the API client built from it, use the project's client
        OkHttpClientProvider.setOkHttpClientFactory(OKHttpClientFactory(this))
    }
}
