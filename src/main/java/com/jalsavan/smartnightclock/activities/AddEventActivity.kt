/*
 * Lets the user create a new reminder event or edit a stored one, save it to the night-clock
 * database and schedule its notification through WorkManager. `onCreate` opens the database, then
 * `init` reads the edit flag and id from the intent, fills the form from the stored row, and only
 * then registers listeners. The click handlers and the two pickers write into shared fields: the
 * date and time parts, `repeatType`, the seven weekday flags and `delayTime`. `saveEvent` later
 * combines these fields into one timestamp and one row. On save it checks the title and the time,
 * writes the row, cancels any earlier work tagged with the event's notification id and enqueues
 * one delayed reminder.
 */
package com.jalsavan.smartnightclock.activities

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
import android.widget.RelativeLayout
import android.widget.TimePicker
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.database.EventModel
import com.jalsavan.smartnightclock.datalayers.database.NightClockDatabase
import com.jalsavan.smartnightclock.notification.workmanager.ReminderWorkStart
import ads.AdManager
import listeners.ActivityCallbacks
import utils.AdHelper
import utils.NetworkHelper
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_add_event.*

class AddEventActivity : BaseActivity(), View.OnClickListener, ActivityCallbacks {
    // Created in `loadEvent`. It holds the stored event time when editing, or the current time for
    // a new event. `saveEvent` writes the picked date and time back into it to get the final
    // timestamp.
    private var calendar: Calendar? = null
    private var dateText: String? = null
    private var timeText: String? = null
    private var year = 0
    private var month = 0
    private var day = 0
    private var hour = 0
    private var minute = 0
    private var timeInMillis: Long = 0
    // Repeat code saved in the row: 0 turns repeat off, 1 selects `rlDaily`, 2 `rlWeekly`, 3
    // `rlMonthly` and 4 `rlYearly`. It starts at 1, so a new event repeats daily unless changed.
    private var repeatType = 1
    // Each weekday flag is 0 or 1. The seven flags are only written out as digits when
    // `repeatType` is 1.
    private var sundaySelected = 1
    private var mondaySelected = 1
    private var tuesdaySelected = 1
    private var wednesdaySelected = 1
    private var thursdaySelected = 1
    private var fridaySelected = 1
    private var saturdaySelected = 1
    // Delay code 0 to 4. In `saveEvent` it becomes an offset of 0, 5, 10, 15 or 20 minutes
    // subtracted from the reminder delay.
    private var delayTime = 0
    private var isEditEvent = false
    private var eventId = 0
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    private lateinit var ncDatabase: NightClockDatabase
    // Filled only when an existing event is loaded. For a new event `saveEvent` builds the tag as
    // "event_id_<id>" instead.
    private var notificationId: String? = null
    // Kept as a field so a visible message can be cancelled on save, back press or destroy.
    private var toast: Toast? = null

