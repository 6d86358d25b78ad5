@file:JvmName("GetFilePathFromUriKt")

package com.bridelin.app.shareExtension

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Returns null when the provider gives no MIME type or it has no known extension.
 */
internal fun getFileExtension(context: Context, uri: Uri): String? {
    val fileType: String? = context.contentResolver.getType(uri)
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType)
}

/**
 * Reads the provider's display name and size; without a cursor or with null values, "TestFile.pdf"
 * and "0" are returned.
 */
internal fun getImageNameAndSize(context: Context?, uri: Uri):Map<String, String>{
    var cursor: Cursor? = null
    cursor = context?.contentResolver?.query(uri, null, null, null, null)
    var Size :String? = "0"
    var Name : String?="TestFile.pdf"
    if (cursor != null) cursor.use {
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
        cursor.moveToFirst()
        Name = cursor.getString(nameIndex)
        Size = cursor.getString(sizeIndex)
    }
    return mapOf("size" to (Size ?:"0"), "name" to (Name?:"TestFile.pdf"))

}

// Function to copy data from input stream to output stream
@Throws(IOException::class)
internal fun copy(source: InputStream, target: OutputStream) {
    // Copies in 8192-byte chunks until read returns -1 at end of stream, or 0.
    val buf = ByteArray(8192)
    var length: Int
    while (source.read(buf).also { length = it } > 0) {
        target.write(buf, 0, length)
    }
}
