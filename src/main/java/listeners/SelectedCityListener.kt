/*
 * Lets a list of selected cities report a city being removed.
 */
package listeners

import com.jalsavan.smartnightclock.datalayers.database.SelectedCityModel

interface SelectedCityListener {
    fun onCityRemoved(selectedCityModel: SelectedCityModel)
}
