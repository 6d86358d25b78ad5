/*
 * Registers the ContactManager module together with MemoryUsage as native modules for a React
 * Native app, and supplies no view managers.
 */
package com.bridelin.app.contactSyncservice

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.bridelin.app.MemoryUsage

class ContactStorageModulePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<ReactContextBaseJavaModule> {
        // Each call builds a fresh instance of both modules for the given React application
        // context.
        return listOf(ContactStorageModule(reactContext), MemoryUsage(reactContext)).toMutableList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return mutableListOf()
    }

}
