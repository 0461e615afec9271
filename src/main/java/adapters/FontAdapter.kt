/*
 * Lists each FontModel as a row whose name is drawn in that font, with a background showing
 * whether it is selected. Tapping a row passes its model to FontListener.onFontSelected. The
 * adapter does not change the selection itself, so a new highlight appears only when the owner
 * updates the models and the rows are bound again.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.model.FontModel
import listeners.FontListener

class FontAdapter(private val context: Context, private var lstFonts: List<FontModel>, private var fontListener: FontListener) : RecyclerView.Adapter<FontAdapter.FontViewHolder>() {

    class FontViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
        val fontModel = lstFonts[position]

        /**
         * Both backgrounds are set explicitly, so a recycled row drops the previous font's
         * highlight.
         */
        if(fontModel.isSelected){
            holder.itemView.findViewById<RelativeLayout>(R.id.rlFont).setBackgroundResource(R.drawable.drawable_font_selected_bg)
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlFont).setBackgroundResource(R.drawable.drawable_font_unselected_bg)
        }

        /**
         * The typeface is loaded on each bind from the font resource id in the model.
         */
        val typeface = ResourcesCompat.getFont(context, fontModel.font)
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvFontName).typeface = typeface
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvFontName).text = fontModel.fontName

        holder.itemView.setOnClickListener { onFontClick(fontModel, it) }
    }

    private fun onFontClick(fontModel: FontModel, view: View?) {
        fontListener.onFontSelected(fontModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false)
        return FontViewHolder(v)
    }

    override fun getItemCount(): Int {
        return lstFonts.size
    }
}
