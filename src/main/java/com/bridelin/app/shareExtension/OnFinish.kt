/*
 * The callback through which the copy task reports its finished IntentImage.
 */
package com.bridelin.app.shareExtension

interface OnFinish {
    fun onFinished(imageData: IntentImage)
}
