/*
 * Captures the generic List<SelectedCityModel> type so that Gson can rebuild stored city lists
 * from their JSON.
 */
package com.jalsavan.smartnightclock.activities

import com.google.gson.reflect.TypeToken
import com.jalsavan.smartnightclock.datalayers.database.SelectedCityModel

class CityListTypeToken : TypeToken<List<SelectedCityModel>>(){
}
