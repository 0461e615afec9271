/*
 * A row of the Events table. A null eventId lets Room assign the key on insert. isSelected is
 * @Ignore, so it lives only in memory and is never stored. dateAndTime has no default and must be
 * passed to the primary constructor.
 */
package com.jalsavan.smartnightclock.datalayers.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "Events")
data class EventModel (
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "event_id") var eventId: Int? = null,
    @ColumnInfo(name = "title") var title: String? = null,
    @ColumnInfo(name = "note") var note: String? = null,
    @ColumnInfo(name = "date_and_time") var dateAndTime: String?,
    @ColumnInfo(name = "repeat_period") var repeat: Int? = 0,
    @ColumnInfo(name = "repeat_days") var repeatDays: String? = null,
    @ColumnInfo("notification_id") var notificationId: String? = null,
    @ColumnInfo("delay_time") var delayTime: Int? = 0,
    @Ignore var isSelected: Boolean? = false
) {
    /**
     * Because isSelected is ignored, Room cannot fill the primary constructor. It builds rows
     * through this no-argument constructor and then sets the var columns.
     */
    constructor() : this(null, null, null, null, null, null, null, null, false)
}
