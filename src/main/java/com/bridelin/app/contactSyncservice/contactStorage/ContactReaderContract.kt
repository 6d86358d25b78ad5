/*
 * Defines the table and column names of the local contact store and the SQL that creates and drops
 * its four tables: contact names, emails, mobile numbers and per-user sync status. The helper runs
 * the create statements on first open and the drop statements on a version change. The transaction
 * code builds all its queries from the same names, so a renamed constant changes both the schema
 * and the queries.
 */
package com.bridelin.app.contactSyncservice.contactStorage

import android.provider.BaseColumns
import com.bridelin.app.contactSyncservice.contactStorage.ContactReaderContract.ContactReaderEntry

object ContactReaderContract {
    object ContactReaderEntry : BaseColumns
    {
        // Primary-key column of every table below; the tables are created with its value "id".
        const val _ID = "id"

        // Table contains the list of emails per contact
        const val EMAIL_TABLE = "emails"
        // Key column that links rows across all four tables; it is stored as TEXT in each of them.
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
        const val COLUMN_MOBILE_NUMBER = "mobile_number"
        const val COLUMN_MOBILE_NUMBER_TYPE = "mobile_number_type"

        // Table used to keep track of contact synced
        const val SYNC_TABLE = "sync_session"
        const val COLUMN_SYNC_STATUS = "sync_status"
        const val COLUMN_SYNC_USER = "sync_user"
    }
}

/**
 * contact_id is UNIQUE with the default abort rule, so inserting a second row for the same id
 * fails and SQLiteDatabase.insert returns -1 instead of replacing the stored name.
 */
const val SQL_CREATE_MAIN_TABLE =
    "CREATE TABLE ${ContactReaderEntry.MAIN_TABLE} (" +
            "${ContactReaderEntry._ID} INTEGER PRIMARY KEY," +
            "${ContactReaderEntry.COLUMN_CONTACT_ID} TEXT UNIQUE," +
            "${ContactReaderEntry.COLUMN_DISPLAY_NAME} TEXT," +
            "${ContactReaderEntry.COLUMN_NAME_PREFIX} TEXT," +
            "${ContactReaderEntry.COLUMN_GIVEN_NAME} TEXT," +
            "${ContactReaderEntry.COLUMN_MIDDLE_NAME} TEXT," +
            "${ContactReaderEntry.COLUMN_FAMILY_NAME} TEXT," +
            "${ContactReaderEntry.COLUMN_NAME_SUFFIX} TEXT," +
            "${ContactReaderEntry.COLUMN_PHONOTIC_NAME} TEXT," +
            "${ContactReaderEntry.COLUMN_PHONOTIC_MIDDLE_NAME} TEXT," +
            "${ContactReaderEntry.COLUMN_PHONOTIC_FAMILY_NAME} TEXT)"

/**
 * ON CONFLICT REPLACE on the (contact_id, email) pair: entering contact 42 with the same address
 * again deletes the old row and writes a new one, so the type is refreshed and the row id changes,
 * while a new address adds a row.
 */
const val SQL_CREATE_EMAIL_TABLE =
    "CREATE TABLE ${ContactReaderEntry.EMAIL_TABLE} (" +
            "${ContactReaderEntry._ID} INTEGER PRIMARY KEY," +
            "${ContactReaderEntry.COLUMN_CONTACT_ID} TEXT," +
            "${ContactReaderEntry.COLUMN_EMAIL} TEXT," +
            "${ContactReaderEntry.COLUMN_EMAIL_TYPE} TEXT," +
            "UNIQUE(${ContactReaderEntry.COLUMN_CONTACT_ID}," +
                    "${ContactReaderEntry.COLUMN_EMAIL}) ON CONFLICT REPLACE" +
            ")"

/**
 * Same replace rule as the email table, keyed on (contact_id, mobile_number).
 */
const val SQL_CREATE_MOBILE_NUMBER_TABLE =
    "CREATE TABLE ${ContactReaderEntry.MOBILE_NUMBER_TABLE} (" +
            "${ContactReaderEntry._ID} INTEGER PRIMARY KEY," +
            "${ContactReaderEntry.COLUMN_CONTACT_ID} TEXT," +
            "${ContactReaderEntry.COLUMN_MOBILE_NUMBER} TEXT," +
            "${ContactReaderEntry.COLUMN_MOBILE_NUMBER_TYPE} TEXT," +
            "UNIQUE(${ContactReaderEntry.COLUMN_CONTACT_ID}," +
            "${ContactReaderEntry.COLUMN_MOBILE_NUMBER}) ON CONFLICT REPLACE" +
            ")"

/**
 * One row per (contact_id, sync_user) pair with no conflict clause, so a second insert for the
 * pair is aborted and status changes have to go through an update.
 */
const val SQL_CREATE_SYNC_STATUS_TABLE =
    "CREATE TABLE ${ContactReaderEntry.SYNC_TABLE} (" +
            "${ContactReaderEntry._ID} INTEGER PRIMARY KEY," +
            "${ContactReaderEntry.COLUMN_CONTACT_ID} TEXT," +
            "${ContactReaderEntry.COLUMN_SYNC_STATUS} INTEGER, " +
            "${ContactReaderEntry.COLUMN_SYNC_USER} Text, UNIQUE(${ContactReaderEntry.COLUMN_CONTACT_ID},${ContactReaderEntry.COLUMN_SYNC_USER})" +
            ")"

/**
 * IF EXISTS keeps the drops from failing on a store where a table was never created.
 */
const val SQL_DELETE_MAIN_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.MAIN_TABLE}"

const val SQL_DELETE_EMAIL_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.EMAIL_TABLE}"

const val SQL_DELETE_MOBILE_NUMBER_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.MOBILE_NUMBER_TABLE}"

const val SQL_DELETE_SYNC_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.SYNC_TABLE}"
