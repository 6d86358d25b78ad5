/*
 * Routes an incoming share intent by its action and MIME type. Only a single shared PDF is acted
 * on: its stream URI is resolved after a half-second timer, and MainActivity is relaunched with
 * the result. The text and multiple-image branches read their extras and discard them.
 */
package com.bridelin.app.shareExtension

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Log
import com.bridelin.app.MainActivity
import java.util.Timer
import java.util.TimerTask

class ShareExtension(private val incomingIntent: Intent?,private val context:Context) {
    /**
     * This is incremented once a URI is found and is never reset, so each instance schedules at
     * most one resolution.
     */
    var callCounter = 0
    var timer: Timer? = null

    fun sendIntentEventToJS(){
        if (incomingIntent?.action == Intent.ACTION_SEND) {
            if ("text/plain" == incomingIntent.type) {
                handleSendText(incomingIntent)
            }else if(incomingIntent.type?.startsWith("application/pdf") == true){
                handleSendImage(incomingIntent)
            }
        } else if (incomingIntent?.action == Intent.ACTION_SEND_MULTIPLE && incomingIntent.type?.startsWith("image/") == true) {
            handleSendMultipleImages(incomingIntent)
        }
    }

    private fun handleSendText(intent: Intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT)
    }

    private fun handleSendImage(intent: Intent) {
        synchronized(this){
            // The check and the increment happen under the same lock, so a concurrent second call
            // returns here.
            if(callCounter > 0){
                return
            }

            val imageUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
            imageUri?.let {
                callCounter++
                timer = Timer()
                timer?.schedule(object : TimerTask(){
                    override fun run() {
                        GetFilePathFromUri(object : OnFinish {
                            override fun onFinished(imageData: IntentImage) {
                                val intent = Intent(context, MainActivity::class.java)
                                // CLEAR_TASK only takes effect together with NEW_TASK. The two
                                // flags replace the existing task so that MainActivity starts
                                // fresh.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                intent.action = Intent.ACTION_SEND
                                // The full IntentImage is kept in ImageUris, while the extra
                                // carries only its stored path.
                                ImageUris.imageData = imageData
                                intent.putExtra("imageData", imageData.storedImagePath)
                                Log.d("Image","handleSendImage: ${it.path}")
                                context.startActivity(intent)
                            }
                        },context).execute(imageUri)
                        // Cancelling the timer ends its background thread once the resolution has
                        // been handed off.
                        timer?.cancel()
                    }
                }, 500)
            }
        }
    }

    private fun handleSendMultipleImages(intent: Intent) {
        intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
    }
}
