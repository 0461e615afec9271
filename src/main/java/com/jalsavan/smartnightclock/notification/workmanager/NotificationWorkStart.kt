/*
 * Worker whose only job is to schedule NotificationWorkManager every 12 hours, restricted to times
 * when a network connection is available, under a unique name equal to that class's name.
 */
package com.jalsavan.smartnightclock.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class NotificationWorkStart(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    override fun doWork(): Result {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val request = PeriodicWorkRequest.Builder(NotificationWorkManager::class.java, 12, TimeUnit.HOURS)
            .addTag(NotificationWorkManager::class.java.name).setConstraints(constraints).build()
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            NotificationWorkManager::class.java.name,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
        return Result.success()
    }

}
