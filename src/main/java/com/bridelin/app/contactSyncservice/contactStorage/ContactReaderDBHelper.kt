/*
 * Opens the app's SQLite contact store and builds its four tables from the contract's SQL when the
 * store is first created; any version change, up or down, drops the tables and rebuilds them.
 */
package com.bridelin.app.contactSyncservice.contactStorage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ContactReaderDBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME,null,
            DATABASE_VERSION){

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(SQL_CREATE_MAIN_TABLE)
        db?.execSQL(SQL_CREATE_EMAIL_TABLE)
        db?.execSQL(SQL_CREATE_MOBILE_NUMBER_TABLE)
        db?.execSQL(SQL_CREATE_SYNC_STATUS_TABLE)
    }

    /**
     * Drops every table and recreates empty ones, so all stored contacts and sync flags are lost
     * on a version change.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL(SQL_DELETE_MAIN_TABLE)
        db?.execSQL(SQL_DELETE_EMAIL_TABLE)
        db?.execSQL(SQL_DELETE_MOBILE_NUMBER_TABLE)
        db?.execSQL(SQL_DELETE_SYNC_TABLE)
        onCreate(db)
    }


    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "bridelinContactStore.db"
    }
}
