/*
 * Room query interface over the City and Events tables. These are plain blocking calls, which
 * NightClockDatabase permits on the main thread.
 */
package com.jalsavan.smartnightclock.datalayers.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface NightClockDao {
    @Query("SELECT * FROM City")
    fun getAllCities(): List<CityListModel>

    @Query("SELECT * FROM Events")
    fun getAllEvents(): List<EventModel>

    /**
     * LIKE against an integer id matches only the equal value here, so at most one event is
     * returned.
     */
    @Query("SELECT * FROM Events WHERE event_id LIKE :eventId")
    fun getEventFromId(eventId: Int): EventModel

    @Query("SELECT event_id FROM Events ORDER BY event_id DESC LIMIT 1")
    fun lastEnteredEvent(): Int

    /**
     * Rewrites only the date column and leaves the other fields of the event untouched.
     */
    @Query("UPDATE Events SET date_and_time = :dateAndTime WHERE event_id = :eventId")
    fun changeEventDate(eventId: Int, dateAndTime: String?)

    @Insert
    fun insertEvent(event: EventModel)

    @Update
    fun updateEvent(event: EventModel)

    @Delete
    fun deleteEvent(event: EventModel)


}
