/*
 * A process-wide slot holding one IntentImage, or null when empty.
 */
package com.bridelin.app.shareExtension

object ImageUris {

    var imageData: IntentImage? = null
}
