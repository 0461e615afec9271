/*
 * Drives the clock style screen through Robolectric along the user's own path, from the splash
 * screen's clock-style entry. It checks the three tabs, the lock marks on protected analog faces,
 * the rewarded-ad unlock and the extras each tap hands to the next screen. Each test starts from
 * cleared preferences and an unlocked lock manager. idle must follow each action that posts work
 * or changes views, because it both drains the main looper and lays the window out so list rows
 * exist. Rows are addressed by 0-based adapter position, while faces and their stored unlock flags
 * use 1-based numbers.
 */
package com.jalsavan.smartnightclock

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clock.fragments.AnalogClockFragment
import app.clock.fragments.DigitalClockFragment
import app.clock.fragments.EdgeClockFragment
import app.clockview.DateTimeView
import app.clockview.RotatedDateView
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.activities.BaseActivity
import com.jalsavan.smartnightclock.activities.ClockStyleActivity
import com.jalsavan.smartnightclock.activities.CustomisationActivity
import com.jalsavan.smartnightclock.activities.SetWallpaperAndScreenSaverActivity
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.customfiles.AnalogClock
import com.jalsavan.smartnightclock.datalayers.model.AnalogClockModel
import com.jalsavan.smartnightclock.datalayers.model.DigitalClockModel
import com.tenclouds.fluidbottomnavigation.FluidBottomNavigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ClockStyleTest {
    /**
     * Every activity built here, in creation order, so close can destroy them newest first.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private lateinit var activity: ClockStyleActivity

    private fun prefs() = AppPref.getInstance().sharedPreferences

    @Before
    fun openFromLauncher() {
        BaseActivity.lockManager.setLocked(false)
        // The splash is built before the preferences are cleared, so anything its setup stores is
        // wiped and each test starts from empty preferences.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).also { controllers += it }.setup().get()
        prefs().edit().clear().commit()
        splash.findViewById<View>(R.id.tvClockStyle).performClick()
        val intent = shadowOf(splash).nextStartedActivity
        // Checks that the splash's button targets this screen, then builds the screen from that
        // same intent, so it sees whatever extras the splash added.
        assertEquals(ClockStyleActivity::class.java.name, intent.component!!.className)
        activity = Robolectric.buildActivity(ClockStyleActivity::class.java, intent).also { controllers += it }.setup().get()
        idle()
    }

    @After
    fun close() {
        prefs().edit().clear().commit()
        // Reversed so the clock style screen is torn down before the splash that launched it.
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        activity.window.decorView.run {
            // Without an exact measure and layout the RecyclerViews attach no rows, and
            // findViewHolderForAdapterPosition in row would return null. 480 by 2400 pixels gives
            // the grids room for the rows these tests read.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 2400)
        }
    }

    private fun shownFragment() = activity.supportFragmentManager.findFragmentById(R.id.flClocks)

    private fun list(id: Int) = shownFragment()!!.requireView().findViewById<RecyclerView>(id)

    /**
     * Throws if the position has no attached row. It defaults to the analog list, so digital and
     * edge rows must pass rvDigitalClocks.
     */
    private fun row(position: Int, id: Int = R.id.rvAnalogClocks) = list(id).findViewHolderForAdapterPosition(position)!!.itemView

    private fun selectTab(position: Int) {
        // Tabs are the navigation view's direct children in order: 0 analog, 1 digital, 2 edge.
        activity.findViewById<FluidBottomNavigation>(R.id.bottomNavigation).getChildAt(position).performClick()
        idle()
    }

    private fun isLockShown(position: Int) = row(position).findViewById<AppCompatImageView>(R.id.ivLock).visibility == View.VISIBLE

    /**
     * Pops the next started intent, or returns null once none is left, so each launch is seen only
     * once.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity

    /**
     * Builds the expected model for 1-based face n from drawables named after n. For example,
     * face(2) looks up ic_bg2, ic_hour2, ic_min2 and ic_sec2, and row 1 should carry it.
     */
    private fun face(n: Int) = AnalogClockModel(
        drawable("ic_bg$n"), drawable("ic_hour$n"), drawable("ic_min$n"), drawable("ic_sec$n")
    )

    private fun drawable(name: String) = activity.resources.getIdentifier(name, "drawable", activity.packageName)

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Taps a locked row, checks the offer dialog's message and button text, then presses the
     * button. The caller checks what follows, either the ad or the no-internet message.
     */
    private fun tapShowAdOnLockedFace(position: Int) {
        row(position).performClick()
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.reward_ad_msg), shadowOf(dialog).message)
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.show_ad), button.text)
        button.performClick()
    }

    @Test
    fun tabsShowTheirClocksAndBackShowsTheInterstitial() {
        assertEquals("Clock style", activity.findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivBack).visibility)
        val tabs = activity.findViewById<ViewGroup>(R.id.bottomNavigation)
        // Reads each tab's label from the navigation view's children, which are TextViews.
        assertEquals(listOf("Analog", "Digital", "Edge"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as android.widget.TextView).text.toString() })

        assertTrue(shownFragment() is AnalogClockFragment)
        val analog = list(R.id.rvAnalogClocks)
        assertEquals(14, analog.adapter!!.itemCount)
        // 14 analog faces in a grid of two columns.
        assertEquals(2, (analog.layoutManager as GridLayoutManager).spanCount)
        assertTrue((row(0).findViewById<ViewGroup>(R.id.rlClockView)).getChildAt(0) is AnalogClock)

        selectTab(1)
        assertTrue(shownFragment() is DigitalClockFragment)
        assertEquals(10, list(R.id.rvDigitalClocks).adapter!!.itemCount)
        assertTrue(row(0, R.id.rvDigitalClocks).findViewById<ViewGroup>(R.id.rlClockView).getChildAt(0) is DateTimeView)

        selectTab(2)
        assertTrue(shownFragment() is EdgeClockFragment)
        // The edge fragment reuses the rvDigitalClocks id, with 10 items like the digital list but
        // RotatedDateView rows.
        assertEquals(10, list(R.id.rvDigitalClocks).adapter!!.itemCount)
        assertTrue(row(0, R.id.rvDigitalClocks).findViewById<ViewGroup>(R.id.rlClockView).getChildAt(0) is RotatedDateView)

        selectTab(0)
        assertEquals(14, list(R.id.rvAnalogClocks).adapter!!.itemCount)

        activity.findViewById<View>(R.id.ivBack).performClick()
        // Going back shows the interstitial, which appears here as an alert dialog with the
        // message Ad, and finishes the screen.
        assertEquals("Ad", shadowOf(latestDialog()).message)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun protectedFacesShowALockUnlessAdsAreRemoved() {
        // Face numbers are 1-based: p = 0 is clock 1 and must show a lock, while p = 1 is clock 2
        // and must not.
        val locked = setOf(1, 4, 5, 9, 13)
        for (p in 0 until 14) assertEquals("clock ${p + 1}", p + 1 in locked, isLockShown(p))

        prefs().edit().putBoolean(AppPref.REMOVE_ADS_KEY, true).commit()
        // Switching away and back rebuilds the analog fragment, so its rows read the new
        // preference.
        selectTab(1)
        selectTab(0)
        for (p in 0 until 14) assertFalse(isLockShown(p))
        // With ads removed a protected face opens at once, without storing its flag.
        row(0).performClick()
        assertEquals(SetWallpaperAndScreenSaverActivity::class.java.name, nextStarted().component!!.className)
        assertFalse(prefs().getBoolean("clock1", false))
    }

    @Test
    fun freeFaceOpensSetAsWithItsExtras() {
        row(1).performClick()
        val intent = nextStarted()
        assertEquals(SetWallpaperAndScreenSaverActivity::class.java.name, intent.component!!.className)
        // Row 1 is face 2, and fromWhichClock 0 marks the analog tab. The -1 default makes a
        // missing extra fail.
        assertEquals(face(2), intent.getSerializableExtra("AnalogClockModel"))
        assertEquals(0, intent.getIntExtra("fromWhichClock", -1))
        // A free face opens without any dialog, so no ad offer appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun lockedFaceUnlocksOnlyAfterTheRewardAndIsThenShownUnlocked() {
        // Kept to show that the list gets a new adapter once the face is unlocked.
        val adapterBefore = list(R.id.rvAnalogClocks).adapter
        tapShowAdOnLockedFace(0)
        val ad = latestDialog()
        assertEquals("Ad", shadowOf(ad).message)
        // The ad is showing and the reward earned, but nothing is stored before it is dismissed.
        assertFalse(prefs().getBoolean("clock1", false))
        assertNull(nextStarted())

        // Dismissing the ad is what stores clock1 and opens the face; idle runs the work this
        // posts.
        ad.dismiss()
        idle()
        assertTrue(prefs().getBoolean("clock1", false))
        val intent = nextStarted()
        assertEquals(SetWallpaperAndScreenSaverActivity::class.java.name, intent.component!!.className)
        assertEquals(face(1), intent.getSerializableExtra("AnalogClockModel"))
        assertEquals(0, intent.getIntExtra("fromWhichClock", -1))
        // After the unlock the list is rebound with a new adapter. Row 0 loses its lock while row
        // 3 (clock 4) keeps its lock, so only the unlocked face changed.
        assertNotSame(adapterBefore, list(R.id.rvAnalogClocks).adapter)
        assertFalse(isLockShown(0))
        assertTrue(isLockShown(3))

        // Once unlocked, the face opens at once.
        row(0).performClick()
        assertEquals(face(1), nextStarted().getSerializableExtra("AnalogClockModel"))
    }

    @Test
    fun offlineUnlockShowsNoInternetAndStoresNothing() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network NetworkHelper.isOnline reports false, so the offer leads to the
        // no-internet dialog instead of an ad.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        tapShowAdOnLockedFace(3)
        assertEquals(activity.getString(R.string.no_internet_msg), shadowOf(latestDialog()).message)
        idle()
        // Row 3 is clock 4, whose flag stays unset and whose lock stays shown.
        assertFalse(prefs().getBoolean("clock4", false))
        assertNull(nextStarted())
        assertTrue(isLockShown(3))
    }

    @Test
    fun digitalAndEdgeTapOpenCustomisationWithTheirExtras() {
        // The expected first item of both the digital and the edge list.
        val first = DigitalClockModel(0, R.font.amatic_sc, R.color.dark_violet, R.color.light_pink, R.color.light_blue)
        for ((tab, edge) in listOf(1 to false, 2 to true)) {
            selectTab(tab)
            row(0, R.id.rvDigitalClocks).performClick()
            val intent = nextStarted()
            assertEquals(CustomisationActivity::class.java.name, intent.component!!.className)
            assertEquals(first, intent.getSerializableExtra("DigitalClockModel"))
            // The default is the opposite of the expected value, so a missing extra fails. On the
            // digital tab it would read true instead of false.
            assertEquals(edge, intent.getBooleanExtra("isFromEdgeClock", !edge))
        }
    }
}
