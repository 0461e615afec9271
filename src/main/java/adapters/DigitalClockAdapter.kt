/*
 * Builds one RecyclerView row per DigitalClockModel. Each row shows a clock view that is created
 * fresh at bind time and placed inside the row's rlClockView container. The compact flag set at
 * construction decides for every row whether that view is a RotatedDateView or a DateTimeView, and
 * the model's font picks the size resources passed to it. Tapping a row hands its model to the
 * ClockClickListener's openCustomisation.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.clockview.DateTimeView
import app.clockview.RotatedDateView
import com.jalsavan.smartnightclock.datalayers.model.DigitalClockModel
import com.module.R
import listeners.ClockClickListener

class DigitalClockAdapter(private val context: Context, private var lstDigitalClock: List<DigitalClockModel>, private var digitalClockListener: ClockClickListener, private val compact: Boolean) : RecyclerView.Adapter<DigitalClockAdapter.DigitalClockViewHolder>() {

    class DigitalClockViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: DigitalClockViewHolder, position: Int) {
        val clockModel = lstDigitalClock[position]
        val customView : View = if (compact) {
            // In compact mode, zen_dots, alatsi, open_sans and permanent_marker get mediumSize,
            // and any other font gets extraMediumSize.
            if (clockModel.font == R.font.zen_dots || clockModel.font == R.font.alatsi || clockModel.font == R.font.open_sans || clockModel.font == R.font.permanent_marker){
                RotatedDateView(context, null, 0, clockModel.solidColor, clockModel.font, R.dimen.mediumSize, clockModel.background, clockModel.gradient1, clockModel.gradient2, 1, false, 0)
            } else{
                RotatedDateView(context, null, 0, clockModel.solidColor, clockModel.font, R.dimen.extraMediumSize, clockModel.background, clockModel.gradient1, clockModel.gradient2, 1, false, 0)
            }
        }else{
            // Outside compact mode, only permanent_marker uses xxLargeSize with mediumSize; every
            // other font gets xxxLargeSize with extraMediumSize.
            if(clockModel.font == R.font.permanent_marker) {
                DateTimeView(context, null, 0, clockModel.solidColor, clockModel.font, R.dimen.xxLargeSize, R.dimen.mediumSize, clockModel.background, clockModel.gradient1, clockModel.gradient2, 1, false, 0)
            }else{
                DateTimeView(context, null, 0, clockModel.solidColor, clockModel.font, R.dimen.xxxLargeSize, R.dimen.extraMediumSize, clockModel.background, clockModel.gradient1, clockModel.gradient2, 1, false, 0)}}

        if (customView.parent != null) {
            (customView.parent as ViewGroup).removeView(customView)
        }

        /**
         * A recycled row still holds the clock view from its last bind, so the container is
         * emptied before the new view is added; otherwise the views would stack up.
         */
        holder.itemView.findViewById<RelativeLayout>(R.id.rlClockView).removeAllViews()
        holder.itemView.findViewById<RelativeLayout>(R.id.rlClockView).addView(customView)

        holder.itemView.setOnClickListener { handleClick(clockModel, it) }
    }

    private fun handleClick(clockModel: DigitalClockModel, view: View?) {
        digitalClockListener.openCustomisation(clockModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DigitalClockViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(com.jalsavan.smartnightclock.R.layout.item_clock_view, parent, false)
        // Rows are half as tall as the list is wide, so a 1080 px wide list gives 540 px rows; a
        // parent that has not been measured yet reports 0.
        v.layoutParams.height = parent.measuredWidth / 2
        return DigitalClockViewHolder(v)
    }

    override fun getItemCount(): Int {
        return lstDigitalClock.size
    }
}
