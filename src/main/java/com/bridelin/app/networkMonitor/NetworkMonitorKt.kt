@file:JvmName("NetworkMonitorKt")

package com.bridelin.app.networkMonitor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

const val CHANNEL_ID = "network_status_channel"
const val NOTIF_ID = 1001

fun showPoorSignalNotification(context: Context, status: String) {
    val channelId = "network_status_channel"

    // Channels exist only from Android O; creating one with an existing ID does not duplicate it.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(channelId, "Network Status !!", importance)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }


    // Any status other than "no_connection" is shown as poor.
    val statusText = if (status == "no_connection") "not working" else "poor"

    val notification = NotificationCompat.Builder(context, channelId)
        .setContentTitle("Poor Network Signal")
        .setContentText("Your internet connection is $statusText use a stable connection")
        .setSmallIcon(android.R.drawable.stat_notify_error)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setOngoing(false)
        .setSilent(true)
        .build()

    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The fixed NOTIF_ID means each call replaces the previous notification, and
    // dismissSignalNotification can cancel it.
    manager.notify(NOTIF_ID, notification)
}

fun dismissSignalNotification(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.cancel(NOTIF_ID)
}
