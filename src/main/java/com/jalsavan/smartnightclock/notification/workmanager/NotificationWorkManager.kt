/*
 * Worker that posts one notification per run and then reports success. The notification is titled
 * with the app name, shows the notification_description string, and goes on a channel named after
 * the package plus ANDROID.
 */
package com.jalsavan.smartnightclock.notification.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.application.BaseApplication
import utils.NetworkHelper

class NotificationWorkManager(val context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        val channelId = context.packageName + "ANDROID"
        val notificationIntent = NetworkHelper.getNotificationIntent(context)
        val title = context.resources.getString(R.string.app_name)
        val body = context.resources.getString(R.string.notification_description)
        NetworkHelper.showNotification(
            context,
            channelId,
            (applicationContext as BaseApplication).generateRandomId(),
            title,
            body,
            notificationIntent
        )
        return Result.success()
    }
}
