/*
 * Holds one contact's name parts, phonetic forms and display name; only prefix and given name are
 * mutable.
 */
package com.bridelin.app.contactSyncservice

data class Name(var namePrefix:String, var givenName:String, val middleName :String, val familyName:String,
                val nameSuffix:String, val phoneticGivenName:String, val phoneticMiddleName:String,
                val phoneticFamilyName:String, val displayName:String)
