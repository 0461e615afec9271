package app.listeners

import com.jalsavan.smartnightclock.datalayers.database.CityListModel

interface CitySelectListener {
    fun onCitySelected(cityListModel: CityListModel)
}
