package com.bridelin.app.shareExtension

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/** Utility class that takes the shared URI and, on a background thread,
 * copies its content into a file in the cache directory */
class GetFilePathFromUri(val onFinished: OnFinish, val context: Context) :
    AsyncTask<Uri,Void,Unit>() {
    /**
     * Only the first URI is copied; a null one throws before the try block.
     */
    override fun doInBackground(vararg contentUri: Uri?) {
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
                // With no input stream the file stays empty, yet onFinished still runs.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    copy(inputStream, outStream)
                }
                outStream.flush()
            }
            val sharedImagePath = destinationFile.absolutePath
            val imageNameAndSize = getImageNameAndSize(context,uri)
            // getImageNameAndSize always fills both keys.
            val name = imageNameAndSize["name"]!!
            val size = imageNameAndSize["size"]!!
            onFinished.onFinished(IntentImage(sharedImagePath,name,size))
        } catch (e: Exception) {
            // On failure the error is only logged and onFinished is never called.
            e.printStackTrace()
        }
    }


}
