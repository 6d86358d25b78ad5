/*
 * Carries a copied file's path, display name and size, all as strings.
 */
package com.bridelin.app.shareExtension

data class IntentImage(
    val storedImagePath:String,val storeImageName:String,val size:String
)