    // Sets `calendar` and the form. In edit mode it first copies the stored row into the fields
    // and views. In both modes it then derives the picker fields and the two labels from
    // `calendar`. It runs before `setClickListeners`, so changing the switch here does not fire
    // its listener.
    @SuppressLint("SimpleDateFormat")
    private fun loadEvent() {
        calendar = Calendar.getInstance()
        if (isEditEvent) {
            val eventModel = ncDatabase.nightClockDao().getEventFromId(eventId)
            // `dateAndTime` is stored as a string of epoch milliseconds and is parsed back with
            // `toLong`.
            calendar!!.timeInMillis = eventModel.dateAndTime!!.toLong()
            notificationId = eventModel.notificationId
            tfetActivityAddEvent.setText(eventModel.title)
            tfetActivityAddEventNoteEditext.setText(eventModel.note)
            repeatType = eventModel.repeat!!
            delayTime = eventModel.delayTime!!
            // Only highlights the matching delay option; `delayTime` itself was already set from
            // the row above.
            when (delayTime) {
                0 -> selectDelayOption(rlNoDelay)
                1 -> selectDelayOption(rl5Min)
                2 -> selectDelayOption(rl10Min)
                3 -> selectDelayOption(rl15Min)
                4 -> selectDelayOption(rl20Min)
            }
            when (repeatType) {
                0 -> {
                    // Turning the switch off and hiding both containers matches what the switch
                    // listener does for code 0. The listener is not registered yet, so it is done
                    // by hand here.
                    switchActivityAddEvent.isChecked = false
                    rlActivityAddEventDaysContainer.visibility = View.GONE
                    cvActivityAddEventWeekDays.visibility = View.GONE
                }
                1 -> selectRepeatOption(rlDaily)
                2 -> selectRepeatOption(rlWeekly)
                3 -> selectRepeatOption(rlMonthly)
                4 -> selectRepeatOption(rlYearly)
            }
            // For any repeat other than daily, all weekday flags are cleared to 0. `saveEvent`
            // stores "0000000" for those repeats anyway.
            if (eventModel.repeat != 1) {
                setAllDays(false)
            } else {
                // Reads the stored digit string with Sunday first. Index 0 is Sunday and index 6
                // is Saturday, and each digit sets both a flag and that day's background.
                val array = eventModel.repeatDays!!.toCharArray()
                sundaySelected = Character.getNumericValue(array[0])
                if (sundaySelected == 0) {
                    rlSunday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                } else {
                    rlSunday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                }
                mondaySelected = Character.getNumericValue(array[1])
                if (mondaySelected == 0) {
                    rlMonday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                } else {
                    rlMonday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                }
                tuesdaySelected = Character.getNumericValue(array[2])
                if (tuesdaySelected == 0) {
                    rlTuesday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                } else {
                    rlTuesday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                }
                wednesdaySelected = Character.getNumericValue(array[3])
                if (wednesdaySelected == 0) {
                    rlWednesday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                } else {
                    rlWednesday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                }
                thursdaySelected = Character.getNumericValue(array[4])
                if (thursdaySelected == 0) {
                    rlThursday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                } else {
                    rlThursday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                }
                fridaySelected = Character.getNumericValue(array[5])
                if (fridaySelected == 0) {
                    rlFriday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                } else {
                    rlFriday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                }
                saturdaySelected = Character.getNumericValue(array[6])
                if (saturdaySelected == 0) {
                    rlSaturday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                } else {
                    rlSaturday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                }
            }
        }
        // Copies the calendar into the fields the pickers start from and `saveEvent` reads. For a
        // new event these hold the current moment, so both pickers open at now.
        year = calendar!!.get(Calendar.YEAR)
        month = calendar!!.get(Calendar.MONTH)
        day = calendar!!.get(Calendar.DAY_OF_MONTH)
        hour = calendar!!.get(Calendar.HOUR_OF_DAY)
        minute = calendar!!.get(Calendar.MINUTE)
        timeInMillis = calendar!!.timeInMillis
        // The pattern comes from the `date_format` string resource. This constructor uses the
        // default locale.
        var sdf: Format = SimpleDateFormat(getString(R.string.date_format))
        dateText = sdf.format(calendar!!.timeInMillis)
        tvActivityAddEventDate.text = dateText
        sdf = SimpleDateFormat(
            getString(R.string.hour_format),
            Locale.getDefault()
        )
        timeText = sdf.format(Date(calendar!!.timeInMillis))
        tvActivityAddEventTime.text = timeText
    }

    // Order matters: `readIntentExtras` must set `isEditEvent` and `eventId` before `loadEvent`
    // reads them. Listeners are attached last, so the form setup does not trigger them.
    private fun init() {
        setUpToolbar()
        initAds()
        readIntentExtras()
        loadEvent()
        setClickListeners()
    }

    // Sets all seven day flags and backgrounds together: `true` gives every day 1 and the selected
    // look, and `false` gives every day 0.
    private fun setAllDays(status: Boolean) {
        if (status) {
            rlMonday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
            rlTuesday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
            rlWednesday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
            rlThursday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
            rlFriday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
            rlSaturday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
            rlSunday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
            mondaySelected = 1
            tuesdaySelected = 1
            wednesdaySelected = 1
            thursdaySelected = 1
            fridaySelected = 1
            saturdaySelected = 1
            sundaySelected = 1
        } else {
            rlMonday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
            rlTuesday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
            rlWednesday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
            rlThursday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
            rlFriday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
            rlSaturday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
            rlSunday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
            mondaySelected = 0
            tuesdaySelected = 0
            wednesdaySelected = 0
            thursdaySelected = 0
            fridaySelected = 0
            saturdaySelected = 0
            sundaySelected = 0
        }
    }

