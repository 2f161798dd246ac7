// Stand-in for the player library's download service (not served by any registry): written from its callers.
package com.bitmovin.player.offline.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.google.android.exoplayer2.scheduler.Requirements

/**
 * The service apps subclass and declare for offline downloads. The downloads run in OfflineDownloadController,
 * which reads the offline configuration as each starts, so a start with [ACTION_RELOAD_CONFIGURATION] has
 * nothing to load.
 */
open class BitmovinDownloadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started through Util.startForegroundService, so it must enter the foreground before it stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
            startForeground(NOTIFICATION_ID, Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download).build())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_RELOAD_CONFIGURATION = "com.bitmovin.player.downloadService.action.RELOAD_CONFIGURATION"
        private const val CHANNEL_ID = "bitmovin_downloads"
        private const val NOTIFICATION_ID = 4000

        /** Downloads need a network connection. */
        @JvmField
        val DEFAULT_REQUIREMENTS = Requirements(Requirements.NETWORK)
    }
}
