/*
 * Registers MaterialDateRangePicker with React Native as this package's only native module, built
 * on the application context so JavaScript can call DateRangePicker.show; it contributes no view
 * managers.
 */
package com.bridelin.app.datePickers

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class MaterialDateRangePickerPackage : ReactPackage {
    override fun createNativeModules(reactApplicationContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = mutableListOf<NativeModule>();
        modules.add(MaterialDateRangePicker(reactApplicationContext));
        return modules;
    }

    /**
     * Empty, because the picker appears as a dialog and not as a view rendered from JavaScript.
     */
    override fun createViewManagers(reactApplicationContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return mutableListOf();
    }
}
