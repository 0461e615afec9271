/*
 * Holds a chosen city's name, country and time-zone string as a Serializable value.
 */
package com.jalsavan.smartnightclock.datalayers.database

import java.io.Serializable

data class SelectedCityModel(val cityName: String, val countryName: String, val timeZone: String):
    Serializable
