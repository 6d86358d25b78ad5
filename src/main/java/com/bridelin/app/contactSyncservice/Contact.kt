/*
 * Holds one device contact assembled from many Contacts Provider data rows, each row adding a
 * name, phone number, email or note. The caller sets mimeType to the current row's type before
 * calling setContactData, which dispatches on it and writes the parsed values into the contact
 * passed in. The phone and email lists start null and must be created by the caller, otherwise
 * additions to them are skipped.
 */
package com.bridelin.app.contactSyncservice

import android.database.Cursor
import com.bridelin.app.contactSyncservice.ContactCursorReader.getInt
import com.bridelin.app.contactSyncservice.ContactCursorReader.getString

    class Contact : ContactID() {
        override var contactId: String = ""
        var name: Name? = null
        var phoneNumbers: MutableList<MobileNumber>? = null
        var emails: MutableList<Email>? = null
        var notes: String? = null
        var mimeType: String? = null

        /**
         * Reads only the cursor's current row; a null mimeType or a type matching none of the four
         * branches leaves the contact unchanged, and a later name or note row replaces an earlier
         * one.
         */
        fun setContactData(contactCursor: Cursor, contact: Contact) {
            this.mimeType?.let { mimeType ->
                when (mimeType) {
                    "vnd.android.cursor.item/name" -> {
                        val displayName = getString(contactCursor, "display_name")
                        // Columns are passed in the order prefix, given, middle, family, suffix,
                        // then phonetic given, middle and family, per the Android structured-name
                        // column layout.
                        contact.name = Name(
                            getString(contactCursor, "data4"),
                            getString(contactCursor, "data2"),
                            getString(contactCursor, "data5"),
                            getString(contactCursor, "data3"),
                            getString(contactCursor, "data6"),
                            getString(contactCursor, "data7"),
                            getString(contactCursor, "data8"),
                            getString(contactCursor, "data9"),
                            displayName
                        )
                    }
                    "vnd.android.cursor.item/phone_v2" -> {
                        val contactPhoneNumber = getString(contactCursor, "data1")
                        val numberInE164 =
                            getString(contactCursor, "data4")
                        val phoneNoStr = contactPhoneNumber ?: numberInE164;
                        // data1 holds the number as entered and data2 the phone type code, which
                        // ContactCursorReader maps to a label string.
                        contact.phoneNumbers?.add(
                            MobileNumber(
                                ContactCursorReader.getMobileNumberLabelType(
                                    getInt(
                                        contactCursor,
                                        "data2"
                                    )
                                ), number = phoneNoStr
                            )
                        )
                    }
                    "vnd.android.cursor.item/email_v2" -> {

                        val emailid: String =
                            getString(contactCursor, "data1")
                        val label: String =
                            getString(contactCursor, "data3")
                        // For emails data1 is the address, data2 the type code and data3 the
                        // custom label, used only when the type is custom.
                        contact.emails?.add(
                            Email(
                                ContactCursorReader.getEmailLabelType(
                                    getInt(
                                        contactCursor,
                                        "data2"
                                    ), label
                                ), address = emailid
                            )
                        )
                    }
                    "vnd.android.cursor.item/note" -> {
                        contact.notes = getString(contactCursor, "data1")
                    }

                }
            }
        }

    }
