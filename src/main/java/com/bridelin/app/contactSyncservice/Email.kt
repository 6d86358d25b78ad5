/*
 * One email of a contact: its label string and address.
 */
package com.bridelin.app.contactSyncservice

data class Email(
    val label: String,
    val address: String
)
