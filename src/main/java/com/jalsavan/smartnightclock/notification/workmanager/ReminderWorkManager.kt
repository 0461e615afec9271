/*
 * Periodic reminder worker, tagged with an event's notification id, that decides on each run
 * whether that event is due today. doWork first stores the application context, which
 * showNotification needs, then matches its tags against every stored event and dispatches by
 * repeat code: 1 uses the weekday flags, while 2, 3 and 4 step by week, month or year. Each
 * handler moves a missed stored date forward, posts only when that date is today, then writes the
 * next due date back through changeEventDate so later runs skip until then.
 */
package com.jalsavan.smartnightclock.notification.workmanager

import android.content.Context
import android.content.Intent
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
import java.util.Calendar

class ReminderWorkManager(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Null until doWork assigns it; showNotification dereferences it with !!, so the helpers must
     * only be reached from doWork.
     */
    var context: Context? = null
    private val lstTagFromWork: MutableList<String> = ArrayList()
    /**
     * Built from the constructor's context, so it is ready before doWork sets the context field.
     */
    private val database = NightClockDatabase.getInstance(context)
    private fun showNotification(title: String) {
        val intentNotification = Intent(context, EventActivity::class.java)
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intentNotification.putExtra(AppUtils.getNotificationExtraKey(), true)
        val notificationId = (applicationContext as BaseApplication).generateRandomId()
        val appName = context!!.resources.getString(R.string.app_name)
        NetworkHelper.showNotification(
            context!!,
            "REMINDER",
            notificationId,
            appName,
            title,
            intentNotification
        )
    }

    /** Midnight at the start of today: a stored date before it has been missed. */
    private fun startOfToday() = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }

    /**
     * repeatDays must hold at least seven characters, each '1' marking an enabled slot; indexes
     * are read starting from weekDay, the 1-to-7 DAY_OF_WEEK value of the caught-up date, so a
     * shorter string throws.
     */
    private fun showNotificationForDaily(
        id: Int,
        repeatDays: String,
        eventTitle: String,
        timeInMillis: String
    ) {
        var daysToAddInCalendar = 0

        //1,d,2week,3m,4y
        val eventDate = Calendar.getInstance()
        eventDate.timeInMillis = timeInMillis.toLong()
        // A stored date left in the past by a run that did not happen (device off, work deferred)
        // moves on a week at a time, keeping its weekday, until it is today or later.
        val startOfToday = startOfToday()
        while (eventDate.before(startOfToday)) eventDate.add(Calendar.WEEK_OF_YEAR, 1)
        val weekDay = eventDate[Calendar.DAY_OF_WEEK]
        val calendarForNow = Calendar.getInstance()
        val dateFromDB = eventDate[Calendar.DAY_OF_MONTH]
        val monthFromDB = eventDate[Calendar.MONTH]
        val yearFromDB = eventDate[Calendar.YEAR]
        val currentDate = calendarForNow[Calendar.DAY_OF_MONTH]
        val currentMonth = calendarForNow[Calendar.MONTH]
        val currentYear = calendarForNow[Calendar.YEAR]

        // A caught-up date that lands after today leaves the database untouched until its day
        // arrives.
        if (dateFromDB == currentDate && monthFromDB == currentMonth && yearFromDB == currentYear) {
            showNotification(eventTitle)
            val dayFlags = repeatDays.toCharArray()
            // Count the days up to the next enabled weekday, wrapping to the start of the week
            var noDayLeftThisWeek = true
            // Counts one day per index checked. Example: weekDay 4 and flags 0100010 give i=4 '0'
            // (count 1), then i=5 '1' (count 2), so the date moves 2 days.
            for (i in weekDay until 7) {
                Logger.log("arrayExample", dayFlags[i].toString())
                daysToAddInCalendar++
                if (dayFlags[i].toString() == "1") {
                    noDayLeftThisWeek = false
                    break
                }
            }
            if (noDayLeftThisWeek) {
                // Wrap example: weekDay 6 and flags 0100000 count 1 in the first loop, then i=0
                // (2) and i=1 (3), moving 3 days. With no '1' at all, both loops together count 7,
                // so the date moves one week.
                for (i in 0 until weekDay) {
                    Logger.log("arrayExample", dayFlags[i].toString())
                    daysToAddInCalendar++
                    if (dayFlags[i].toString() == "1") {
                        break
                    }
                }
            }
            eventDate.add(Calendar.DAY_OF_MONTH, daysToAddInCalendar)
            // Saving the advanced date is what keeps the next 24-hour run from posting again on
            // the same day.
            database.nightClockDao().changeEventDate(id, eventDate.timeInMillis.toString())
        }
    }

    /**
     * repeatPeriod 2, 3 and 4 mean one week, one month and one year; the catch-up loop treats any
     * other value as a year.
     */
    private fun showNotificationForTimePeriod(
        repeatPeriod: Int,
        id: Int,
        eventTitle: String,
        timeInMillis: String
    ) {
        val eventDate = Calendar.getInstance()
        eventDate.timeInMillis = timeInMillis.toLong()
        // A stored date left in the past by a run that did not happen (device off, work deferred)
        // moves on by its period until it is today or later.
        val startOfToday = startOfToday()
        while (eventDate.before(startOfToday)) eventDate.add(when (repeatPeriod) { 2 -> Calendar.WEEK_OF_YEAR; 3 -> Calendar.MONTH; else -> Calendar.YEAR }, 1)
        val calendarForNow = Calendar.getInstance()
        val dateFromDB = eventDate[Calendar.DAY_OF_MONTH]
        val monthFromDB = eventDate[Calendar.MONTH]
        val yearFromDB = eventDate[Calendar.YEAR]
        val currentDate = calendarForNow[Calendar.DAY_OF_MONTH]
        val currentMonth = calendarForNow[Calendar.MONTH]
        val currentYear = calendarForNow[Calendar.YEAR]
        if (dateFromDB == currentDate && monthFromDB == currentMonth && yearFromDB == currentYear) {
            showNotification(eventTitle)
            // There is no else branch: any other repeatPeriod posts the notification but saves the
            // date unchanged.
            when (repeatPeriod) {
                2 -> {
                    eventDate.add(Calendar.DAY_OF_MONTH, 7)
                }
                3 -> {
                    // Calendar clamps the day of month: an event on the 31st moves to the last day
                    // of a shorter month and stays on that day afterwards.
                    eventDate.add(Calendar.MONTH, 1)
                }
                4 -> {
                    eventDate.add(Calendar.YEAR, 1)
                }
            }
            database.nightClockDao().changeEventDate(id, eventDate.timeInMillis.toString())
        }
    }

    override fun doWork(): Result {
        context = applicationContext
        for (tag in tags) {
            lstTagFromWork.add(tag)
        }
        val eventModelList: List<EventModel> = database.nightClockDao().getAllEvents()

        for (tagFromThisWork in lstTagFromWork) {
            if (tagFromThisWork.contains("event_id")) {
                for (event in eventModelList) {
                    // The tag must equal the event's notificationId exactly. A null eventId,
                    // repeatDays, title or dateAndTime on a matching event throws through the !!
                    // operators.
                    if (tagFromThisWork == event.notificationId) {
                        // Repeat 0 and any unlisted code are ignored here.
                        when (event.repeat) {
                            1 -> showNotificationForDaily(
                                event.eventId!!,
                                event.repeatDays!!,
                                event.title!!,
                                event.dateAndTime!!
                            )
                            2 -> showNotificationForTimePeriod(
                                2,
                                event.eventId!!,
                                event.title!!,
                                event.dateAndTime!!
                            )
                            3 -> showNotificationForTimePeriod(
                                3,
                                event.eventId!!,
                                event.title!!,
                                event.dateAndTime!!
                            )
                            4 -> showNotificationForTimePeriod(
                                4,
                                event.eventId!!,
                                event.title!!,
                                event.dateAndTime!!
                            )
                        }
                    }
                }
            }
        }
        return Result.success()
    }
}
