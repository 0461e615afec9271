package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.CitySelectListener
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.database.CityListModel

class CitiesAdapter(private val context: Context, private var lstAllCities: List<CityListModel>, private var citySelectListener: CitySelectListener) : RecyclerView.Adapter<CitiesAdapter.CityViewHolder>() {

    private var lstShownCities: List<CityListModel> = lstAllCities

    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Keeps the cities whose name contains the text, case ignored; an empty text shows them all.
     */
    fun filter(text: String) {
        lstShownCities = if (text.isEmpty()) lstAllCities else lstAllCities.filter { it.cityName.contains(text, ignoreCase = true) }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val cityListModel = lstShownCities[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvCityName).text = cityListModel.cityName
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvCountryName).text = cityListModel.countryName
        holder.itemView.setOnClickListener { citySelectListener.onCitySelected(cityListModel) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_city, parent, false)
        return CityViewHolder(v)
    }

    override fun getItemCount(): Int {
        return lstShownCities.size
    }
}
