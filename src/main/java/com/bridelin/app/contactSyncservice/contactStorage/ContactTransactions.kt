/*
 * Writes contacts into the local SQLite store and tracks, per user, which contact ids have been
 * synced. enterContacts writes a contact's name, email and number rows and then a sync row with
 * status 0. updateSyncStatusForContacts later sets that status to 1, inserting the row if it is
 * missing, and getsyncedContacts reads back the ids with status 1. Every method gets a helper from
 * getDB, opens its own connection and closes it before returning, and all sync rows are scoped by
 * the shared forUser value.
 */
package com.bridelin.app.contactSyncservice.contactStorage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.bridelin.app.contactSyncservice.Contact
import com.bridelin.app.contactSyncservice.contactStorage.ContactReaderContract.ContactReaderEntry

// Transaction class - keeps track of synced contacts in the local contact store
class ContactTransactions(val context: Context, val contacts: List<Contact>) {

    /**
     * Builds an instance with no contacts, for callers that only read or update sync status;
     * enterContacts on such an instance writes nothing.
     */
    constructor(context: Context):this(context, listOf())

    /**
     * Stores each contact: its name row in contacts, one emails row per email, one mobile_number
     * row per number, and its sync_session row for forUser with status 0.
     */
    fun enterContacts(){
        var database : SQLiteDatabase? = null
        synchronized(this)
        {
            // Only opening the connection is under this instance's lock; the inserts below run
            // outside it.
            database = getDB(this.context)?.writableDatabase
        }
        contacts.forEach { contact ->
            val contentValues = ContentValues()
            contentValues.put(ContactReaderEntry.COLUMN_CONTACT_ID, contact.contactId)
            // A null name leaves only contact_id set, so the row is stored with every name column
            // null.
            contact.name?.let { name ->
                contentValues.put(ContactReaderEntry.COLUMN_DISPLAY_NAME, name.displayName)
                contentValues.put(ContactReaderEntry.COLUMN_NAME_PREFIX, name.namePrefix)
                contentValues.put(ContactReaderEntry.COLUMN_GIVEN_NAME, name.givenName)
                contentValues.put(ContactReaderEntry.COLUMN_MIDDLE_NAME, name.middleName)
                contentValues.put(ContactReaderEntry.COLUMN_FAMILY_NAME, name.familyName)
                contentValues.put(ContactReaderEntry.COLUMN_NAME_SUFFIX, name.nameSuffix)
                contentValues.put(ContactReaderEntry.COLUMN_PHONOTIC_NAME, name.phoneticGivenName)
                contentValues.put(ContactReaderEntry.COLUMN_PHONOTIC_MIDDLE_NAME, name.phoneticMiddleName)
                contentValues.put(ContactReaderEntry.COLUMN_PHONOTIC_FAMILY_NAME, name.phoneticFamilyName)
            }
            // Returns the new row id, or -1 when contact_id already exists because of the UNIQUE
            // column; the emails, numbers and sync row below are still written either way.
            val result = database?.insert(ContactReaderEntry.MAIN_TABLE, null, contentValues)
            Log.d(TAG, "enterContacts->contacts table: $result")
            contact.emails?.forEach { email ->
                val emailValues = ContentValues()
                emailValues.put(ContactReaderEntry.COLUMN_CONTACT_ID, contact.contactId)
                emailValues.put(ContactReaderEntry.COLUMN_EMAIL, email.address)
                emailValues.put(ContactReaderEntry.COLUMN_EMAIL_TYPE, email.label)
                database?.insert(ContactReaderEntry.EMAIL_TABLE, null, emailValues)
            }
            contact.phoneNumbers?.forEach { mobileNumber ->
                val numberValues = ContentValues()
                numberValues.put(ContactReaderEntry.COLUMN_CONTACT_ID, contact.contactId)
                numberValues.put(ContactReaderEntry.COLUMN_MOBILE_NUMBER, mobileNumber.number)
                numberValues.put(ContactReaderEntry.COLUMN_MOBILE_NUMBER_TYPE, mobileNumber.type)
                database?.insert(ContactReaderEntry.MOBILE_NUMBER_TABLE, null, numberValues)
            }
            // Opens and closes its own connection for each contact to add the sync row with status
            // 0; for a pair already present the insert fails and the earlier status is kept.
            insertSyncedContacts(contact.contactId)
        }
        database?.close()
    }
    /**
     * Returns the int value of selectionColumn in the first matching row, or -1 when nothing
     * matches, no database is opened, or the column is not in the projection.
     */
    fun checkIfRecordExists(tableName:String, columns:Array<String>, selection:String, selectionArgs:Array<String> , selectionColumn:String): Int {
        var result = -1
        var cursor:Cursor ? = null
        var database : SQLiteDatabase? = null
        synchronized(this)
        {
            database = getDB(this.context)?.writableDatabase
        }
        database?.let {
            cursor = it.query(tableName, columns, selection, selectionArgs, null, null, null)
        }
        cursor?.use {
            if(it.moveToFirst()) {
                val mIdIndex = it.getColumnIndex(selectionColumn)
                if (mIdIndex != -1) result = it.getInt(mIdIndex)
            }
        }
        database?.close()
        return result
    }

