/*
 * Extension functions converting strings to and from Base64 over their UTF-8 bytes, using
 * Android's DEFAULT flags.
 */
package com.bridelin.app.ciphers

import android.util.Base64
import kotlin.text.Charsets

fun String.encodeToBase64(): String =
    Base64.encodeToString(this.toByteArray(charset = Charsets.UTF_8), Base64.DEFAULT)

fun String.decodeFromBase64(): String =
    String(Base64.decode(this,Base64.DEFAULT), charset = Charsets.UTF_8)
