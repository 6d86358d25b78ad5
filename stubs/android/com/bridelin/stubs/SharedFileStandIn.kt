// Stand-in for the app that shares a file (a PDF) with this one: a content provider, authority
// com.bridelin.stubs.share, serving the files a run puts in files (content://.../<name>) with their
// OpenableColumns display name and size and a MIME type from the name's extension.
package com.bridelin.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.Robolectric

class SharedFileStandIn : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.bridelin.stubs.share"
        val files = ConcurrentHashMap<String, ByteArray>()

        fun register(): SharedFileStandIn = Robolectric.setupContentProvider(SharedFileStandIn::class.java, AUTHORITY)
        fun uri(name: String): Uri = Uri.parse("content://$AUTHORITY/$name")
    }

    private fun bytes(uri: Uri) = files[uri.lastPathSegment] ?: throw java.io.FileNotFoundException(uri.toString())

    override fun onCreate() = true

    /**
     * The projection is ignored, so the cursor always holds DISPLAY_NAME and SIZE, while
     * ContentProvider.query's contract returns only the columns asked for; an unknown name throws
     * FileNotFoundException.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(listOf(uri.lastPathSegment, bytes(uri).size)) }

    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.lastPathSegment!!.substringAfterLast('.'))

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File.createTempFile("shared", null, context!!.cacheDir.parentFile).apply { writeBytes(bytes(uri)) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
}
