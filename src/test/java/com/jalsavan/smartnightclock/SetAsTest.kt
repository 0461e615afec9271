/*
 * Exercises the screen that applies a chosen clock as a live wallpaper, a screen saver or both,
 * and the services that then draw that clock. Shared preferences carry the choice from the screen
 * to the wallpaper engines and the overlay activity: plain keys for the wallpaper and keys ending
 * in "SS" for the screen saver. setUp clears the preferences, unlocks the lock manager and grants
 * overlay permission, so every test starts from that state. NATIVE graphics mode makes drawing
 * produce real pixels for the bitmap checks.
 */
package com.jalsavan.smartnightclock

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import app.clockview.DateTimeView
import app.clockview.RotatedDateView
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.activities.BaseActivity
import com.jalsavan.smartnightclock.activities.OverlayClockActivity
import com.jalsavan.smartnightclock.activities.SetWallpaperAndScreenSaverActivity
import com.jalsavan.smartnightclock.customfiles.AnalogClock
import com.jalsavan.smartnightclock.datalayers.model.AnalogClockModel
import com.jalsavan.smartnightclock.datalayers.model.DigitalAndEdgeModel
import com.jalsavan.smartnightclock.services.ClockWallpaperService
import com.jalsavan.smartnightclock.services.DigitalClockWallpaperService
import com.jalsavan.smartnightclock.services.EdgeClockWallpaperService
import com.jalsavan.smartnightclock.services.ForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetAsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Reads through the AppPref singleton on each use.
     */
    private val pref get() = AppPref.getInstance().sharedPreferences
    /**
     * Uses the second set of analog drawables, so the drawing test can tell ic_bg2 from ic_bg1.
     */
    private val analog = AnalogClockModel(R.drawable.ic_bg2, R.drawable.ic_hour2, R.drawable.ic_min2, R.drawable.ic_sec2)
    // digital at the bottom (7), edge at the top (2)
    private val digital = DigitalAndEdgeModel(R.font.bebas_neue, R.color.light_red, R.color.light_pink, R.color.light_blue, 3, false, 7)
    /**
     * copy changes only the font and the position; the colours and other settings stay the same as
     * the digital model.
     */
    private val edge = digital.copy(font = R.font.satisfy, position = 2)

    @Before
    fun setUp() {
        pref.edit().clear().commit()
        BaseActivity.lockManager.setLocked(false)
        ShadowSettings.setCanDrawOverlays(true)
    }

    /**
     * Type 0 is analog, 1 is digital and 2 is edge. The edge model travels under the
     * "DigitalClockModel" key as well.
     */
    private fun setAs(type: Int): SetWallpaperAndScreenSaverActivity {
        val intent = Intent(app, SetWallpaperAndScreenSaverActivity::class.java).putExtra("fromWhichClock", type)
        when (type) {
            0 -> intent.putExtra("AnalogClockModel", analog)
            1 -> intent.putExtra("DigitalClockModel", digital)
            else -> intent.putExtra("DigitalClockModel", edge)
        }
        return Robolectric.buildActivity(SetWallpaperAndScreenSaverActivity::class.java, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Pops the next started service, or returns null when none was started.
     */
    private fun startedService() = shadowOf(app).nextStartedService?.component?.className

    /**
     * Checks only the background and second-hand ids, under either the plain suffix or the "SS"
     * suffix.
     */
    private fun assertSaved(suffix: String) {
        assertEquals(R.drawable.ic_bg2, pref.getInt("analogBg$suffix", 0))
        assertEquals(R.drawable.ic_sec2, pref.getInt("analogSec$suffix", 0))
    }

    @Test
    fun liveWallpaperStoresTheClockAndOpensItsWallpaperService() {
        val services = listOf(ClockWallpaperService::class.java, DigitalClockWallpaperService::class.java, EdgeClockWallpaperService::class.java)
        val views = listOf(AnalogClock::class.java, DateTimeView::class.java, RotatedDateView::class.java)
        for (type in 0..2) {
            val activity = setAs(type)
            // The screen shows the view that matches the type as the first child of rlClock.
            assertTrue(views[type].isInstance(activity.findViewById<RelativeLayout>(R.id.rlClock).getChildAt(0)))
            click(activity, R.id.tvLiveWallpaper)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.action)
            assertEquals(ComponentName(app, services[type]),
                started.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
            // Choosing a live wallpaper also finishes the screen.
            assertTrue(activity.isFinishing)
        }
        assertSaved("")
        // After all three runs "position" still holds the digital clock's 7, so the edge clock's
        // position 2 is stored under a different key.
        assertEquals(7, pref.getInt("position", 0))
        assertEquals(R.font.satisfy, pref.getInt("fontEdge", 0))
        // A wallpaper-only choice writes no screen-saver keys and starts no service.
        assertFalse(pref.contains("ScreenSaver") || pref.contains("whichClock") || pref.contains("analogBgSS"))
        assertNull(startedService())
    }

    @Test
    fun wallpaperEnginesDrawTheSavedClock() {
        // Saves all three clocks first, so each engine finds its own settings.
        for (type in 0..2) click(setAs(type), R.id.tvLiveWallpaper)
        fun draw(service: Class<out ClockWallpaperService>): Pair<Bitmap, View> {
            // Creates the service, asks it for an engine, and draws one frame into a 480 × 800
            // bitmap.
            val engine = Robolectric.buildService(service).create().get().onCreateEngine() as ClockWallpaperService.ClockEngine
            val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
            engine.drawClock(Canvas(bitmap))
            return bitmap to engine.clockView!!
        }
        val (face, analogView) = draw(ClockWallpaperService::class.java)
        assertTrue(analogView is AnalogClock)
        assertTrue(dialShows(face, R.drawable.ic_bg2))
        assertFalse(dialShows(face, R.drawable.ic_bg1))

        val black2 = ContextCompat.getColor(app, R.color.black2)
        val (digitalBitmap, digitalView) = draw(DigitalClockWallpaperService::class.java)
        // With the saved position 7 and an 800-pixel-high canvas, the digital text line sits at y
        // = 700, and the corner pixel has the black2 background.
        assertEquals(700f, (digitalView as DateTimeView).textY)
        assertEquals(black2, digitalBitmap.getPixel(1, 1))
        val (_, edgeView) = draw(EdgeClockWallpaperService::class.java)
        // The edge clock saved with position 2 turns about y = 100.
        assertEquals(100f, (edgeView as RotatedDateView).pivotY)
    }

    @Test
    fun screenSaverAsksForOverlayPermissionThenSetsItOnReturn() {
        // With overlays denied, the screen asks first and stores nothing until it gets a result
        // back.
        ShadowSettings.setCanDrawOverlays(false)
        val activity = setAs(1)
        click(activity, R.id.tvScreenSaver)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.ask_for_overlay_permission), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        // The permission request goes out with request code 89.
        assertEquals(89, request.requestCode)
        assertFalse(pref.contains("ScreenSaver"))

        ShadowSettings.setCanDrawOverlays(true)
        BaseActivity.lockManager.setLocked(true)
        // A cancelled result still saves everything, because permission now reads as granted. The
        // lock is also cleared on return.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertFalse(BaseActivity.lockManager.isLocked())
        assertTrue(pref.getBoolean("ScreenSaver", false))
        assertEquals(1, pref.getInt("whichClock", -1))
        assertEquals(R.font.bebas_neue, pref.getInt("fontSS", 0))
        assertEquals(activity.getString(R.string.screen_saver_toast_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(ForegroundService::class.java.name, startedService())
    }

    @Test
    fun screenSaverStoresSsKeysAndStartsTheServiceUnlessRunning() {
        val activity = setAs(2)
        click(activity, R.id.tvScreenSaver)
        assertEquals(2, pref.getInt("whichClock", -1))
        // The edge position is stored under "positionEdgeSS" only, and the screen opens no
        // activity.
        assertEquals(2, pref.getInt("positionEdgeSS", 0))
        assertFalse(pref.contains("positionEdge"))
        assertEquals(ForegroundService::class.java.name, startedService())
        assertNull(shadowOf(activity).nextStartedActivity)

        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, ForegroundService::class.java) }
        // Once ForegroundService is listed as running, a second tap starts no new copy.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        click(activity, R.id.tvScreenSaver)
        assertNull(startedService())
    }

    @Test
    fun bothSetsScreenSaverAndLiveWallpaper() {
        val activity = setAs(0)
        // "Both" writes the plain and "SS" keys, opens the analog live-wallpaper picker and starts
        // the foreground service.
        click(activity, R.id.tvBoth)
        assertSaved("")
        assertSaved("SS")
        assertEquals(0, pref.getInt("whichClock", -1))
        assertTrue(pref.getBoolean("ScreenSaver", false))
        assertEquals(ComponentName(app, ClockWallpaperService::class.java),
            shadowOf(activity).nextStartedActivity.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        assertEquals(ForegroundService::class.java.name, startedService())
    }

    @Test
    fun screenOffStartsTheOverlayWithTheSavedClockOnlyWhenScreenSaverIsSet() {
        val controller = Robolectric.buildService(ForegroundService::class.java).create()
        // The foreground notification uses a channel named after the package, which the service
        // also registers.
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals(app.packageName, notification.channelId)
        assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel(app.packageName) != null)

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        // Screen-off starts nothing until a screen saver has been set.
        assertNull(shadowOf(app).nextStartedActivity)

        click(setAs(2), R.id.tvScreenSaver)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        val overlay = shadowOf(app).nextStartedActivity
        assertEquals(OverlayClockActivity::class.java.name, overlay.component!!.className)
        val screen = Robolectric.buildActivity(OverlayClockActivity::class.java, overlay).setup().get()
        val clock = screen.findViewById<RelativeLayout>(R.id.rlClock).getChildAt(0) as RotatedDateView
        // Laid out and drawn at 480 × 800 first, because the pivot is checked only after a draw.
        clock.layout(0, 0, 480, 800)
        clock.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)))
        assertEquals(100f, clock.pivotY)
        // Destroys the service so it does not outlive the test.
        controller.destroy()
    }

    companion object {
        /** Whether the face's dial colour shows at one of four diagonal points (the hands cover three at most). */
        fun dialShows(bitmap: Bitmap, dial: Int): Boolean {
            // The dial colour is taken from the centre pixel of the face's resource image.
            val art = BitmapFactory.decodeResource(ApplicationProvider.getApplicationContext<Application>().resources, dial)
            val colour = art.getPixel(art.width / 2, art.height / 2)
            // Samples four points offset diagonally from the centre by 20% of the shorter side. At
            // 480 × 800, r = 96 and the points are (144, 304), (336, 304), (144, 496) and (336,
            // 496). Colours must match exactly.
            val r = minOf(bitmap.width, bitmap.height) * 0.2f
            return listOf(-1 to -1, 1 to -1, -1 to 1, 1 to 1).any { (dx, dy) ->
                bitmap.getPixel((bitmap.width / 2 + dx * r).toInt(), (bitmap.height / 2 + dy * r).toInt()) == colour
            }
        }
    }
}
