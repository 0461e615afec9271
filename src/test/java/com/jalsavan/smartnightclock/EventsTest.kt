/*
 * Drives the event list screen and the add/edit screen under Robolectric against the app's own
 * database and an in-memory WorkManager. It checks ordering, labels, selection, deletion,
 * validation and reminder scheduling. Each test starts with setUp, which drops the cached database
 * instance and installs the synchronous WorkManager; tearDown removes that WorkManager again.
 * Events are seeded straight through the DAO with addEvent, and screens are built with openEvents
 * or openAdd. rows() advances the main-looper clock before reading the RecyclerView's children, so
 * assertions see the list after the loader has gone. Reminder checks read WorkManager's tags and
 * work specs to compare the scheduled delay with the saved time.
 */
package com.jalsavan.smartnightclock

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import adapters.EventAdapter
import com.jalsavan.smartnightclock.activities.AddEventActivity
import com.jalsavan.smartnightclock.activities.EventActivity
import com.jalsavan.smartnightclock.application.BaseApplication
import com.jalsavan.smartnightclock.datalayers.database.EventModel
import com.jalsavan.smartnightclock.datalayers.database.NightClockDatabase
import com.jalsavan.smartnightclock.notification.workmanager.ReminderWorkStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import utils.AppUtils
import utils.NetworkHelper
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val app: BaseApplication = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so each use asks getInstance again and gets the
     * instance this test opened after forgetDatabase.
     */
    private val dao get() = NightClockDatabase.getInstance(app).nightClockDao()
    /**
     * One hour in milliseconds (3,600,000), the unit every seeding offset below is built from.
     */
    private val hour = TimeUnit.HOURS.toMillis(1)

    @Before
    fun setUp() {
        // This runs before anything touches the database, so the DAO opens this test's database
        // rather than the one a previous test left in the static field.
        forgetDatabase()
        useTestWorkManager(app)
    }

    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due; with
     * the default 0 it only runs tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Writes a row inMillis from now, then writes its notification id in a second update, because
     * "event_id_<id>" needs the row id the insert produced. For example, row 4 gets "event_id_4".
     * The defaults seed a one-time event with no weekdays. It returns the row id.
     */
    private fun addEvent(title: String, inMillis: Long, repeat: Int = 0, days: String = "0000000"): Int {
        // The time is stored as the decimal text of epoch milliseconds, which the tests later
        // parse back with toLong.
        dao.insertEvent(EventModel(title = title, note = "", dateAndTime = (System.currentTimeMillis() + inMillis).toString(), repeat = repeat, repeatDays = days, delayTime = 0))
        val id = dao.lastEnteredEvent()
        dao.updateEvent(dao.getEventFromId(id).apply { notificationId = "event_id_$id" })
        return id
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible, so its views
     * can be read at once.
     */
    private fun openEvents(intent: Intent? = null) = Robolectric.buildActivity(EventActivity::class.java, intent).setup().get()

    /**
     * Returns only the children the RecyclerView has laid out, in screen order.
     */
    private fun rows(activity: EventActivity): List<View> {
        // 2.5 seconds of looper time lets the list finish loading; the loader still shows before
        // this runs.
        idle(2500)
        val list = activity.findViewById<RecyclerView>(R.id.rvEvents)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun openAdd(intent: Intent? = null) = Robolectric.buildActivity(AddEventActivity::class.java, intent).setup().get()

    /** Picks the date and the time of [millis] through the screen's two pickers. */
    private fun pick(add: AddEventActivity, millis: Long) {
        val at = Calendar.getInstance().apply { timeInMillis = millis }
        add.findViewById<View>(R.id.rlDate).performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The date picker's minimum must be within a minute of now, so days before today cannot be
        // chosen.
        assertTrue(Math.abs(date.datePicker.minDate - System.currentTimeMillis()) < 60_000)
        // Calendar.MONTH is zero-based, and updateDate takes the month the same way, so it passes
        // through unchanged.
        date.updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // Runs whatever the positive button posted before the time dialog is opened.
        idle()
        add.findViewById<View>(R.id.rlTime).performClick()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Only the hour and minute are set, so callers compare saved times by whole minutes.
        time.updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Nothing idles after the tap, so callers read the saved rows, toasts or errors straight away.
     */
    private fun save(add: AddEventActivity, title: String) {
        add.findViewById<EditText>(R.id.tfetActivityAddEvent).setText(title)
        add.findViewById<View>(R.id.tvSave).performClick()
    }

    /**
     * Holds a touch at (5, 5) past the system long-press timeout, plus a 200 ms margin of looper
     * time, then releases it at the same point. The long-press callback fires during the idle
     * between the two events.
     */
    private fun longPress(view: View) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idle(ViewConfiguration.getLongPressTimeout() + 200L)
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle()
    }

    @Test
    fun listShowsEventsSortedByTime() {
        // Seeded out of time order, so the shown order comes from sorting. Each offset has one
        // extra minute so the time left stays above a whole 2 hours, 1 day or 3 days while the
        // test runs.
        addEvent("Later", 3 * 24 * hour + 60_000)
        addEvent("Gym", 2 * hour + 60_000, 1, "1100010")
        addEvent("Tax", 24 * hour + 60_000, 3)
        val events = openEvents()
        // The loader is read before rows() advances the looper, so it must still be showing.
        assertTrue(events.findViewById<View>(R.id.rlLoader).visibility == View.VISIBLE)
        val rows = rows(events)
        assertEquals(listOf("Gym", "Tax", "Later"), rows.map { it.text(R.id.tvEventTitle) })
        assertEquals(listOf("2 Hours", "1 Day", "3 Days"), rows.map { it.text(R.id.tvTimeLeftValue) + " " + it.text(R.id.tvTimeLeftUnit) })
        assertEquals(listOf("S-M-F", "Monthly", "Once"), rows.map { it.text(R.id.tvRepeat) })
        assertFalse(events.findViewById<View>(R.id.rlLoader).visibility == View.VISIBLE)
        assertTrue(events.window.decorView.shown(R.id.tvAddEvent))
    }

    @Test
    fun repeatSummaryNamesTheDaysOrThePeriod() {
        val events = openEvents()
        fun summary(repeat: Int, days: String): String {
            val adapter = EventAdapter(events, listOf(EventModel(title = "e", dateAndTime = "0", repeat = repeat, repeatDays = days)), events)
            val holder = adapter.onCreateViewHolder(events.findViewById(R.id.rvEvents), 0)
            adapter.onBindViewHolder(holder, 0)
            return holder.itemView.text(R.id.tvRepeat)
        }
        // Index 0 is Sunday and index 6 is Saturday. For example, "0011100" marks Tuesday to
        // Thursday and reads "T-W-T", while all seven set read "Everyday".
        assertEquals(listOf("S-M-F", "T-W-T", "S-S", "Everyday", "Once"), listOf("1100010", "0011100", "1000001", "1111111", "0000000").map { summary(1, it) })
        // Repeat values 0, 2, 3 and 4 map to Once, Weekly, Monthly and Yearly. Value 1 is left out
        // because its label comes from the weekday string.
        assertEquals(listOf("Once", "Weekly", "Monthly", "Yearly"), (0..4).filter { it != 1 }.map { summary(it, "0000000") })
    }

    @Test
    fun emptyListOffersAddEvent() {
        // With no rows, the empty view replaces the header's add button. Its action starts
        // AddEventActivity for a result with request code 111.
        val events = openEvents()
        rows(events)
        assertTrue(events.window.decorView.shown(R.id.llEmptyView))
        assertFalse(events.window.decorView.shown(R.id.tvAddEvent))
        val action = events.findViewById<TextView>(R.id.tvEmptyAction)
        assertEquals(app.getString(R.string.add_event), action.text.toString())
        action.performClick()
        val started = shadowOf(events).nextStartedActivityForResult
        assertEquals(AddEventActivity::class.java.name, started.intent.component!!.className)
        assertEquals(111, started.requestCode)
    }

    @Test
    fun tapOpensTheEventForEditing() {
        val id = addEvent("Gym", hour)
        val events = openEvents()
        // The single seeded row is tapped, and the edit screen receives "editEvent" and "eventId",
        // the same extras editUpdatesTheEventAndMovesItsReminder passes in by hand.
        rows(events).single().performClick()
        val edit = shadowOf(events).nextStartedActivity
        assertEquals(AddEventActivity::class.java.name, edit.component!!.className)
        assertTrue(edit.getBooleanExtra("editEvent", false))
        assertEquals(id, edit.getIntExtra("eventId", -1))
    }

    @Test
    fun longPressStartsSelectionThatTapsAndSelectAllToggle() {
        listOf("A", "B", "C").forEachIndexed { i, t -> addEvent(t, (i + 1) * hour) }
        val events = openEvents()
        // Re-reads the rows after each action; rows() idles the looper first, so the rebinds are
        // done.
        fun selected() = rows(events).filter { it.shown(R.id.ivSelected) }.map { it.text(R.id.tvEventTitle) }
        // The first long press enters selection mode with that row selected, and from then on
        // plain taps toggle rows.
        longPress(rows(events)[0])
        assertEquals(listOf("A"), selected())
        assertTrue(events.window.decorView.shown(R.id.ivDelete) && events.window.decorView.shown(R.id.ivSelectAll))
        rows(events)[1].performClick()
        assertEquals(listOf("A", "B"), selected())
        rows(events)[1].performClick()
        assertEquals(listOf("A"), selected())
        events.findViewById<View>(R.id.ivSelectAll).performClick()
        assertEquals(listOf("A", "B", "C"), selected())
        // A second select-all tap clears every row and leaves selection mode, so the delete icon
        // hides.
        events.findViewById<View>(R.id.ivSelectAll).performClick()
        assertEquals(emptyList<String>(), selected())
        assertFalse(events.window.decorView.shown(R.id.ivDelete))
    }

    @Test
    fun deleteAsksThenRemovesTheSelectedEventsAndBackLeavesSelectionFirst() {
        listOf("A", "B", "C").forEachIndexed { i, t -> addEvent(t, (i + 1) * hour) }
        val events = openEvents()
        longPress(rows(events)[0])
        // Rows A and C are selected, so only B survives the confirmed delete, both in the DAO and
        // on screen.
        rows(events)[2].performClick()
        events.findViewById<View>(R.id.ivDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.delete_event), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("B"), dao.getAllEvents().map { it.title })
        assertEquals(listOf("B"), rows(events).map { it.text(R.id.tvEventTitle) })
        longPress(rows(events)[0])
        // The first back press only leaves the selection started above; the second one finishes
        // the activity.
        events.onBackPressed()
        assertFalse(events.isFinishing || events.window.decorView.shown(R.id.ivDelete))
        events.onBackPressed()
        assertTrue(events.isFinishing)
    }

    @Test
    fun openedFromAReminderClearsTheNotifications() {
        // Posts on the REMINDER channel with id 7. Opening EventActivity with the notification
        // extra set to true clears all notifications, not only that one.
        NetworkHelper.showNotification(app, "REMINDER", 7, "Clock", "Gym", Intent())
        openEvents(Intent(app, EventActivity::class.java).putExtra(AppUtils.getNotificationExtraKey(), true))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun newEventIsSavedListedAndRemindedAheadOfItsTime() {
        val events = openEvents()
        rows(events)
        events.findViewById<View>(R.id.tvEmptyAction).performClick()
        // The add screen is built from the intent the list started, so it receives the same extras
        // a real launch would.
        val add = openAdd(shadowOf(events).nextStartedActivityForResult.intent)
        // With the switch off, the saved event has repeat 0 and no weekdays.
        add.findViewById<SwitchCompat>(R.id.switchActivityAddEvent).isChecked = false
        val at = System.currentTimeMillis() + 2 * hour
        pick(add, at)
        // The 10-minute choice is stored as delayTime 2, and the reminder is scheduled that long
        // before the event.
        add.findViewById<View>(R.id.rl10Min).performClick()
        save(add, "Dentist")
        val saved = dao.getAllEvents().single()
        // notificationId is built from the event's own row id, the same scheme addEvent uses.
        assertEquals(listOf("Dentist", 0, "0000000", "event_id_${saved.eventId}", 2), listOf(saved.title, saved.repeat, saved.repeatDays, saved.notificationId, saved.delayTime))
        // Compared by whole minute, because the pickers set no seconds.
        assertEquals(at / 60_000, saved.dateAndTime!!.toLong() / 60_000)
        // The add screen returns 111, the same code the list used as its request code.
        assertEquals(111, shadowOf(add).resultCode)
        assertTrue(add.isFinishing)
        assertEquals(listOf("Dentist"), rows(events).map { it.text(R.id.tvEventTitle) })
        val work = WorkManager.getInstance(app).getWorkInfosByTag(saved.notificationId!!).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        val delay = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.initialDelay
        // The work's initial delay must end 10 minutes before the event, within 5 seconds. For an
        // event two hours ahead, that delay is about 1 h 50 min, or 6,600,000 ms.
        assertTrue(Math.abs(saved.dateAndTime!!.toLong() - 10 * 60_000 - (System.currentTimeMillis() + delay)) < 5_000)
    }

    @Test
    fun repeatingEventsKeepTheirDaysOrPeriod() {
        val add = openAdd()
        pick(add, System.currentTimeMillis() + hour)
        // The saved days come out as "0111110", so these taps clear index 0 (Sunday) and index 6
        // (Saturday) from a row that had all seven set.
        add.findViewById<View>(R.id.rlSunday).performClick()
        add.findViewById<View>(R.id.rlSaturday).performClick()
        // The 20-minute choice is stored as delayTime 4.
        add.findViewById<View>(R.id.rl20Min).performClick()
        save(add, "Work")
        val weekly = openAdd()
        pick(weekly, System.currentTimeMillis() + hour)
        // Weekly mode hides the weekday card and saves repeat 2 with no days. No reminder offset
        // was picked, so delayTime stays 0.
        weekly.findViewById<View>(R.id.rlWeekly).performClick()
        assertFalse(weekly.findViewById<View>(R.id.cvActivityAddEventWeekDays).visibility == View.VISIBLE)
        save(weekly, "Swim")
        assertEquals(listOf(listOf(1, "0111110", 4), listOf(2, "0000000", 0)), dao.getAllEvents().map { listOf(it.repeat, it.repeatDays, it.delayTime) })
    }

    @Test
    fun saveRefusesBlankDuplicateAndPastEvents() {
        addEvent("Sleep", hour)
        val add = openAdd()
        // A title of spaces counts as blank and sets an error on the field.
        save(add, "  ")
        assertEquals("Please enter proper event title", add.findViewById<EditText>(R.id.tfetActivityAddEvent).error.toString())
        // "SLEEP" clashes with the seeded "Sleep", so duplicates are matched regardless of case.
        save(add, "SLEEP")
        assertEquals(app.getString(R.string.event_same_msg), ShadowToast.getTextOfLatestToast())
        // No date or time was picked, and the 5 ms sleep moves the clock past what the screen
        // holds, so "Nap" is refused as being in the past.
        Thread.sleep(5)
        save(add, "Nap")
        assertEquals(app.getString(R.string.selected_date_cannot_be_less_error_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Sleep"), dao.getAllEvents().map { it.title })
        // None of the three refusals closes the screen or writes a row.
        assertFalse(add.isFinishing)
    }

    @Test
    fun editUpdatesTheEventAndMovesItsReminder() {
        val id = addEvent("Gym", 24 * hour)
        val tag = "event_id_$id"
        // A stand-alone reminder under the event's tag, so the test can see whether the edit
        // cancels it.
        val old = OneTimeWorkRequest.Builder(ReminderWorkStart::class.java).addTag(tag).setInitialDelay(24, TimeUnit.HOURS).build()
        WorkManager.getInstance(app).enqueue(old)
        val add = openAdd(Intent(app, AddEventActivity::class.java).putExtra("editEvent", true).putExtra("eventId", id))
        assertEquals("Gym", add.findViewById<EditText>(R.id.tfetActivityAddEvent).text.toString())
        val at = System.currentTimeMillis() + 3 * hour
        pick(add, at)
        save(add, "Gym late")
        val edited = dao.getEventFromId(id)
        assertEquals(listOf("Gym late", tag), listOf(edited.title, edited.notificationId))
        assertEquals(at / 60_000, edited.dateAndTime!!.toLong() / 60_000)
        // Maps each work id under the tag to its state, to separate the old request from the one
        // the edit enqueues.
        val works = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().associate { it.id to it.state }
        assertEquals(WorkInfo.State.CANCELLED, works[old.id])
        // Exactly one new request is enqueued under the same tag, and the notification id stays
        // unchanged.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), works.filterKeys { it != old.id }.values.toList())
    }
}
