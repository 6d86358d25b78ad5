/*
 * Base type requiring every contact record to expose a mutable string ID.
 */
package com.bridelin.app.contactSyncservice

abstract class ContactID {
    abstract var contactId: String
}
