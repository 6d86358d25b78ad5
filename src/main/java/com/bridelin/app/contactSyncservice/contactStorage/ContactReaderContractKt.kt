@file:JvmName("ContactReaderContractKt")

package com.bridelin.app.contactSyncservice.contactStorage

import com.bridelin.app.contactSyncservice.contactStorage.ContactReaderContract.ContactReaderEntry

/**
 * contact_id is UNIQUE here, so a second insert for the same contact fails instead of adding a
 * row.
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
 * ON CONFLICT REPLACE: inserting the same contact and email again deletes the old row and writes a
 * new one, so email_type takes the latest value.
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
 * Builds the mobile_number table; a repeated contact and number pair replaces the older row.
 */
const val SQL_CREATE_NAME_TABLE =
    "CREATE TABLE ${ContactReaderEntry.MOBILE_NUMBER_TABLE} (" +
            "${ContactReaderEntry._ID} INTEGER PRIMARY KEY," +
            "${ContactReaderEntry.COLUMN_CONTACT_ID} TEXT," +
            "${ContactReaderEntry.COLUMN_MOBILE_NUMBER} TEXT," +
            "${ContactReaderEntry.COLUMN_MOBILE_NUMBER_TYPE} TEXT," +
            "UNIQUE(${ContactReaderEntry.COLUMN_CONTACT_ID}," +
            "${ContactReaderEntry.COLUMN_MOBILE_NUMBER}) ON CONFLICT REPLACE" +
            ")"

/**
 * One row per contact and sync_user pair. There is no conflict clause, so a duplicate insert fails
 * (insert() returns -1) and existing rows must be changed through update.
 */
const val SQL_CREATE_SYNC_STATUS_TABLE =
    "CREATE TABLE ${ContactReaderEntry.SYNC_TABLE} (" +
            "${ContactReaderEntry._ID} INTEGER PRIMARY KEY," +
            "${ContactReaderEntry.COLUMN_CONTACT_ID} TEXT," +
            "${ContactReaderEntry.COLUMN_SYNC_STATUS} INTEGER, " +
            "${ContactReaderEntry.COLUMN_SYNC_USER} Text, UNIQUE(${ContactReaderEntry.COLUMN_CONTACT_ID},${ContactReaderEntry.COLUMN_SYNC_USER})" +
            ")"

/**
 * The drop statements use IF EXISTS so onUpgrade still runs when a table was never created.
 */
const val SQL_DELETE_MAIN_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.MAIN_TABLE}"

const val SQL_DELETE_EMAIL_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.EMAIL_TABLE}"

const val SQL_DELETE_NAME_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.MOBILE_NUMBER_TABLE}"

const val SQL_DELETE_SYNC_TABLE =
    "DROP TABLE IF EXISTS ${ContactReaderEntry.SYNC_TABLE}"
