/*
 * Shows each EventModel as a row with its countdown, day of month, month, title, time and repeat
 * label, all derived from the epoch-millisecond value stored in dateAndTime. onBindViewHolder
 * turns that value into text through formatTimeUntil and SimpleDateFormat in the default locale,
 * and maps the repeat code to a label. Taps and long presses pass the row's model to the
 * EventListener. The countdown is computed against the clock at bind time, so it changes only when
 * a row is bound again.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.database.EventModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import listeners.EventListener

class EventAdapter(private val context: Context, private var lstEvents: List<EventModel>, private val eventListener: EventListener) : RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    class EventViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val eventModel = lstEvents[position]
        /**
         * dateAndTime and isSelected are force-unwrapped, so every bound event must have both set.
         */
        val time = eventModel.dateAndTime!!.toLong()
        /**
         * formatTimeUntil returns a value and a unit joined by a hyphen, so "3-Days" splits into
         * "3" and "Days"; a past event gives " - ", which trims to two empty strings.
         */
        val counterTime = formatTimeUntil(time).split("-")
        val timeLeftValue = counterTime[0].trim()
        val timeLeftUnit = counterTime[1].trim()
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeLeftValue).text = timeLeftValue
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvTimeLeftUnit).text = timeLeftUnit

        /**
         * Both branches set visibility, so a recycled row never keeps the previous event's
         * selection mark.
         */
        if (eventModel.isSelected!!){
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSelected).visibility = View.VISIBLE
        }else{
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSelected).visibility = View.GONE
        }

        /**
         * Day and month are formatted in the device's default time zone and locale, for example
         * "05" and "Mar" in an English locale.
         */
        val dayOfMonth = SimpleDateFormat("dd", Locale.getDefault()).format(Date(time))
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDay).text = dayOfMonth

        val monthName = SimpleDateFormat("MMM", Locale.getDefault()).format(Date(time))
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvMonth).text = monthName

        holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTitle).text = eventModel.title

        /**
         * Codes 0, 2, 3 and 4 show a fixed label beside the 12-hour time; code 1 builds its label
         * from the repeatDays flags.
         */
        when (eventModel.repeat) {
            0 -> {
                val timeText = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(time))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTime).text = timeText
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvRepeat).text = context.getString(R.string.once)
            }
            1 -> {
                var repeatList = ""
                // repeatDays is read as seven characters, where a "1" at positions 0 to 6 adds S,
                // M, T, W, T, F, S in turn; a null string fails every check and so yields "once".
                val repeatDays = eventModel.repeatDays?.toCharArray()
                // all stays true only if every one of the seven flags is "1".
                var all = true

                if (repeatDays?.get(0)?.toString() == "1") {
                    repeatList += if (repeatList.isEmpty()) "S" else ""
                } else {
                    all = false
                }

                if (repeatDays?.get(1)?.toString() == "1") {
                    repeatList += if (repeatList.isEmpty()) "M" else "-M"
                } else {
                    all = false
                }

                if (repeatDays?.get(2)?.toString() == "1") {
                    repeatList += if (repeatList.isEmpty()) "T" else "-T"
                } else {
                    all = false
                }

                if (repeatDays?.get(3)?.toString() == "1") {
                    repeatList += if (repeatList.isEmpty()) "W" else "-W"
                } else {
                    all = false
                }

                if (repeatDays?.get(4)?.toString() == "1") {
                    repeatList += if (repeatList.isEmpty()) "T" else "-T"
                } else {
                    all = false
                }

                if (repeatDays?.get(5)?.toString() == "1") {
                    repeatList += if (repeatList.isEmpty()) "F" else "-F"
                } else {
                    all = false
                }

                if (repeatDays?.get(6)?.toString() == "1") {
                    repeatList += if (repeatList.isEmpty()) "S" else "-S"
                } else {
                    all = false
                }

                // For example, "0100010" sets M and F, clears all, and shows "M-F"; "1111111"
                // shows everyday; "0000000" leaves repeatList empty and shows once.
                if(all){
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvRepeat).text = context.getString(R.string.everyday)
                } else if(repeatList == ""){
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvRepeat).text = context.getString(R.string.once)
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvRepeat).text = repeatList
                }

                val timeText = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(time))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTime).text = timeText
            }
            2 -> {
                val timeText = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(time))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTime).text = timeText
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvRepeat).text = context.getString(R.string.weekly)
            }
            3 -> {
                val timeText = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(time))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTime).text = timeText
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvRepeat).text = context.getString(R.string.monthly)
            }
            4 -> {
                val timeText = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(time))
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventTime).text = timeText
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvRepeat).text = context.getString(R.string.yearly)
            }
        }

        /**
         * Listeners are reattached on every bind, so a recycled row reports the event it now shows
         * and not the one it held before.
         */
        holder.itemView.setOnClickListener { onEventClick(eventModel, it) }
        holder.itemView.setOnLongClickListener { onEventLongClick(eventModel, it) }
    }

    private fun onEventClick(eventModel: EventModel, view: View?) {
        eventListener.onItemClick(eventModel)
    }

    private fun onEventLongClick(eventModel: EventModel, view: View?): Boolean {
        eventListener.onItemLongClick(eventModel)
        // Returning true consumes the long press, so no click follows on release.
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false)
        return EventViewHolder(v)
    }

    fun formatTimeUntil(date: Long): String {
        // diff is the number of milliseconds from now until the event; any event already past
        // returns " - " before any unit is computed.
        val diff = date - System.currentTimeMillis()

        if (diff < 0) {
            return " - "
        }

        val second: Long = 1000
        val minute: Long = 60 * second
        val hour: Long = 60 * minute
        val day: Long = 24 * hour

        // Only the largest nonzero unit is reported, each rounded down. For example, 90,000,000 ms
        // is 25 hours, so daysLeft is 1 and the result is "1-Day"; 3,000,000 ms gives 0 days, 0
        // hours and "50-Mins".
        val daysLeft: Long = diff / day
        val dayRemainder: Long = diff % day
        val hoursLeft: Long = dayRemainder / hour
        val hourRemainder: Long = dayRemainder % hour
        val minutesLeft: Long = hourRemainder / minute
        return when {
            daysLeft > 0 -> {
                "$daysLeft${if (daysLeft == 1L) "-Day" else "-Days"}"
            }
            // Under one hour the minutes are reported, so anything below 60,000 ms reads "0-Mins".
            hoursLeft > 0 -> {
                "$hoursLeft${if (hoursLeft == 1L) "-Hour" else "-Hours"}"
            }
            else -> {
                "$minutesLeft${if (minutesLeft == 1L) "-Min" else "-Mins"}"
            }
        }
    }

    override fun getItemCount(): Int {
        return lstEvents.size
    }
}
