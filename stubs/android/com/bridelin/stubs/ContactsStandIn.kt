// Stand-in for the phone's contacts provider (authority com.android.contacts), a device part: it
// answers ContactsContract.Data.CONTENT_URI queries with the Data rows a run puts in rows
// (contact_id, mimetype, display_name, data1 to data9), sorted by display name.
package com.bridelin.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric

class ContactsStandIn : ContentProvider() {
    companion object {
        val COLUMNS = arrayOf("contact_id", "mimetype", "display_name") + (1..9).map { "data$it" }
        val rows = CopyOnWriteArrayList<Map<String, Any?>>()

        fun register(): ContactsStandIn =
            Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY)
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // Only Data.CONTENT_URI is served and any other URI throws, while the phone's contacts
        // provider also answers Contacts, RawContacts and other URIs.
        require(uri == ContactsContract.Data.CONTENT_URI) { "not served: $uri" }
        val columns = projection ?: COLUMNS
        val cursor = MatrixCursor(columns)
        // Selection, its arguments and sortOrder are ignored, so every row comes back ordered by
        // display_name, while the phone's provider filters and sorts as asked.
        rows.sortedBy { it["display_name"] as? String ?: "" }.forEach { row -> cursor.addRow(columns.map { row[it] }) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
}
