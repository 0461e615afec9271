/*
 * Covers three entry points outside the main screens: the analog home-screen widget, push handling
 * in FCMIntentService, and the exit screen reached by pressing back on the launcher. Before each
 * test, the shared preferences are cleared and any ForegroundService instance is destroyed. The
 * widget test reads the drawn bitmap from the shadow widget host. The push test inspects the
 * posted notifications. The exit test drives ExitActivity from the intent the launcher started.
 */
package com.jalsavan.smartnightclock

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.common.module.storage.AppPref
import com.google.firebase.messaging.RemoteMessage
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.notification.push.service.FCMIntentService
import com.jalsavan.smartnightclock.services.ForegroundService
import com.jalsavan.smartnightclock.widget.NewAppWidget
import com.module.activities.ExitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetPushExitTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val pref get() = AppPref.getInstance().sharedPreferences

    @Before
    fun setUp() {
        pref.edit().clear().commit()
        ForegroundService.getInstance()?.onDestroy() // one left running by another test
    }

    @Test
    fun widgetDrawsTheSavedFaceAndStartsTheService() {
        // Saves a full analog face as drawable ids under the four keys the widget is expected to
        // draw from.
        pref.edit().putInt("analogBg", R.drawable.ic_bg3).putInt("analogHour", R.drawable.ic_hour3)
            .putInt("analogMin", R.drawable.ic_min3).putInt("analogSec", R.drawable.ic_sec3).commit()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(NewAppWidget::class.java, R.layout.new_app_widget)
        // Creating the widget must record the new widget id under "widgetId_Analog".
        assertEquals(id, pref.getInt("widgetId_Analog", -1))
        val image = manager.getViewFor(id).findViewById<ImageView>(R.id.customClock)
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertEquals(400, bitmap.width)
        assertTrue(SetAsTest.dialShows(bitmap, R.drawable.ic_bg3))
        // Creating the widget must also start ForegroundService.
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        repeat(2) { // every tap opens the app, not just the first
            image.performClick()
            assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }

        // With no saved face, the widget is expected to fall back to the ic_bg1 dial.
        pref.edit().clear().commit()
        val fallback = manager.createWidget(NewAppWidget::class.java, R.layout.new_app_widget)
        val face1 = (manager.getViewFor(fallback).findViewById<ImageView>(R.id.customClock).drawable as BitmapDrawable).bitmap
        assertTrue(SetAsTest.dialShows(face1, R.drawable.ic_bg1))
    }

    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(FCMIntentService::class.java).create().get()
        // The pairs go straight into the message bundle, so onMessageReceived sees them as if
        // delivered by Firebase.
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
    }

    /**
     * Builds the bundle pairs of a notification message; the body is derived from the title so the
     * two can be matched in the assertions.
     */
    private fun notification(title: String) = arrayOf("gcm.n.e" to "1", "gcm.n.title" to title, "gcm.n.body" to "Body of $title")

    @Test
    fun pushWithANotificationPostsItButNotDataOnlyOrWithAdsRemoved() {
        push(*notification("Hello"))
        // A data-only message, with no notification keys, must post nothing.
        push("score" to "3")
        AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
        // Once ads are removed, even a notification message must post nothing.
        push(*notification("Hidden"))

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Hello"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
        val shown = posted.single()
        // Notifications go to the channel named by the package name plus "PUSH".
        assertEquals(app.packageName + "PUSH", shown.channelId)
        assertEquals("Body of Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(SplashActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun backOnTheLauncherOpensExitWhereNoReturnsAndYesCloses() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each call presses back on the launcher, checks that ExitActivity was started and builds
        // it from that intent.
        fun exit(): ExitActivity {
            splash.onBackPressed()
            val intent = shadowOf(splash).nextStartedActivity
            assertEquals(ExitActivity::class.java.name, intent.component!!.className)
            return Robolectric.buildActivity(ExitActivity::class.java, intent).setup().get()
        }
        val no = exit()
        no.findViewById<View>(R.id.btnNo).performClick()
        // No closes only the exit screen and leaves the launcher running.
        assertTrue(no.isFinishing)
        assertFalse(splash.isFinishing)

        val yes = exit()
        yes.findViewById<View>(R.id.btnYes).performClick()
        assertTrue(yes.isFinishing)
    }
}
