/*
 * Registers the app's native modules with React Native and adds no custom views. React Native
 * calls createNativeModules itself, and each listed module is built once on the application
 * context it passes in.
 */
package com.bridelin.app

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.bridelin.app.ciphers.CipherAccessModule
import com.bridelin.app.native_formattings.ClientDataFormatter
import com.bridelin.app.network.NetworkClientModuleContextCatcher
import com.bridelin.app.networkMonitor.NetworkServiceStartModule
import com.bridelin.app.qrCode.QRCodeImageGeneratorModule
import com.bridelin.app.services.ClientService
import com.bridelin.app.shareExtension.AccessImageUrisModule

class BridelinNativePackage : ReactPackage {
    override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> {
        // A module becomes reachable from JavaScript only after it is added to this list.
        return mutableListOf<NativeModule>(
            BridelinNativeBridgeModule(ctx),
            ClientDataFormatter(ctx),
            ClientService(ctx),
            CipherAccessModule(ctx),
            NetworkClientModuleContextCatcher(ctx),
            NetworkServiceStartModule(ctx),
            QRCodeImageGeneratorModule(ctx),
            AccessImageUrisModule(ctx)
        )
    }
    /**
     * The list is empty, so this package contributes no native UI components.
     */
    override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        return mutableListOf()
    }
}
