/*
 * Lets the clock list hand a tapped digital clock model onward for customisation.
 */
package listeners

import com.jalsavan.smartnightclock.datalayers.model.DigitalClockModel

interface ClockClickListener {
    fun openCustomisation(digitalClockModel: DigitalClockModel)
}
