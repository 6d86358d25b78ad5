/*
 * Copies a shared content URI into a uniquely named cache file on a background task. It then
 * reports the file's path, with the display name and size read from the content provider, through
 * OnFinish. The helpers resolve the extension from the MIME type, query name and size with
 * fallback defaults, and stream bytes in 8 KB chunks.
 */
package com.bridelin.app.shareExtension

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/** Utility class that takes the shared URI and, on a background thread,
 * copies its content into a file in the cache directory */
class GetFilePathFromUri(val onFinished: OnFinish, val context: Context) :
    AsyncTask<Uri,Void,Unit>() {
    override fun doInBackground(vararg contentUri: Uri?) {
        // Only the first URI is used; an empty argument list or a null first URI throws here,
        // outside the try.
        val uri = contentUri[0]!!
        val extension = getFileExtension(context, uri)
        //File object of destination file
        val destinationFileName =
            "temp_file_${UUID.randomUUID()}${if (extension != null) ".$extension" else ""}"
        val destinationFile = File(context.cacheDir, destinationFileName)
        //If file with same name exist override that file.
        if (destinationFile.exists()) destinationFile.delete()
        try {
            //Byte stream into file
            FileOutputStream(destinationFile).use { outStream ->
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    copy(inputStream, outStream)
                }
                outStream.flush()
            }
            val sharedImagePath = destinationFile.absolutePath
            val imageNameAndSize = getImageNameAndSize(context,uri)
            val name = imageNameAndSize["name"]!!
            val size = imageNameAndSize["size"]!!
            // The callback runs on the background thread, not the main thread.
            onFinished.onFinished(IntentImage(sharedImagePath,name,size))
        } catch (e: Exception) {
            // Failures are only printed, so onFinished is not called.
            e.printStackTrace()
        }
    }


}

internal fun getFileExtension(context: Context, uri: Uri): String? {
    val fileType: String? = context.contentResolver.getType(uri)
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType)
}

internal fun getImageNameAndSize(context: Context?, uri: Uri):Map<String, String>{
    var cursor: Cursor? = null
    cursor = context?.contentResolver?.query(uri, null, null, null, null)
    var Size :String? = "0"
    var Name : String?="TestFile.pdf"
    if (cursor != null) cursor.use {
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
        // Only the first row is read; a null name or size falls back to the defaults in the
        // returned map.
        cursor.moveToFirst()
        Name = cursor.getString(nameIndex)
        Size = cursor.getString(sizeIndex)
    }
    return mapOf("size" to (Size ?:"0"), "name" to (Name?:"TestFile.pdf"))

}

// Function to copy data from input stream to output stream
@Throws(IOException::class)
internal fun copy(source: InputStream, target: OutputStream) {
    val buf = ByteArray(8192)
    var length: Int
    // The loop ends when read returns -1 at the end of the stream.
    while (source.read(buf).also { length = it } > 0) {
        target.write(buf, 0, length)
    }
}
