/*
 * Runs the app's reminder and notification workers through a real WorkManager, then checks what
 * they post and how they move stored events forward. The top-level helpers useTestWorkManager,
 * forgetDatabase and reminders are also used by EventsTest. Each test seeds events the way the add
 * screen does. run() enqueues a worker tagged with the event's notification id and idles the main
 * looper so the work completes. The test then reads the posted notifications and the stored dates.
 */
package com.jalsavan.smartnightclock

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.jalsavan.smartnightclock.activities.EventActivity
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.application.BaseApplication
import com.jalsavan.smartnightclock.datalayers.database.EventModel
import com.jalsavan.smartnightclock.datalayers.database.NightClockDatabase
import com.jalsavan.smartnightclock.notification.workmanager.NotificationWorkManager
import com.jalsavan.smartnightclock.notification.workmanager.NotificationWorkStart
import com.jalsavan.smartnightclock.notification.workmanager.ReminderWorkManager
import com.jalsavan.smartnightclock.notification.workmanager.ReminderWorkStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.AppUtils
import java.util.Calendar
import java.util.concurrent.Executor

/** The real WorkManager on this app, in memory, its executors synchronous: enqueued work runs once the main looper idles. */
fun useTestWorkManager(context: Context) {
    // A single executor that runs each task on the calling thread serves as both the executor and
    // the task executor.
    val now = Executor { it.run() }
    val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
    // Until it is cleared, WorkManager.getInstance returns this instance instead of initialising
    // its own.
    WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(now), true))
}

/** Forgets the database instance an earlier test opened, so each test opens its own. */
fun forgetDatabase() = NightClockDatabase::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

/**
 * Matches channels by suffix, so a channel id ending in "REMINDER" counts; "ANDROID" selects the
 * general notification channel.
 */
fun reminders(context: Context, channel: String = "REMINDER"): List<Notification> =
    shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.filter { it.channelId.endsWith(channel) }

@RunWith(RobolectricTestRunner::class)
class ReminderWorkersTest {
    private val app: BaseApplication = ApplicationProvider.getApplicationContext()
    private val dao get() = NightClockDatabase.getInstance(app).nightClockDao()
    private val wm get() = WorkManager.getInstance(app)

    @Before
    fun setUp() {
        forgetDatabase()
        useTestWorkManager(app)
    }

    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    /** Stores an event as AddEventActivity does, with its notification id; returns that id. */
    private fun addEvent(title: String, time: Calendar, repeat: Int, days: String = "0000000"): String {
        dao.insertEvent(EventModel(title = title, note = "", dateAndTime = time.timeInMillis.toString(), repeat = repeat, repeatDays = days, delayTime = 0))
        val id = dao.lastEnteredEvent()
        dao.updateEvent(dao.getEventFromId(id).apply { notificationId = "event_id_$id" })
        return "event_id_$id"
    }

