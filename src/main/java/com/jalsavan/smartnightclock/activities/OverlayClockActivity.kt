package com.jalsavan.smartnightclock.activities

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.services.ClockWallpaperService

/**
 * The screen saver: started by ForegroundService when the screen goes off, it shows over the lock
 * screen the clock that whichClock names (0 analog, 1 digital, 2 edge), from the "SS" keys. A tap
 * closes it.
 */
class OverlayClockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        setContentView(R.layout.activity_overlay_clock)

        val clock = when (AppPref.getInstance().sharedPreferences.getInt("whichClock", 0)) {
            1 -> ClockWallpaperService.digitalClock(this, "SS")
            2 -> ClockWallpaperService.edgeClock(this, "SS")
            else -> ClockWallpaperService.analogClock(this, "SS")
        }
        val rlClock = findViewById<RelativeLayout>(R.id.rlClock)
        rlClock.addView(clock, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rlClock.setOnClickListener { finish() }
    }
}
