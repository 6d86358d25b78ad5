/*
 * Reads every data row from the Android Contacts Provider, groups rows into Contact objects by
 * contact ID, and hands them to ContactTransactions in batches run by ExecutorServiceManager.
 * Reads of synced IDs and sync-status updates also go through ContactTransactions on their own
 * threads. ContactTransactions.forUser is shared state assigned before each storage or read, and
 * getsyncedContacts relies on the forUser set by an earlier storeAllContacts.
 */
package com.bridelin.app.contactSyncservice

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.bridelin.app.contactSyncservice.contactStorage.ContactTransactions
import com.bridelin.app.contactSyncservice.contactStorage.ExecutorServiceManager
import java.util.concurrent.Callable

class ContactsProvider(val context: Context) {
    var forUser: String? = null;

    /**
     * Queries the Data table with all columns, one row per name, phone, email or other item,
     * sorted by primary display name in locale order.
     */
    fun getContactCursor(): Cursor? {

        return context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            null,
            emptyArray(),
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
        );
    }

    /**
     * Builds a task that stores the inclusive slice from..to, so bounds 0 and 39 cover 40
     * contacts; failures are logged and turned into the result "failed" instead of propagating.
     */
    fun getDBCallableTransactions(from: Int, to: Int, contacts: List<Contact>, forUser: String): Callable<String> {
        return Callable<String> {
            run {
                try {
                    ContactTransactions(context, contacts.slice(from..to)).apply {
                        ContactTransactions.forUser = forUser
                        enterContacts();
                    }
                } catch (e: Exception) {
                    Log.e("INSERTION", "getDBCallableTransactions:  failed $from to $to", e)
                    return@run "failed"
                }
                // Reached only when the batch was stored.
                Log.d("INSERTION", "getDBCallableTransactions:  completed $from to $to")
                return@run "completed"
            }
        }
    }

    fun getsyncedContacts(callBack: Callback) {
        Thread {
            try {
                val transactions = ContactTransactions(context)
                // Falls back to an empty user ID when storeAllContacts has not yet set one on this
                // provider.
                ContactTransactions.forUser = forUser ?: ""
                val contacts = transactions.getsyncedContacts()
                var syncedArr = Arguments.createArray()
                contacts.forEach {
                    syncedArr.pushString(it)
                }
                Log.d("unsynced contacts", "getUnsyncedContacts:${contacts.size}")
                callBack.invoke(syncedArr)
            } catch (e: Exception) {
                System.out.print("error in contacts access >>" + e.message)
                // On any error JavaScript still gets a callback, with an empty array.
                callBack.invoke(Arguments.createArray())
            }
        }.start()

    }

    fun updateSyncStatus(contactIds: List<String>, callBack: Callback) {
        Thread {
            ContactTransactions(context).apply {
                updateSyncStatusForContacts(contactIds)
            }
            // The callback fires only after updateSyncStatusForContacts returns; an exception
            // there ends the thread without a callback.
            callBack.invoke("Success")
            Log.d("unsynced contacts", "getUnsyncedContacts:")
        }.start()


    }

    fun storeAllContacts(forUser: String, callBack: Callback) {
        Thread {
            this.forUser = forUser;
            // Success is reported before any contact is read, so it means only that the background
            // work has begun.
            callBack.invoke("Success")
            val contacts = mutableMapOf<String, Contact>()
            val uniqueIds =  mutableSetOf<String>();
            val contactCursor = getContactCursor();
            contactCursor?.apply {
            // The first row for a contact ID creates its Contact with empty lists; later rows for
            // that ID find it in the map and add their data.
            while (contactCursor.moveToNext()) {
                val contactId: Int = ContactCursorReader.getInt(contactCursor,ContactsContract.Data.CONTACT_ID);
                    contacts[contactId.toString()]?.let { contact ->
                        contact.mimeType = ContactCursorReader.getMimeType(contactCursor)
                        contact.contactId = contactId.toString()
                        contact.setContactData(contactCursor, contact)
                        contacts.put(contactId.toString(), contact)
                    }
                // A row whose ID reads as -1 is never given a Contact.
                if (!uniqueIds.contains(contactId.toString()) && contactId != -1) {
                    uniqueIds.add(contactId.toString())
                        contacts.put(contactId.toString(), Contact().apply {
                            phoneNumbers = mutableListOf()
                            emails = mutableListOf()
                            this.contactId = contactId.toString()
                            this.mimeType = ContactCursorReader.getMimeType(contactCursor)
                            setContactData(contactCursor, this)
                        })
                    }
                }
                close()
            }
            Log.d("INSERTION", "storeAllContacts: Cursor Access got finished")
            val contactList = contacts.values.toList();
            val tasks = mutableListOf<Callable<String>>();
            var startNo = 0;
            // Large contact sets are split into batches inserted in parallel; the last batch ends at the final contact
            if (contactList.size > 150) {
                // Example with 200 contacts: step 40 gives slices 0-39, 40-79, 80-119 and 120-159,
                // and after the fourth pass endNo jumps to 199, so the fifth slice is 160-199.
                var step = Math.ceil((contacts.size / 5.0)).toInt();
                var endNo = step - 1;
                for (i in 1..5) {
                    tasks.add(getDBCallableTransactions(startNo, endNo, contactList, forUser))
                    startNo = endNo + 1;
                    endNo = if (i == 4) contacts.size - 1 else (endNo + step)
                }
            } else if (contacts.size >= 100) {
                // Between 100 and 150 contacts the list is split in two halves: with 101, step 51
                // gives 0-50, then endNo becomes 100 for 51-100.
                var step = Math.ceil((contacts.size / 2.0)).toInt();
                var endNo = step - 1;
                for (i in 1..2) {
                    tasks.add(getDBCallableTransactions(startNo, endNo, contactList, forUser))
                    startNo = endNo + 1;
                    endNo = if (i == 1) contacts.size - 1 else (endNo + step)

                }
            } else {
                // Under 100 contacts one task stores the whole list; it has no try/catch, so an
                // exception goes to the executor rather than becoming "failed".
                tasks.add(Callable<String> {
                    run {
                        ContactTransactions(context, contactList).apply {
                            ContactTransactions.forUser = forUser
                            enterContacts()
                        }
                        return@run "completed"
                    }
                })
            }
            Log.d("INSERTION", "TASKS Submitted for ExecutionService")
            // Running the tasks is left to ExecutorServiceManager; this thread logs DONE once
            // submitTasks returns.
            ExecutorServiceManager.submitTasks(tasks)
            Log.d("INSERTION", " ExecutorServiceManager:runTasks DONE")

        }.start()

    }

}
