/*
 * Column helpers over a contacts cursor's current row, plus mappings from Android type codes to
 * plain label strings.
 */
package com.bridelin.app.contactSyncservice

import android.database.Cursor
import android.provider.ContactsContract

object ContactCursorReader {

    /**
     * A null text value comes back as an empty string, so callers get a non-null String.
     */
    fun getString(cursor: Cursor, key: String): String =
        cursor.getString(cursor.getColumnIndex(key)) ?: ""

    fun getInt(cursor: Cursor, key: String): Int = cursor.getInt(cursor.getColumnIndex(key))

    fun getMimeType(cursor: Cursor): String =
        cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)) ?: ""


     /**
      * Custom emails keep their user-entered label; any type not listed, such as other, becomes
      * "other".
      */
     fun getEmailLabelType(typeInt: Int, label: String): String =
        when (typeInt) {
            ContactsContract.CommonDataKinds.Email.TYPE_HOME -> "home"
            ContactsContract.CommonDataKinds.Email.TYPE_MOBILE -> "mobile"
            ContactsContract.CommonDataKinds.Email.TYPE_WORK -> "work"
            ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM -> label
            else -> "other"
        }

    /**
     * Phone types beyond home, mobile and work, including custom ones, all become "other".
     */
    fun getMobileNumberLabelType(typeInt: Int): String =
        when (typeInt) {
            ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> "home"
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> "mobile"
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> "work"
            else -> "other"
        }

}