    // To Update when get listOF ContactId
    fun updateSyncStatusForContacts(contactIds : List<String>){
        var database : SQLiteDatabase? = null
        synchronized(this)
        {
           database =  getDB(this.context)?.writableDatabase
        }

        val cols = arrayOf(ContactReaderEntry.COLUMN_CONTACT_ID)
        // Example: with ids 7 and 9 where only 7 has a row for forUser, 7 is updated to status 1
        // and 9 gets a new row inserted with status 1.
        contactIds.forEach{
            // Opens its own connection to test for the (id, forUser) row while this method's
            // connection stays open.
            val id = checkIfRecordExists(ContactReaderEntry.SYNC_TABLE,cols ,
            "${ContactReaderEntry.COLUMN_CONTACT_ID}=? AND ${ContactReaderEntry.COLUMN_SYNC_USER}=? ",
            arrayOf(it, forUser),
            ContactReaderEntry.COLUMN_CONTACT_ID)
            print("$it exists = $id")
            if(id == -1)
            {
                insertSyncedContacts(it,1)
                // Skips the update for this id only; the loop carries on with the next id.
                return@forEach
            }
            val contentValues = ContentValues()
            contentValues.put(ContactReaderEntry.COLUMN_SYNC_STATUS,1)
            contentValues.put(ContactReaderEntry.COLUMN_SYNC_USER, forUser)
            val rowAffectd = database?.update(ContactReaderEntry.SYNC_TABLE, contentValues, "${ContactReaderEntry.COLUMN_CONTACT_ID}=? AND ${ContactReaderEntry.COLUMN_SYNC_USER}=?", arrayOf(it, forUser))
            Log.d(TAG,"updateSyncStatusForContacts: $rowAffectd")
        }
        database?.close()
    }


    /**
     * Lists the contact ids with status 1 for the current forUser; any error is printed and the
     * ids gathered so far are returned, which may be none.
     */
    fun getsyncedContacts() : List<String>{
        val contacts = mutableListOf<String>()

        try {
            var database: SQLiteDatabase? = null
            synchronized(this)
            {
                database = getDB(this.context)?.readableDatabase
            }

            val projection = arrayOf(ContactReaderEntry.COLUMN_CONTACT_ID)
            val selection = "${ContactReaderEntry.COLUMN_SYNC_STATUS} = 1 AND ${ContactReaderEntry.COLUMN_SYNC_USER} = ?"
            val selectionArg = arrayOf(forUser)

            val cursor = database?.query(
                ContactReaderEntry.SYNC_TABLE,
                projection,
                selection,
                selectionArg,
                null,
                null,
                null
            )
            print("synced contacts cursor count >> ${cursor?.count}")
            cursor?.apply {
                while (moveToNext()) {
                    // A row whose id can't be read is skipped silently, and null ids are left out.
                    try {
                        val id = this.getString(
                            this.getColumnIndexOrThrow(ContactReaderEntry.COLUMN_CONTACT_ID)
                        )
                        if(id != null) contacts.add(id)
                    }catch (e:Exception){

                    }
                }
            }
            cursor?.close()
            database?.close()
        } catch (e: Exception) {
            print("synced contacts error ${e.message}")
        }
        return contacts

    }

    /**
     * Default status 0 marks a contact as entered but not yet synced; because (contact_id,
     * sync_user) is unique, a repeat call returns -1 and leaves the stored status unchanged.
     */
    fun insertSyncedContacts(contactID:String, syncStatus:Int  = 0)
    {
        var database : SQLiteDatabase? = null
        synchronized(this)
        {
            database = getDB(this.context)?.writableDatabase
        }
        val contentValues = ContentValues()
        contentValues.put(ContactReaderEntry.COLUMN_CONTACT_ID,contactID)
        contentValues.put(ContactReaderEntry.COLUMN_SYNC_STATUS,syncStatus)
        contentValues.put(ContactReaderEntry.COLUMN_SYNC_USER, forUser)
        val result = database?.insert(ContactReaderEntry.SYNC_TABLE, null, contentValues)
        Log.d(TAG, "enterContacts->sync table: $result")
        database?.close()
    }

    companion object{

        private var dataBase : ContactReaderDBHelper ? = null

        // This can be set by App and used in this class
        var forUser = "95"

        /**
         * Returns the stored helper when one is set; otherwise each call builds a new helper. The
         * new helper opens its database under this lock, so parallel batches on a new store create
         * the tables once.
         */
        @Synchronized
        fun getDB(context: Context) : ContactReaderDBHelper{
            return dataBase ?: ContactReaderDBHelper(context).apply { writableDatabase }
        }
    }
}

/**
 * Log tag shared by this class and ExecutorServiceManager.
 */
const val TAG = "bridelinDB_TRANSACTION"
