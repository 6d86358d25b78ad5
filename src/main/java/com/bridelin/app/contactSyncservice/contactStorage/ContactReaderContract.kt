package com.bridelin.app.contactSyncservice.contactStorage

import android.provider.BaseColumns

/**
 * Table and column names shared by the schema strings and by every query in ContactTransactions.
 */
object ContactReaderContract {
    object ContactReaderEntry : BaseColumns
    {
        // Primary key column of every table, spelled "id" rather than BaseColumns' "_id".
        const val _ID = "id"

        // Table contains the list of emails per contact
        const val EMAIL_TABLE = "emails"
        // Also used as a column in the contacts, mobile_number and sync_session tables.
        const val COLUMN_CONTACT_ID = "contact_id"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_EMAIL_TYPE = "email_type"

        // Table contains all the information related to the name of each person in a single row
        const val MAIN_TABLE = "contacts"
        const val COLUMN_DISPLAY_NAME = "display_name"
        const val COLUMN_NAME_PREFIX = "name_prefix"
        const val COLUMN_GIVEN_NAME = "given_name"
        const val COLUMN_MIDDLE_NAME = "middle_name"
        const val COLUMN_FAMILY_NAME = "family_name"
        const val COLUMN_NAME_SUFFIX = "name_suffix"
        const val COLUMN_PHONOTIC_NAME = "phonotic_name"
        const val COLUMN_PHONOTIC_MIDDLE_NAME = "phonotic_middle_name"
        const val COLUMN_PHONOTIC_FAMILY_NAME = "phonotoc_family_name"

        // Table contains the list of mobile numbers per contact
        const val MOBILE_NUMBER_TABLE = "mobile_number"
        // Same text as MOBILE_NUMBER_TABLE, so the column and its table share a name.
        const val COLUMN_MOBILE_NUMBER = "mobile_number"
        const val COLUMN_MOBILE_NUMBER_TYPE = "mobile_number_type"

        // Table used to keep track of contact synced
        const val SYNC_TABLE = "sync_session"
        const val COLUMN_SYNC_STATUS = "sync_status"
        const val COLUMN_SYNC_USER = "sync_user"
    }
}
