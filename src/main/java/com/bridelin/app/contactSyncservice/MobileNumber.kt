/*
 * A contact's phone number paired with its label: home, mobile, work or other.
 */
package com.bridelin.app.contactSyncservice

data class MobileNumber (
    val type:String,
    val number:String,
)
