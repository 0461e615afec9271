package kotlinx.android.synthetic.main.activity_add_event

import android.app.Activity
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputEditText
import com.jalsavan.smartnightclock.R

/**
 * The views of layout activity_add_event, by id.
 */
val Activity.cvActivityAddEventWeekDays: CardView
    get() = findViewById(R.id.cvActivityAddEventWeekDays)
val Activity.ivEnd: AppCompatImageView
    get() = findViewById(R.id.ivEnd)
val Activity.rl10Min: RelativeLayout
    get() = findViewById(R.id.rl10Min)
val Activity.rl15Min: RelativeLayout
    get() = findViewById(R.id.rl15Min)
val Activity.rl20Min: RelativeLayout
    get() = findViewById(R.id.rl20Min)
val Activity.rl5Min: RelativeLayout
    get() = findViewById(R.id.rl5Min)
val Activity.rlActivityAddEventDaysContainer: RelativeLayout
    get() = findViewById(R.id.rlActivityAddEventDaysContainer)
val Activity.rlAds: RelativeLayout
    get() = findViewById(R.id.rlAds)
val Activity.rlDaily: RelativeLayout
    get() = findViewById(R.id.rlDaily)
val Activity.rlDate: RelativeLayout
    get() = findViewById(R.id.rlDate)
val Activity.rlFriday: RelativeLayout
    get() = findViewById(R.id.rlFriday)
val Activity.rlMonday: RelativeLayout
    get() = findViewById(R.id.rlMonday)
val Activity.rlMonthly: RelativeLayout
    get() = findViewById(R.id.rlMonthly)
val Activity.rlNoDelay: RelativeLayout
    get() = findViewById(R.id.rlNoDelay)
val Activity.rlSaturday: RelativeLayout
    get() = findViewById(R.id.rlSaturday)
val Activity.rlSunday: RelativeLayout
    get() = findViewById(R.id.rlSunday)
val Activity.rlThursday: RelativeLayout
    get() = findViewById(R.id.rlThursday)
val Activity.rlTime: RelativeLayout
    get() = findViewById(R.id.rlTime)
val Activity.rlTuesday: RelativeLayout
    get() = findViewById(R.id.rlTuesday)
val Activity.rlWednesday: RelativeLayout
    get() = findViewById(R.id.rlWednesday)
val Activity.rlWeekly: RelativeLayout
    get() = findViewById(R.id.rlWeekly)
val Activity.rlYearly: RelativeLayout
    get() = findViewById(R.id.rlYearly)
val Activity.switchActivityAddEvent: SwitchCompat
    get() = findViewById(R.id.switchActivityAddEvent)
val Activity.tfetActivityAddEvent: TextInputEditText
    get() = findViewById(R.id.tfetActivityAddEvent)
val Activity.tfetActivityAddEventNoteEditext: TextInputEditText
    get() = findViewById(R.id.tfetActivityAddEventNoteEditext)
val Activity.tvActivityAddEventDate: AppCompatTextView
    get() = findViewById(R.id.tvActivityAddEventDate)
val Activity.tvActivityAddEventTime: AppCompatTextView
    get() = findViewById(R.id.tvActivityAddEventTime)
val Activity.tvSave: AppCompatTextView
    get() = findViewById(R.id.tvSave)
val Activity.tvToolbarTitle: AppCompatTextView
    get() = findViewById(R.id.tvToolbarTitle)
