/*
 * A row of the City table, which the DAO only selects from. It is Serializable so it can travel as
 * the "CityData" intent extra.
 */
package com.jalsavan.smartnightclock.datalayers.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "City")
data class CityListModel(@PrimaryKey val id: Int,
                         val cityName: String,
                         val cityLat: String,
                         val cityLong: String,
                         val countryName: String,
                         val timeZone: String) : Serializable
