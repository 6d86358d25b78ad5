/*
 * Tests the ContactManager module. It reads the phone's contacts from ContactsStandIn rows, stores
 * them in the app's SQLite contact store and tracks each user's sync status in sync_session.
 * Storing runs in the background, so the tests poll the store directly through a handle from
 * ContactTransactions.getDB. Further tests cover the ContactCursorReader label and mimetype
 * helpers, the lookup of a missing record, failed batches, and cancelEnumeration shutting down the
 * insert pool.
 */
package com.bridelin.app.contactSyncservice

import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import com.bridelin.app.contactSyncservice.contactStorage.ContactTransactions
import com.bridelin.app.contactSyncservice.contactStorage.ExecutorServiceManager
import com.bridelin.stubs.ContactsStandIn
import com.bridelin.stubs.JsBridge
import com.facebook.react.bridge.ReadableArray
import java.util.concurrent.ExecutorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

// Names sort the cancel test last: the insert pool it shuts down is never recreated.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    private val bridge = JsBridge()
    /**
     * Six data rows for three contacts: one with a name, two phones and an email, one with a
     * single phone, and one with only a note. That gives three sync rows per user.
     */
    private val threeContacts = listOf(
        mapOf("contact_id" to 1, "mimetype" to StructuredName.CONTENT_ITEM_TYPE, "display_name" to "Asha Rao", "data2" to "Asha", "data3" to "Rao"),
        mapOf("contact_id" to 1, "mimetype" to Phone.CONTENT_ITEM_TYPE, "data1" to "+91 1", "data2" to Phone.TYPE_MOBILE),
        mapOf("contact_id" to 1, "mimetype" to Phone.CONTENT_ITEM_TYPE, "data1" to "+91 2", "data2" to Phone.TYPE_WORK),
        mapOf("contact_id" to 1, "mimetype" to Email.CONTENT_ITEM_TYPE, "data1" to "asha@example.com", "data2" to Email.TYPE_HOME),
        mapOf("contact_id" to 2, "mimetype" to Phone.CONTENT_ITEM_TYPE, "data1" to "+91 3", "data2" to Phone.TYPE_HOME),
        mapOf("contact_id" to 3, "mimetype" to Note.CONTENT_ITEM_TYPE, "data1" to "met at the expo"))

    @Before
    fun registerContacts() {
        // Rows live in a shared list, so each test starts again from the same three contacts.
        ContactsStandIn.register()
        ContactsStandIn.rows.clear()
        ContactsStandIn.rows.addAll(threeContacts)
    }

    private fun contactManager(method: String, vararg args: Any?) = bridge.call("ContactManager", method, *args)?.value

    // One handle for the test's polling, opened through getDB like the app's own
    private val database by lazy { ContactTransactions.getDB(bridge.application).readableDatabase }

    /**
     * Reads the single count value from the query's first row; use closes the cursor.
     */
    private fun count(sql: String, vararg args: String) =
        database.rawQuery(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /**
     * initializeContactDB returns Success straight away. The wait polls until the user's sync rows
     * reach the expected number, and every one of them must start unsynced with status 0.
     */
    private fun storeContactsFor(user: String, expected: Int) {
        assertEquals("Success", contactManager("initializeContactDB", user))
        JsBridge.waitFor(30_000) { count("SELECT count(*) FROM sync_session WHERE sync_user = ?", user) >= expected }
        assertEquals(expected, count("SELECT count(*) FROM sync_session WHERE sync_user = ? AND sync_status = 0", user))
    }

    // The databases opened and not yet closed in this process
    private fun openDatabases() = (SQLiteDatabase::class.java.getDeclaredMethod("getActiveDatabases")
        .apply { isAccessible = true }.invoke(null) as List<*>).size

    /**
     * The contact ids marked synced for the current user.
     */
    private fun syncedIds() = (contactManager("readSyncedContacts") as ReadableArray).toArrayList()

    @Test
    fun initializeContactDbStoresThePhonesContacts() {
        storeContactsFor("alice", 3)
        assertEquals(3, count("SELECT count(*) FROM contacts"))
        // Contact ids are stored as text, which is why the comparisons quote them.
        assertEquals(1, count("SELECT count(*) FROM contacts WHERE contact_id = '1' AND display_name = ? AND given_name = ? AND family_name = ?", "Asha Rao", "Asha", "Rao"))
        assertEquals(1, count("SELECT count(*) FROM emails WHERE contact_id = '1' AND email = ? AND email_type = ?", "asha@example.com", "home"))
        // The first contact keeps both of its phones, and the TYPE_WORK number is labelled work.
        assertEquals(listOf(2, 1), listOf("1", "2").map { count("SELECT count(*) FROM mobile_number WHERE contact_id = ?", it) })
        assertEquals(1, count("SELECT count(*) FROM mobile_number WHERE mobile_number = ? AND mobile_number_type = ?", "+91 2", "work"))
    }

    @Test
    fun syncStatusIsKeptPerUser() {
        storeContactsFor("alice", 3)
        // The pause lets background storing settle before the open-database count is taken as a
        // baseline.
        JsBridge.waitFor(500) { false }
        val open = openDatabases()
        assertEquals("Success", contactManager("updateSyncStatus", listOf("1", "2")))
        assertEquals(listOf("1", "2"), syncedIds())
        // An id with no stored contact is still marked synced and reported back.
        assertEquals("Success", contactManager("updateSyncStatus", listOf("999")))
        assertTrue("updating left databases open", openDatabases() <= open)
        assertEquals(listOf("1", "2", "999"), syncedIds())
        // Storing for a second user makes that user current with fresh unsynced rows. The first
        // user's three synced rows (1, 2 and 999) keep status 1.
        storeContactsFor("bob", 3)
        assertEquals(emptyList<Any>(), syncedIds())
        assertEquals(3, count("SELECT count(*) FROM sync_session WHERE sync_user = 'alice' AND sync_status = 1"))
    }

    @Test
    fun batchesStoreEveryContactAtTheirBoundaries() {
        // Sizes one either side of 100 and 150 check that no contact is lost where a batch ends.
        // Ids start at 1000 times the size, for example 151001 to 151151, so each run stores new
        // contacts.
        for (size in listOf(151, 150, 100, 99)) {
            ContactsStandIn.rows.clear()
            ContactsStandIn.rows.addAll((1..size).map { mapOf("contact_id" to 1000 * size + it, "mimetype" to Phone.CONTENT_ITEM_TYPE, "data1" to "$it") })
            storeContactsFor("user$size", size)
        }
    }

    @Test
    fun batchesThatCannotBeStoredAreReportedFailed() {
        ContactsStandIn.rows.clear()
        ContactsStandIn.rows.addAll((1..100).map { mapOf("contact_id" to it, "mimetype" to Phone.CONTENT_ITEM_TYPE, "data1" to "$it") })
        // A directory at the database file's path stops the batches from being stored. Each
        // failure is logged under INSERTION: two for these 100 contacts, and no completion
        // message.
        bridge.application.getDatabasePath("bridelinContactStore.db").mkdirs()
        assertEquals("Success", contactManager("initializeContactDB", "carol"))
        fun reports(word: String) = ShadowLog.getLogsForTag("INSERTION").map { it.msg }.filter { word in it }
        assertTrue(JsBridge.waitFor(10_000) { reports("failed").size == 2 })
        assertEquals(emptyList<String>(), reports("completed"))
    }

    @Test
    fun labelsMimetypesAndMissingRecords() {
        // A custom email type takes the label passed in, while an unknown type and a custom phone
        // type both read other.
        assertEquals(listOf("home", "mobile", "work", "Gym", "other"),
            listOf(Email.TYPE_HOME, Email.TYPE_MOBILE, Email.TYPE_WORK, Email.TYPE_CUSTOM, 99).map { ContactCursorReader.getEmailLabelType(it, "Gym") })
        assertEquals(listOf("home", "mobile", "work", "other"),
            listOf(Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_CUSTOM).map { ContactCursorReader.getMobileNumberLabelType(it) })

        // Builds a row with an unhandled mimetype, padded with eight nulls for the rest of
        // ContactsStandIn.COLUMNS. setContactData must leave name, notes, phones and emails
        // untouched.
        val cursor = MatrixCursor(ContactsStandIn.COLUMNS).apply { addRow(listOf(4, "vnd.android.cursor.item/website", "Web", "x.example") + List(8) { null }) }
        cursor.moveToFirst()
        val contact = Contact().apply { phoneNumbers = mutableListOf(); emails = mutableListOf(); mimeType = ContactCursorReader.getMimeType(cursor) }
        contact.setContactData(cursor, contact)
        assertNull(contact.name)
        assertNull(contact.notes)
        assertTrue(contact.phoneNumbers!!.isEmpty() && contact.emails!!.isEmpty())

        // When no row matches, the lookup returns -1.
        assertEquals(-1, ContactTransactions(bridge.application).checkIfRecordExists("sync_session", arrayOf("contact_id"), "contact_id = ?", arrayOf("42"), "contact_id"))
    }

    @Test
    fun zCancelEnumerationShutsTheInsertPoolDown() {
        assertNull(contactManager("cancelEnumeration"))
        // The pool is a private static field, read by reflection to check that it was shut down.
        val pool = ExecutorServiceManager::class.java.getDeclaredField("executorService").apply { isAccessible = true }.get(null)
        assertTrue((pool as ExecutorService).isShutdown)
    }
}
