package com.bridelin.app

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

    /**
     * Name of the main component registered from JavaScript, used to schedule rendering.
     */
    override fun getMainComponentName(): String = "Bridelin"
}
