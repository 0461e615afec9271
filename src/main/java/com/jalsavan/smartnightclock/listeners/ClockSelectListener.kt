package com.jalsavan.smartnightclock.listeners

import com.jalsavan.smartnightclock.datalayers.model.AnalogClockModel

interface ClockSelectListener {
    fun onClockSelected(clock: AnalogClockModel, clockId: Int)
}
