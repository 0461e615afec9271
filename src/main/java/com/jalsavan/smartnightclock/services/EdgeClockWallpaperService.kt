package com.jalsavan.smartnightclock.services

import android.view.View

/** Live wallpaper of the edge clock saved under the "Edge" live-wallpaper keys. */
class EdgeClockWallpaperService : ClockWallpaperService() {
    override fun createClockView(): View = edgeClock(this, "")
}
