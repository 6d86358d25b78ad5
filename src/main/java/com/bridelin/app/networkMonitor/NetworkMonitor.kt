/*
 * A service that checks a host on a background thread every 30 seconds and shows or cancels one
 * notification based on reachability and round-trip time. onCreate starts the thread and posts
 * checkRunnable, and each run measures, picks a notification and schedules the next run. onDestroy
 * removes the pending run and quits the thread. The top-level helpers share CHANNEL_ID and
 * NOTIF_ID, so a show replaces the current notification and a dismiss cancels that same one.
 */
package com.bridelin.app.networkMonitor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import java.io.IOException
import java.net.InetAddress

@Deprecated("This class was previously used to monitor network connection delays. " +
        "now PI call durations are tracked directly within the OkHttp interceptor layer")
class NetworkMonitor : Service() {


    private var reactContext: ReactContext? = null
    /**
     * Created in onCreate, so onDestroy relies on onCreate having run first.
     */
    private lateinit var handlerThread: HandlerThread
    /**
     * Replaced in onCreate by a handler on handlerThread's looper, so the checks and their
     * rescheduling run off the main thread.
     */
    private var handler: Handler = Handler()

    fun setReactContext(context: ReactApplicationContext) {
        this.reactContext = context
    }

    override fun onCreate() {

        handlerThread = HandlerThread("NetworkMonitorThread")
        handlerThread.start()
        handler = Handler(handlerThread.looper)

        // Start the periodic ping
        handler.post(checkRunnable)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Removing the callback ends the 30-second rescheduling loop; quitting the thread stops a
        // check that is running from posting itself again.
        handler.removeCallbacks(checkRunnable)
        handlerThread.quit()
    }

    private val checkRunnable = object : Runnable {
        override fun run() {
            // The measured delay covers both getByName and isReachable, so host resolution time
            // counts toward it.
            val startTime = System.currentTimeMillis()
            var delay: Long

            var isReachable: Boolean
            try {
                // A literal IP is parsed directly, so no DNS lookup is needed. The system property
                // bridelin.monitor.host, when set, points the check at another host.
                val address = InetAddress.getByName(System.getProperty("bridelin.monitor.host") ?: "8.8.8.8")
                isReachable =
                    address.isReachable(1000) // Try reaching Google’s DNS with 1 sec timeout
                delay = System.currentTimeMillis() - startTime
            } catch (e: IOException) {
                e.printStackTrace()
                // The -1 never reaches the delay thresholds, because isReachable is false and the
                // no-connection branch is taken first.
                delay = -1
                isReachable = false
            }

            // Trigger Android notifications based on results
            if (!isReachable) {
                showPoorSignalNotification(baseContext, "no_connection")
            } else if (delay < 150) {
                dismissSignalNotification(baseContext)
            } else if (delay < 400) {
                dismissSignalNotification(baseContext)
            } else {
                showPoorSignalNotification(baseContext, "poor")
            }

            // Check again every 30 seconds
            handler.postDelayed(this, 30_000)
        }
    }


}

/**
 * A single fixed notification id means each show replaces the previous notification instead of
 * stacking.
 */
const val CHANNEL_ID = "network_status_channel"
const val NOTIF_ID = 1001

/**
 * On API 26 and above the channel is created on every call; creating a channel again with an
 * existing id does not add a second channel.
 */
fun showPoorSignalNotification(context: Context, status: String) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(CHANNEL_ID, "Network Status !!", importance)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }


    // Any status other than "no_connection" is shown as "poor".
    val statusText = if (status == "no_connection") "not working" else "poor"

    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setContentTitle("Poor Network Signal")
        .setContentText("Your internet connection is $statusText use a stable connection")
        .setSmallIcon(android.R.drawable.stat_notify_error)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setOngoing(false)
        .setSilent(true)
        .build()

    // The manager is fetched again because the first one exists only inside the version check.
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.notify(NOTIF_ID, notification)
}

/**
 * Cancelling when no notification with this id is shown does nothing.
 */
fun dismissSignalNotification(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.cancel(NOTIF_ID)
}
