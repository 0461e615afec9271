/*
 * Lists each SelectedCityModel with its city, its country and the current local time in that
 * city's time zone, split into the clock digits and the AM/PM marker. Only the row's action icon
 * is clickable, and it reports the city to SelectedCityListener.onCityRemoved. The time is read
 * once per bind, so it stays fixed until the row is bound again.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.database.SelectedCityModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import listeners.SelectedCityListener

class SelectedCityAdapter(private val context: Context, private var lstSelectedCities: List<SelectedCityModel>, private var selectedCityListener: SelectedCityListener) : RecyclerView.Adapter<SelectedCityAdapter.SelectedCityViewHolder>() {

    class SelectedCityViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: SelectedCityViewHolder, position: Int) {
        val selectedCity = lstSelectedCities[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvCityName).text = selectedCity.cityName
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvCountryName).text = selectedCity.countryName

        val calendar = Calendar.getInstance()
        /**
         * The pattern yields text such as "07:05 PM", which splits on the space into "07:05" and
         * "PM"; the marker comes from the default locale.
         */
        val timeFormat = SimpleDateFormat("hh:mm a")
        /**
         * An unrecognised time zone ID makes TimeZone.getTimeZone fall back to GMT rather than
         * fail.
         */
        timeFormat.timeZone = TimeZone.getTimeZone(selectedCity.timeZone)
        val currentTime = timeFormat.format(calendar.timeInMillis)
        val clockTime = currentTime.split(" ")

        holder.itemView.findViewById<MaterialTextView>(R.id.tvCityTime).text = clockTime[0]
        holder.itemView.findViewById<MaterialTextView>(R.id.tvCityAmPm).text = clockTime[1]
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivCityAction).setOnClickListener { onCityClick(selectedCity, it) }
    }

    private fun onCityClick(selectedCity: SelectedCityModel, view: View?) {
        selectedCityListener.onCityRemoved(selectedCity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedCityViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_city, parent, false)
        return SelectedCityViewHolder(v)
    }

    override fun getItemCount(): Int {
        return lstSelectedCities.size
    }
}