    /**
     * The default tag "x" serves workers that are never looked up by tag. With the synchronous
     * executors, the work finishes inside the idle call.
     */
    private fun run(worker: Class<out ListenableWorker>, tag: String = "x") {
        wm.enqueue(OneTimeWorkRequest.Builder(worker).addTag(tag).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Finds the event by notification id and returns its stored time as a Calendar.
     */
    private fun storedDate(tag: String) = Calendar.getInstance().apply { timeInMillis = dao.getAllEvents().first { it.notificationId == tag }.dateAndTime!!.toLong() }

    /**
     * Clones first so from is left unchanged; adding to DAY_OF_MONTH rolls over into later months
     * and years.
     */
    private fun daysFromToday(days: Int, from: Calendar = Calendar.getInstance()) = (from.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, days) }

    @Test
    fun oneTimeEventPostsItsReminderOpeningEvents() {
        // A one-time event an hour from now gets its reminder posted as soon as ReminderWorkStart
        // runs.
        val tag = addEvent("Dentist", daysFromToday(0).apply { add(Calendar.HOUR, 1) }, 0)
        run(ReminderWorkStart::class.java, tag)
        val reminder = reminders(app).single()
        assertEquals(app.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Dentist", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val opens = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(EventActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra(AppUtils.getNotificationExtraKey(), false))
    }

    @Test
    fun eachRepeatingEventKeepsItsOwnDailyWork() {
        val tomorrow = daysFromToday(1)
        // Tomorrow's weekly, monthly and weekday events each keep one ENQUEUED unique work named
        // by their own tag, and none posts a reminder yet.
        val tags = listOf(addEvent("Gym", tomorrow, 2), addEvent("Rent", tomorrow, 3), addEvent("Yoga", tomorrow, 1, "0100000"))
        tags.forEach { run(ReminderWorkStart::class.java, it) }
        for (tag in tags) {
            assertEquals(tag, listOf(WorkInfo.State.ENQUEUED), wm.getWorkInfosForUniqueWork(tag).get().map { it.state })
        }
        assertTrue(reminders(app).isEmpty())
    }

    @Test
    fun dailyEventMovesToTheNextSelectedWeekday() {
        val today = Calendar.getInstance()
        // A zero-based weekday index with Sunday as 0, matching positions in the repeatDays
        // string.
        val w = today[Calendar.DAY_OF_WEEK] - 1
        // Sets a single '1' at index mod 7, so indexes past Saturday wrap into the same week.
        fun only(index: Int) = CharArray(7) { if (it == index % 7) '1' else '0' }.concatToString()
        // Take Tuesday, w = 2: only(4) is Thursday and moves 2 days on, and today's own weekday
        // moves 7. only(8) wraps to Monday and moves 6. Setting indexes 6 and 2 moves 4, to
        // Saturday, so today's own mark is never the next day.
        val expected = mapOf(addEvent("In two days", today, 1, only(w + 2)) to 2, addEvent("Same weekday", today, 1, only(w)) to 7,
            addEvent("Day before", today, 1, only(w + 6)) to 6, addEvent("Two set", today, 1, only(w + 4).replaceRange(w, w + 1, "1")) to 4)
        expected.keys.forEach { run(ReminderWorkManager::class.java, it) }
        // Compared to the millisecond, so only the day changes and the time of day is kept.
        expected.forEach { (tag, days) -> assertEquals(tag, daysFromToday(days, today).timeInMillis, storedDate(tag).timeInMillis) }
        // The events fall at today's time, so running the worker also posts at least one reminder.
        assertTrue(reminders(app).isNotEmpty())
    }

    @Test
    fun periodEventsMoveOnTheirDayOnly() {
        val today = Calendar.getInstance()
        val tomorrow = daysFromToday(1, today)
        // The last event is tomorrow's, so it is not yet due: its date stays put and it posts
        // nothing.
        val tags = listOf(addEvent("Weekly", today, 2), addEvent("Monthly", today, 3), addEvent("Yearly", today, 4), addEvent("Later", tomorrow, 3))
        tags.forEach { run(ReminderWorkManager::class.java, it) }
        assertEquals(daysFromToday(7, today).timeInMillis, storedDate(tags[0]).timeInMillis)
        // A month on keeps the day, or the month's last day when it has fewer (31 January to 28/29 February)
        val nextMonth = (today.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        // Setting day 1 before adding a month keeps the add from overflowing into the month after.
        // The day is then capped at the target's length, for example min(31, 28) = 28.
        nextMonth[Calendar.DAY_OF_MONTH] = minOf(today[Calendar.DAY_OF_MONTH], nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH))
        assertEquals(nextMonth.timeInMillis, storedDate(tags[1]).timeInMillis)
        // Only the year is checked for the yearly event.
        assertEquals(today[Calendar.YEAR] + 1, storedDate(tags[2])[Calendar.YEAR])
        assertEquals(tomorrow.timeInMillis, storedDate(tags[3]).timeInMillis)
        assertTrue(reminders(app).none { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "Later" })
    }

    @Test
    fun aMissedDayLeavesTheNextOccurrenceReminded() {
        val today = Calendar.getInstance()
        val weekAgo = daysFromToday(-7, today)
        // Marks only today's weekday, so a week-old daily event still falls on today's weekday.
        val only = CharArray(7) { if (it == today[Calendar.DAY_OF_WEEK] - 1) '1' else '0' }.concatToString()
        val tags = listOf(addEvent("Missed daily", weekAgo, 1, only), addEvent("Missed weekly", weekAgo, 2))
        listOf("Missed daily", "Missed weekly").zip(tags).forEach { (title, tag) ->
            run(ReminderWorkManager::class.java, tag)
            assertTrue(title, reminders(app).any { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == title })
            // Both missed events post their reminder and then move to one week after today, not
            // one week after their old date.
            assertEquals(tag, daysFromToday(7, today).timeInMillis, storedDate(tag).timeInMillis)
        }
    }

    @Test
    fun starterSchedulesTheTwelveHourNotificationOnce() {
        // The starter registers unique work named by NotificationWorkManager's class name. Running
        // it a second time keeps the same work id instead of replacing it.
        run(NotificationWorkStart::class.java)
        val first = wm.getWorkInfosForUniqueWork(NotificationWorkManager::class.java.name).get().single()
        run(NotificationWorkStart::class.java)
        assertEquals(first.id, wm.getWorkInfosForUniqueWork(NotificationWorkManager::class.java.name).get().single().id)
        run(NotificationWorkManager::class.java)
        // The general notification goes on a channel ending in "ANDROID", and tapping it opens
        // SplashActivity.
        val posted = reminders(app, "ANDROID").last()
        assertEquals(app.getString(R.string.notification_description), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(SplashActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun appStartEnqueuesTheStarterThroughItsOwnConfiguration() {
        // With the delegate removed, getInstance falls back to the app's own setup. Exactly one
        // starter work already exists, so the app enqueues it when it starts.
        WorkManagerImpl.setDelegate(null)
        val infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(NotificationWorkStart::class.java.name).get()
        assertEquals(1, infos.size)
    }
}
