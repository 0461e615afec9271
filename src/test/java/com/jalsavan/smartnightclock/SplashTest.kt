/*
 * Checks the launcher screen's four text entries: each must be visible, show its label and handle
 * a click. The click must start the matching activity, which is then built from the started
 * intent, so a crash in its setup fails the test.
 */
package com.jalsavan.smartnightclock

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.jalsavan.smartnightclock.activities.ClockStyleActivity
import com.jalsavan.smartnightclock.activities.EventActivity
import com.jalsavan.smartnightclock.activities.SettingActivity
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.activities.WorldClockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun launcherShowsFourEntriesThatOpenTheirScreens() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Maps each view id to its expected label resource and to the activity class its tap
        // should start.
        val entries = mapOf(
            R.id.tvClockStyle to (R.string.clock_style to ClockStyleActivity::class.java),
            R.id.tvWorldClock to (R.string.world_clock to WorldClockActivity::class.java),
            R.id.tvEvents to (R.string.events to EventActivity::class.java),
            R.id.tvSettings to (R.string.settings to SettingActivity::class.java)
        )
        for ((id, entry) in entries) {
            val view = splash.findViewById<AppCompatTextView>(id)
            assertEquals(View.VISIBLE, view.visibility)
            assertEquals(splash.getString(entry.first), view.text.toString())
            // performClick returns true only when a click listener is attached.
            assertTrue(view.performClick())
            // Each iteration pops one started intent; a tap that started nothing leaves null here
            // and fails at the component lookup below.
            val started = shadowOf(splash).nextStartedActivity
            assertEquals(entry.second.name, started.component!!.className)
            // the screen it opens comes up
            Robolectric.buildActivity(entry.second, started).setup()
        }
    }
}
