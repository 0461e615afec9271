package com.jalsavan.smartnightclock.services

import android.view.View

/** Live wallpaper of the digital clock saved under the live-wallpaper keys. */
class DigitalClockWallpaperService : ClockWallpaperService() {
    override fun createClockView(): View = digitalClock(this, "")
}
