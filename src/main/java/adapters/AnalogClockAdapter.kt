package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.customfiles.AnalogClock
import com.jalsavan.smartnightclock.datalayers.model.AnalogClockModel
import com.jalsavan.smartnightclock.listeners.ClockSelectListener

/**
 * Each row shows a live analog clock drawn from its model; position p is clock id p + 1. The
 * protected clocks show a lock until their flag is stored or the ads are removed.
 */
class AnalogClockAdapter(private val context: Context, private val lstAnalogClock: List<AnalogClockModel>, private val clockSelectListener: ClockSelectListener) : RecyclerView.Adapter<AnalogClockAdapter.AnalogClockViewHolder>() {

    class AnalogClockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val protectedClocks = mapOf(1 to AppPref.CLOCK_1, 4 to AppPref.CLOCK_4, 5 to AppPref.CLOCK_5, 9 to AppPref.CLOCK_9, 13 to AppPref.CLOCK_13)

    fun isLocked(clockId: Int): Boolean {
        val key = protectedClocks[clockId] ?: return false
        val pref = AppPref.getInstance().sharedPreferences
        return !pref.getBoolean(key, false) && !pref.getBoolean(AppPref.REMOVE_ADS_KEY, false)
    }

    override fun onBindViewHolder(holder: AnalogClockViewHolder, position: Int) {
        val clockModel = lstAnalogClock[position]
        val clockId = position + 1
        val clockView = AnalogClock(context, null, 0, clockModel.background, clockModel.hour, clockModel.min, clockModel.sec)

        // A recycled holder still holds the clock of its previous position.
        holder.itemView.findViewById<RelativeLayout>(R.id.rlClockView).removeAllViews()
        holder.itemView.findViewById<RelativeLayout>(R.id.rlClockView).addView(
            clockView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivLock).visibility = if (isLocked(clockId)) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener { clockSelectListener.onClockSelected(clockModel, clockId) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnalogClockViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_analog_clock, parent, false)
        // Square rows: half the parent's measured width, two columns.
        v.layoutParams.height = parent.measuredWidth / 2
        return AnalogClockViewHolder(v)
    }

    override fun getItemCount(): Int {
        return lstAnalogClock.size
    }
}
