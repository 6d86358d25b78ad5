package com.bridelin.app.native_formattings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

internal suspend fun constructNextStepUi(nextStep: ReadableMap, promise: Promise) {
}