    private fun setClickListeners() {
        ivEnd.setOnClickListener(this)
        tvSave.setOnClickListener(this)
        rlDate.setOnClickListener(this)
        rlTime.setOnClickListener(this)
        rlDaily.setOnClickListener(this)
        rlWeekly.setOnClickListener(this)
        rlMonthly.setOnClickListener(this)
        rlYearly.setOnClickListener(this)
        rlMonday.setOnClickListener(this)
        rlTuesday.setOnClickListener(this)
        rlWednesday.setOnClickListener(this)
        rlThursday.setOnClickListener(this)
        rlFriday.setOnClickListener(this)
        rlSaturday.setOnClickListener(this)
        rlSunday.setOnClickListener(this)
        rlNoDelay.setOnClickListener(this)
        rl5Min.setOnClickListener(this)
        rl10Min.setOnClickListener(this)
        rl15Min.setOnClickListener(this)
        rl20Min.setOnClickListener(this)
        // Switching on resets the event to daily repeat with all seven days selected. Switching
        // off sets `repeatType` to 0 and hides the day and repeat views, but it leaves the day
        // flags as they are.
        switchActivityAddEvent.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                repeatType = 1
                selectRepeatOption(rlDaily)
                rlActivityAddEventDaysContainer.visibility = View.VISIBLE
                cvActivityAddEventWeekDays.visibility = View.VISIBLE
                setAllDays(true)
            } else {
                repeatType = 0
                rlActivityAddEventDaysContainer.visibility = View.GONE
                cvActivityAddEventWeekDays.visibility = View.GONE
            }
        }
    }

    // Checks and saves the event, then schedules its reminder. If any check fails, it shows a
    // message and returns before anything is written, so the screen stays open.
    private fun saveEvent() {
        // one digit per weekday, Sunday first
        // For example, with only Sunday and Friday selected this gives "1000010". Non-daily
        // repeats store all zeros.
        val repeatDays = if (repeatType == 1) {
            "" + sundaySelected + mondaySelected +
                    tuesdaySelected + wednesdaySelected + thursdaySelected + fridaySelected + saturdaySelected
        } else {
            "0000000"
        }
        // A blank or whitespace-only title skips everything and only shows the field error at the
        // end.
        val title = tfetActivityAddEvent.text.toString().trim()
        if (title.isNotEmpty()) {
            if (!isEditEvent) {
                val allEvents =
                    ncDatabase.nightClockDao().getAllEvents()
                // The duplicate-title check runs only for new events, so an edited event can keep
                // its own title. Any stored title that matches without regard to case blocks the
                // insert.
                if (allEvents.filter { eventModel ->
                        isSameTitle(
                            eventModel, title
                        )
                    }.isNotEmpty()
                ) {
                    toast = Toast.makeText(
                        this@AddEventActivity,
                        getString(R.string.event_same_msg),
                        Toast.LENGTH_LONG
                    )
                    toast!!.setGravity(
                        Gravity.CENTER,
                        0,
                        0
                    )
                    toast!!.show()
                    return
                }
            }
            // This sets only year, month, day, hour and minute. Seconds and milliseconds stay as
            // they were when `calendar` was created in `loadEvent`.
            calendar?.set(year, month, day, hour, minute)
            timeInMillis = calendar!!.timeInMillis
            // A time already in the past is rejected. For example, picking today with an hour that
            // has already gone by shows the error and saves nothing.
            if (timeInMillis < System.currentTimeMillis()) {
                toast = Toast.makeText(
                    this@AddEventActivity,
                    getString(R.string.selected_date_cannot_be_less_error_msg),
                    Toast.LENGTH_LONG
                )
                toast!!.setGravity(
                    Gravity.CENTER,
                    0,
                    0
                )
                toast!!.show()
                return
            }
            val note = if (tfetActivityAddEventNoteEditext.text.toString().trim().isNotEmpty()) {
                tfetActivityAddEventNoteEditext.text.toString().trim()
            } else {
                ""
            }
            if (isEditEvent) {
                // Editing keeps the existing notification id and only updates the row. The reminder
                // is rescheduled below, after either branch.
                ncDatabase.nightClockDao()
                    .updateEvent(
                        EventModel(
                            eventId, title, note, timeInMillis.toString(), repeatType,
                            repeatDays, notificationId, delayTime
                        )
                    )
            } else {
                // A new row is inserted without an id or notification id. The id it received is
                // then read back and written again together with the tag "event_id_<id>".
                ncDatabase.nightClockDao().insertEvent(
                    EventModel(
                        title = title, note = note,
                        dateAndTime = timeInMillis.toString(), repeat = repeatType,
                        repeatDays = repeatDays, delayTime = delayTime
                    )
                )
                eventId = ncDatabase.nightClockDao().lastEnteredEvent()
                ncDatabase.nightClockDao()
                    .updateEvent(
                        EventModel(
                            eventId, title, note,
                            timeInMillis.toString(), repeatType, repeatDays,
                            "event_id_$eventId", delayTime
                        )
                    )
            }
                // Reads the row again so both branches have a `notificationId` to tag the work
                // with.
                val eventModel =
                    ncDatabase.nightClockDao().getEventFromId(eventId)
                // Milliseconds from now until the event. Because of the past-time check above,
                // this was positive when the check ran.
                val notificationTime = eventModel.dateAndTime!!.toLong() - System.currentTimeMillis()
                if (isEditEvent) {
                    // When editing, earlier reminders under the same tag are cancelled first, so
                    // the event does not keep an old pending reminder next to the new one.
                    WorkManager.getInstance(this)
                        .cancelAllWorkByTag(eventModel.notificationId!!)
                }
                // Example: an event 30 minutes ahead with `delayTime` 2 gives a notification time
                // of 1,800,000 ms and an offset of 600,000 ms, so the work starts after 1,200,000
                // ms (20 minutes).
                var reminderOffset = 0L
                when (delayTime) {
                    1 -> {
                        reminderOffset = 5 * 60 * 1000L  // 5 minutes
                    }
                    2 -> {
                        reminderOffset = 10 * 60 * 1000L // 10 minutes
                    }
                    3 -> {
                        reminderOffset = 15 * 60 * 1000L // 15 minutes
                    }
                    4 -> {
                        reminderOffset = 20 * 60 * 1000L // 20 minutes
                    }
                }
                val notificationTimeMillis: Long = notificationTime - reminderOffset
                // One-time work tagged with the notification id. That tag is what a later edit
                // cancels by.
                val workRequest = OneTimeWorkRequest.Builder(ReminderWorkStart::class.java)
                    .addTag(eventModel.notificationId!!).setInitialDelay(
                        notificationTimeMillis,
                        TimeUnit.MILLISECONDS
                    )
                    .build()
                WorkManager.getInstance(this).enqueue(workRequest)
            AdManager.notifyRefresh()
            // Result code 111 tells the calling screen that an event was saved.
            setResult(111)
            if (toast != null) {
                toast!!.cancel()
            }
            AdHelper.showInterstitialAd(this)
            finish()
        } else {
            // Set on the title field itself.
            tfetActivityAddEvent.error = "Please enter proper event title"
        }
    }

    // Only `year`, `month` and `day` change here. The local `Calendar` inside the callback is used
    // just to format the label, and the `calendar` field stays untouched until `saveEvent`.
    @SuppressLint("SimpleDateFormat")
    private fun showDatePicker() {
        datePickerDialog =
            DatePickerDialog(this@AddEventActivity, { view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
                year = selectedYear
                month = selectedMonth
                day = selectedDay
                val calendar = Calendar.getInstance()
                calendar.set(year, month, day)
                val sdf = SimpleDateFormat(
                    getString(R.string.date_format)
                )
                dateText = sdf.format(calendar.timeInMillis)
                tvActivityAddEventDate.text = dateText
            }, year, month, day)
        // Days before today cannot be picked. The time of day is still only checked in
        // `saveEvent`.
        datePickerDialog!!.datePicker.minDate = Date().time
        datePickerDialog!!.show()
    }

    // Opens a 12-hour picker, since the last argument is false. It stores `hour` and `minute` and
    // builds the label by hand rather than with the hour format resource.
    private fun showTimePicker() {
        timePickerDialog =
            TimePickerDialog(this@AddEventActivity, { view: TimePicker?, selectedHour: Int, selectedMinute: Int ->
                hour = selectedHour
                minute = selectedMinute
                val c = Calendar.getInstance()
                c[Calendar.HOUR_OF_DAY] = hour
                c[Calendar.MINUTE] = minute
                val ampm = if (c[Calendar.AM_PM] == Calendar.AM) {
                    "AM"
                } else if (c[Calendar.AM_PM] == Calendar.PM) {
                    "PM"
                } else {
                    ""
                }
                // `Calendar.HOUR` runs from 0 to 11. For example, a pick of 14:05 gives "2", which
                // is padded to "02", giving "02:05 PM"; a pick of 00:30 gives "0", which becomes
                // "12", giving "12:30 AM".
                var h = "" + c[Calendar.HOUR]
                if (h == "0") h = "12"
                if (h.toInt() <= 9) h = "0$h"
                if (c[Calendar.MINUTE] <= 9) {
                    timeText = "$h:0" + c[Calendar.MINUTE] + " " + ampm
                    tvActivityAddEventTime.text = timeText
                } else {
                    timeText = "$h:" + c[Calendar.MINUTE] + " " + ampm
                    tvActivityAddEventTime.text = timeText
                }
            }, hour, minute, false)
        timePickerDialog!!.show()
    }

    // The save label's text is painted with a vertical gradient from light pink to light blue
    // across one line height. The gradient repeats past that height.
    private fun setUpToolbar() {
        tvToolbarTitle.text = getString(R.string.add_event)
        ivEnd.setImageResource(R.drawable.ic_back)
        ivEnd.visibility = View.VISIBLE
        tvSave.visibility = View.VISIBLE
        val toolbarSaveTextShader: Shader = LinearGradient(
            0f, 0f, 0f,
            tvSave.lineHeight.toFloat(),
            ContextCompat.getColor(this@AddEventActivity, R.color.light_pink),
            ContextCompat.getColor(this@AddEventActivity, R.color.light_blue),
            Shader.TileMode.REPEAT
        )
        tvSave.paint.shader = toolbarSaveTextShader
    }

    // With no extras, the defaults stay: a new event, id 0. If the bundle exists but lacks a key,
    // `getBoolean` returns false and `getInt` returns 0.
    private fun readIntentExtras() {
        val bundle = intent.extras
        if (bundle != null) {
            isEditEvent = bundle.getBoolean("editEvent")
            eventId = bundle.getInt("eventId")
        }
    }

    // The comparison ignores case: for example, a stored "Gym" matches a new title "gym". The
    // stored title is compared as stored, while the new title was trimmed before the call.
    private fun isSameTitle(eventModel: EventModel, title: String): Boolean {
        return eventModel.title!!.lowercase(Locale.ENGLISH).equals(title, ignoreCase = true)
    }

    // Also called again from `onComplete`.
    private fun initAds() {
        AdHelper.showNativeAd(this, rlAds)
        AdHelper.createRewardedAd(this)
    }

    // Resets all five delay options to the unselected look, then highlights the one passed in. It
    // changes only the views, not `delayTime`.
    private fun selectDelayOption(relativeLayout: RelativeLayout) {
        rlNoDelay.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        rl5Min.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        rl10Min.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        rl15Min.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        rl20Min.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        relativeLayout.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
    }

    // Resets the four repeat options and hides the weekday card. The card is shown again only when
    // the daily option is the one chosen.
    private fun selectRepeatOption(relativeLayout: RelativeLayout) {
        rlDaily.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        rlWeekly.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        rlMonthly.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        rlYearly.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        cvActivityAddEventWeekDays.visibility = View.GONE
        relativeLayout.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
        if (relativeLayout == rlDaily) {
            cvActivityAddEventWeekDays.visibility = View.VISIBLE
        }
    }

    // When every weekday flag is 0, it turns the switch off. That fires the switch listener, which
    // sets `repeatType` to 0 and hides the repeat views. It returns true only in that case.
    private fun syncRepeatSwitch(): Boolean {
        if (sundaySelected == 0 && mondaySelected == 0 && tuesdaySelected == 0 && wednesdaySelected == 0 && thursdaySelected == 0 && fridaySelected == 0 && saturdaySelected == 0) {
            switchActivityAddEvent.isChecked = false
            return true
        }
        return false
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_add_event
    }

    // The activity acts as its own `ActivityCallbacks`.
    override fun getPresenter(): ActivityCallbacks {
        return this@AddEventActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The database must be ready before `init`, because `loadEvent` queries it in edit mode.
        ncDatabase = NightClockDatabase.getInstance(this@AddEventActivity)
        init()
    }

    // Each branch only updates fields and backgrounds. Nothing is stored until `tvSave` calls
    // `saveEvent`.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEnd -> onBackPressed()
            R.id.tvSave -> saveEvent()
            R.id.rlDate -> {
                NetworkHelper.isOnline(this@AddEventActivity)
                showDatePicker()
            }
            R.id.rlTime -> {
                NetworkHelper.isOnline(this@AddEventActivity)
                showTimePicker()
            }
            // Changes only `repeatType` and the highlight. The weekday flags keep their current
            // values.
            R.id.rlDaily -> {
                repeatType = 1
                val dailyRepeatOption =
                    findViewById<RelativeLayout>(R.id.rlDaily)
                selectRepeatOption(dailyRepeatOption)
            }
            R.id.rlWeekly -> {
                repeatType = 2
                val weeklyRepeatOption =
                    findViewById<RelativeLayout>(R.id.rlWeekly)
                selectRepeatOption(weeklyRepeatOption)
            }
            R.id.rlMonthly -> {
                repeatType = 3
                val monthlyRepeatOption =
                    findViewById<RelativeLayout>(R.id.rlMonthly)
                selectRepeatOption(monthlyRepeatOption)
            }
            R.id.rlYearly -> {
                repeatType = 4
                val yearlyRepeatOption =
                    findViewById<RelativeLayout>(R.id.rlYearly)
                selectRepeatOption(yearlyRepeatOption)
            }
            // Toggles one weekday between 0 and 1 and swaps its background. The six other day
            // branches work the same way. Clearing the last selected day turns repeat off through
            // `syncRepeatSwitch`.
            R.id.rlMonday -> {
                mondaySelected = if (mondaySelected == 0) {
                    rlMonday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                    1
                } else {
                    rlMonday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                    0
                }
                if (syncRepeatSwitch()) return
            }
            R.id.rlTuesday -> {
                tuesdaySelected = if (tuesdaySelected == 0) {
                    rlTuesday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                    1
                } else {
                    rlTuesday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                    0
                }
                if (syncRepeatSwitch()) return
            }
            R.id.rlWednesday -> {
                wednesdaySelected = if (wednesdaySelected == 0) {
                    rlWednesday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                    1
                } else {
                    rlWednesday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                    0
                }
                if (syncRepeatSwitch()) return
            }
            R.id.rlThursday -> {
                thursdaySelected = if (thursdaySelected == 0) {
                    rlThursday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                    1
                } else {
                    rlThursday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                    0
                }
                if (syncRepeatSwitch()) return
            }
            R.id.rlFriday -> {
                fridaySelected = if (fridaySelected == 0) {
                    rlFriday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                    1
                } else {
                    rlFriday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                    0
                }
                if (syncRepeatSwitch()) return
            }
            R.id.rlSaturday -> {
                saturdaySelected = if (saturdaySelected == 0) {
                    rlSaturday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                    1
                } else {
                    rlSaturday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                    0
                }
                if (syncRepeatSwitch()) return
            }
            R.id.rlSunday -> {
                sundaySelected = if (sundaySelected == 0) {
                    rlSunday.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
                    1
                } else {
                    rlSunday.setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
                    0
                }
                if (syncRepeatSwitch()) return
            }
            // The five delay branches set codes 0 to 4, in the order none, 5, 10, 15 and 20
            // minutes.
            R.id.rlNoDelay -> {
                delayTime = 0
                val noDelayOption =
                    findViewById<RelativeLayout>(R.id.rlNoDelay)
                selectDelayOption(noDelayOption)
            }
            R.id.rl5Min -> {
                delayTime = 1
                val delay5MinOption =
                    findViewById<RelativeLayout>(R.id.rl5Min)
                selectDelayOption(delay5MinOption)
            }
            R.id.rl10Min -> {
                delayTime = 2
                val delay10MinOption =
                    findViewById<RelativeLayout>(R.id.rl10Min)
                selectDelayOption(delay10MinOption)
            }
            R.id.rl15Min -> {
                delayTime = 3
                val delay15MinOption =
                    findViewById<RelativeLayout>(R.id.rl15Min)
                selectDelayOption(delay15MinOption)
            }
            R.id.rl20Min -> {
                delayTime = 4
                val delay20MinOption =
                    findViewById<RelativeLayout>(R.id.rl20Min)
                selectDelayOption(delay20MinOption)
            }
        }
    }

    // Called through `ActivityCallbacks`; it reloads the native and rewarded ads.
    override fun onComplete() {
        initAds()
    }

    // Cancels any visible message before the normal back handling closes the screen.
    override fun onBackPressed() {
        if (toast != null) {
            toast!!.cancel()
        }
        super.onBackPressed()
    }

    // Cancels a message still on screen when the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        if (toast != null) {
            toast!!.cancel()
        }
    }
}
