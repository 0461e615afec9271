/*
 * Lets an event list report a plain tap or a long press on one event.
 */
package listeners

import com.jalsavan.smartnightclock.datalayers.database.EventModel

interface EventListener {
    fun onItemClick(eventModel: EventModel)
    fun onItemLongClick(eventModel: EventModel)
}
