/*
 * Worker run for an event, matched through a tag equal to the event's notificationId. For a
 * non-repeating event (repeat 0) whose weekday flags are all zero, it posts the reminder at once
 * and cancels the unique work named by that notificationId. For repeat codes 1 to 4, it hands the
 * event over to ReminderWorkManager, scheduled every 24 hours under the tag as its unique name,
 * and that worker then decides each day whether the event is due.
 */
package com.jalsavan.smartnightclock.notification.workmanager

import android.content.Context
import android.content.Intent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.activities.EventActivity
import com.jalsavan.smartnightclock.application.BaseApplication
import com.jalsavan.smartnightclock.datalayers.database.EventModel
import com.jalsavan.smartnightclock.datalayers.database.NightClockDatabase
import utils.AppUtils
import utils.NetworkHelper
import logging.Logger
import java.util.concurrent.TimeUnit

class ReminderWorkStart(val context: Context, params: WorkerParameters) :
    Worker(context, params) {
    /**
     * Filled from this worker's tags in doWork; only tags containing event_id are matched.
     */
    private val lstTagFromWork: MutableList<String> = ArrayList()
    private val database = NightClockDatabase.getInstance(context)

    private fun showNotificationForEvent(title: String) {
        val intentNotification = Intent(context, EventActivity::class.java)
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intentNotification.putExtra(AppUtils.getNotificationExtraKey(), true)
        val notificationId = (applicationContext as BaseApplication).generateRandomId()
        val appName = context.resources.getString(R.string.app_name)
        NetworkHelper.showNotification(
            context,
            "REMINDER",
            notificationId,
            appName,
            title,
            intentNotification
        )
    }

    override fun doWork(): Result {
        Logger.log(
            "doWork",
            "CALLED"
        )
        for (tag in tags) {
            lstTagFromWork.add(tag)
        }
        val eventModelList: List<EventModel> = database.nightClockDao().getAllEvents()
        for (tagFromThisWork in lstTagFromWork) {
            if (tagFromThisWork.contains("event_id")) {
                for (event in eventModelList) {
                    if (tagFromThisWork == event.notificationId) {
                        when (event.repeat) {
                            0 -> {
                                // Repeat 0 with any other flag string posts nothing and leaves
                                // scheduled work in place.
                                if (event.repeatDays.equals("0000000")) {
                                    event.title?.let { showNotificationForEvent(it) }
                                    // The name cancelled here is the same unique name the
                                    // repeating branch uses for its periodic work.
                                    WorkManager.getInstance(context)
                                        .cancelUniqueWork(event.notificationId!!)
                                }
                            }
                            1, 2, 3, 4 -> {
                                // The new request carries only this tag, so ReminderWorkManager
                                // finds the same event through the same match.
                                val work = PeriodicWorkRequest.Builder(
                                    ReminderWorkManager::class.java,
                                    24,
                                    TimeUnit.HOURS
                                )
                                    .addTag(tagFromThisWork)
                                    .build()
                                // Each event's notificationId is its unique name, so REPLACE
                                // cancels only that event's earlier periodic work.
                                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                                    tagFromThisWork,
                                    ExistingPeriodicWorkPolicy.REPLACE,
                                    work
                                )
                            }
                        }
                    }
                }
            }
        }

        // Success is reported even when no stored event matches this worker's tags.
        return Result.success()
    }
}
