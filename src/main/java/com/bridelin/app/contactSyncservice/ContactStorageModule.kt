/*
 * React Native module named ContactManager that starts contact storage and handles sync-status
 * calls. initializeContactDB must run first: it creates the provider the other methods use, and
 * before that they return without invoking their callbacks.
 */
package com.bridelin.app.contactSyncservice

import com.bridelin.app.contactSyncservice.contactStorage.ExecutorServiceManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

class ContactStorageModule(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    var contactProvider: ContactsProvider? = null;

    override fun getName(): String = "ContactManager";
    @ReactMethod
    fun initializeContactDB(forUser: String, callBack: Callback) {
        // Each call replaces the provider, so later calls use the provider and user from the most
        // recent initialization.
        contactProvider = ContactsProvider(this.context);
        contactProvider!!.storeAllContacts(forUser, callBack);
    }

    @ReactMethod
    fun updateSyncStatus(contactIds: ReadableArray, callBack: Callback) {
        var contactArrayId = arrayListOf<String>()
        for (i in 0 until  contactIds.size()) {
            contactArrayId.add(contactIds.getString(i))
        }
        contactProvider?.updateSyncStatus(contactArrayId,callBack)
    }

    @ReactMethod
    fun readSyncedContacts(callBack: Callback) {
        contactProvider?.getsyncedContacts(callBack)
    }


    @ReactMethod
    fun cancelEnumeration() {
        // Cancellation is routed to the shared ExecutorServiceManager, not to the provider
        // instance.
        ExecutorServiceManager.shoutDown()
    }


}
