/*
 * Drives the settings screen under Robolectric, one test per row. Each test opens a fresh
 * SettingActivity and clicks a row through the helper extensions. It then checks the preferences,
 * alert dialogs, toasts, started intents or shadowed services that the click produced. State
 * shared between tests lives in the AppPref singleton and in BillingStandIn.paidForTest, so both
 * are reset before every test, and the flag and the default time zone are reset again after it.
 * The click and confirm helpers idle the main looper after each tap, so posted work has run before
 * the assertions read the result.
 */
package com.jalsavan.smartnightclock

import android.app.AlertDialog
import android.app.Application
import android.app.WallpaperManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import billing.BillingStandIn
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.activities.LicenseDetailActivity
import com.jalsavan.smartnightclock.activities.SettingActivity
import com.jalsavan.smartnightclock.services.ForegroundService
import org.junit.After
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so AppPref.getInstance() is resolved on every use rather than captured once when
     * the test object is built.
     */
    private val pref get() = AppPref.getInstance()
    /**
     * The default zone as it was when the test object was built, kept so restore() can undo the
     * zone changes made by tickAt.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun clearPrefs() {
        // commit() writes synchronously, so every test starts from empty preferences before any
        // activity reads them.
        pref.sharedPreferences.edit().clear().commit()
        BillingStandIn.paidForTest = false
    }

    @After
    fun restore() {
        BillingStandIn.paidForTest = false
        // tickAt replaces the JVM-wide default zone; without this reset, later tests would see a
        // shifted local time.
        TimeZone.setDefault(zone)
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so its views and
     * listeners are ready to click.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Clicks the view by id and then drains the main looper, so handlers posted by the click have
     * run before the caller asserts.
     */
    private fun SettingActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun SettingActivity.shown(id: Int) = findViewById<View>(id).visibility

    /**
     * The most recent AlertDialog shown anywhere in the test, not necessarily one from the current
     * activity.
     */
    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()

    private fun message() = shadowOf(alert()).message.toString()

    private fun confirm() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pops the next intent this activity started; it is null when nothing was started, which the
     * tests use to check that a click opened nothing.
     */
    private fun SettingActivity.opened() = shadowOf(this).nextStartedActivity

    private fun playStore() = "market://details?id=" + app.packageName

    /** A minute tick while the local time is minute:30. */
    private fun tickAt(minute: Int) {
        val now = System.currentTimeMillis()
        // Picks a zone offset that puts local time at exactly minute:30 past the hour. Example:
        // with now 600,000 ms into the UTC hour and minute 20, the offset is 1,230,000 − 600,000 =
        // 630,000 ms, so UTC 10:00 past the hour plus 10:30 gives local 20:30 past the hour.
        // Offsets may be negative, which SimpleTimeZone accepts.
        TimeZone.setDefault(SimpleTimeZone(((minute * 60 + 30) * 1000L - now % 3_600_000).toInt(), "T"))
        // The running service reacts to the tick broadcast; idle() then delivers it.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        idle()
    }

    @Test
    fun spokenTimeIsStoredRestoredAndSpokenAtTheInterval() {
        val settings = open()
        // Switching TTS on stores "tts", reveals the interval row and starts ForegroundService;
        // the started intent is kept so the service can be built from it below.
        settings.click(R.id.switchTTS)
        assertTrue(pref.getValue("tts", false))
        assertEquals(View.VISIBLE, settings.shown(R.id.llTtsTime))
        val started = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, started.component!!.className)
        settings.click(R.id.rl15Min)
        // 5 is only the fallback default for getValue; 15 comes from tapping the 15-minute row.
        assertEquals(15, pref.getValue<Int>("ttsTimeInterval", 5))

        val reopened = open()
        assertTrue(reopened.findViewById<SwitchCompat>(R.id.switchTTS).isChecked)
        assertEquals(View.VISIBLE, reopened.shown(R.id.llTtsTime))
        // The selected interval shows through its background: the 5-minute row must use the
        // unselected drawable and the 15-minute row the selected one.
        val backgrounds = listOf(R.id.rl5Min, R.id.rl15Min).map { shadowOf(reopened.findViewById<View>(it).background).createdFromResId }
        assertEquals(listOf(R.drawable.drawable_reminder_days_unselected_bg, R.drawable.drawable_reminder_days_selected_bg), backgrounds)

        // Builds the service from the very intent the switch started and runs onStartCommand with
        // flags 0 and start id 1, so its TextToSpeech instance exists before the ticks.
        Robolectric.buildService(ForegroundService::class.java, started).create().startCommand(0, 1)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // With the 15-minute interval, a tick at minute 20 must stay silent and a tick at minute
        // 45 must speak.
        tickAt(20)
        assertNull(tts.lastSpokenText)
        tickAt(45)
        // Date() is formatted in the zone tickAt just installed, so the expected text is the same
        // local time the service saw.
        assertEquals(SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date()), tts.lastSpokenText)

        reopened.click(R.id.switchTTS)
        assertFalse(pref.getValue("tts", true))
        assertEquals(View.GONE, reopened.shown(R.id.llTtsTime))
        // Clears the last text so the final assertion proves that nothing new was spoken after the
        // switch went off.
        tts.clearLastSpokenText()
        tickAt(45)
        assertNull(tts.lastSpokenText)
    }

    /** Robolectric's own WallpaperManager shadow needs API 36 classes: this one records clear(). */
    @Implements(WallpaperManager::class)
    class ClearRecordingWallpaperManager {
        @Implementation
        protected fun clear() {
            cleared++
        }

        companion object {
            var cleared = 0
        }
    }

    @Test
    @Config(shadows = [ClearRecordingWallpaperManager::class])
    fun removeWallpaperAfterConfirming() {
        // The counter is a companion field that survives between tests, so it is zeroed before
        // counting.
        ClearRecordingWallpaperManager.cleared = 0
        val settings = open()
        settings.click(R.id.tvRemoveWallpaper)
        assertEquals(app.getString(R.string.remove_wallpaper_msg), message())
        // Nothing is cleared until the dialog's positive button is pressed.
        assertEquals(0, ClearRecordingWallpaperManager.cleared)
        confirm()
        assertEquals(1, ClearRecordingWallpaperManager.cleared)
        assertEquals(app.getString(R.string.wallpaper_remove_msg), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeScreenSaverOnlyWhenSet() {
        val settings = open()
        settings.click(R.id.tvRemoveScreenSaver)
        // With "ScreenSaver" unset, the click shows only a toast and no confirmation dialog.
        assertEquals(app.getString(R.string.screensaver_not_set_msg), ShadowToast.getTextOfLatestToast())
        pref.setValue("ScreenSaver", true)
        settings.click(R.id.tvRemoveScreenSaver)
        assertEquals(app.getString(R.string.screensaver_remove_msg2), message())
        confirm()
        assertFalse(pref.getValue("ScreenSaver", true))
        assertEquals(app.getString(R.string.screensaver_remove_msg), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareAppOffersAChooser() {
        val settings = open()
        settings.click(R.id.llShareApp)
        val chooser = settings.opened()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; the !! fails the test if it is
        // absent.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(app.getString(R.string.share_app_message), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateAppShowsStarsThenOpensPlayStore() {
        val settings = open()
        // performClick without idle(), so the star state can be checked before the looper
        // advances.
        settings.findViewById<View>(R.id.llRateApp).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        val stars = listOf(R.id.ivRate1, R.id.ivRate2, R.id.ivRate3, R.id.ivRate4, R.id.ivRate5).map { dialog.findViewById<View>(it) }
        // Right after opening, only the first star is visible and the other four are invisible;
        // after two seconds of looper time, all five show.
        assertEquals(listOf(View.VISIBLE) + List(4) { View.INVISIBLE }, stars.map { it.visibility })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(List(5) { View.VISIBLE }, stars.map { it.visibility })
        dialog.findViewById<View>(R.id.tvLater).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Later closes the dialog without starting any activity.
        assertNull(settings.opened())

        settings.click(R.id.llRateApp)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvRateNow).performClick()
        assertFalse(dialog.isShowing)
        // Rate now closes the dialog and opens the Play Store details page for this package.
        assertEquals(playStore(), settings.opened().dataString)
    }

    @Test
    fun checkUpdateOffersPlayStore() {
        val settings = open()
        settings.click(R.id.llCheckUpdate)
        // Confirming the update alert must open the same Play Store page as rating.
        confirm()
        assertEquals(playStore(), settings.opened().dataString)
    }

    @Test
    fun privacyPolicyLoadsOnlineOnly() {
        val settings = open()
        settings.click(R.id.llPrivacy)
        val intent = settings.opened()
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component!!.className)
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        val url = shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The policy screen loads the url passed in the intent's "url" extra into its WebView.
        assertEquals(intent.getStringExtra("url"), url)
        assertTrue(url.startsWith("http"))

        // A null active network makes the app see itself as offline; the next click must show the
        // no-internet alert and start nothing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        settings.click(R.id.llPrivacy)
        assertEquals(app.getString(R.string.no_internet_msg), message())
        assertNull(settings.opened())
    }

    @Test
    fun licencesListTheShippedLibraries() {
        val settings = open()
        settings.click(R.id.llLicenses)
        val intent = settings.opened()
        val licences = Robolectric.buildActivity(LicenseDetailActivity::class.java, intent).setup().get()
        val adapter = licences.findViewById<ListView>(R.id.lvLicenses).adapter
        // Every adapter item is read as a String; any other item type fails the test with a
        // ClassCastException.
        val names = (0 until adapter.count).map { adapter.getItem(it) as String }
        for (library in listOf("AppCompat", "Room", "WorkManager", "Glide", "Retrofit", "Gson", "Firebase", "ColorPicker")) {
            // The library name is the failure message, and a match only needs the name to appear
            // inside some item.
            assertTrue(library, names.any { it.contains(library) })
        }
    }

    @Test
    fun purchaseAndConsentRowsFollowTheFlags() {
        // Opens a new activity each time, so the visibilities reflect the preferences at creation.
        // Expected: the purchase row needs IS_FROM_PLAY_STORE, the consent row also needs
        // EEA_USER, and REMOVE_ADS_KEY hides both.
        fun rows() = open().let { listOf(it.shown(R.id.llInApp), it.shown(R.id.llConsent)) }
        assertEquals(listOf(View.GONE, View.GONE), rows())
        pref.setValue("IS_FROM_PLAY_STORE", true)
        assertEquals(listOf(View.VISIBLE, View.GONE), rows())
        pref.setValue("EEA_USER", true)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), rows())
        pref.setValue("REMOVE_ADS_KEY", true)
        assertEquals(listOf(View.GONE, View.GONE), rows())
    }

    @Test
    fun buyAdFreeRunsThePurchase() {
        pref.setValue("IS_FROM_PLAY_STORE", true)
        // A pending purchase must stop the buy flow at the pending message and leave the ad-free
        // flag unset.
        pref.setValue("IS_PURCHASE_PENDING", true)
        val settings = open()
        settings.click(R.id.llInApp)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvBuy).performClick()
        assertEquals(app.getString(R.string.purchase_pending_msg), message())
        assertEquals(View.VISIBLE, settings.shown(R.id.llInApp))
        assertFalse(pref.getValue("REMOVE_ADS_KEY", false))

        // With the billing flag set, the same buy tap completes: the dialog closes, REMOVE_ADS_KEY
        // is stored, and both the purchase row and the ads row hide without reopening the screen.
        BillingStandIn.paidForTest = true
        settings.click(R.id.llInApp)
        val buyDialog = ShadowDialog.getLatestDialog()
        buyDialog.findViewById<View>(R.id.tvBuy).performClick()
        assertFalse(buyDialog.isShowing)
        assertTrue(pref.getValue("REMOVE_ADS_KEY", false))
        assertEquals(listOf(View.GONE, View.GONE), listOf(settings.shown(R.id.llInApp), settings.shown(R.id.rlAds)))
    }

    @Test
    fun consentShowsTheFormOnline() {
        pref.setValue("IS_FROM_PLAY_STORE", true)
        pref.setValue("EEA_USER", true)
        val settings = open()
        settings.click(R.id.llConsent)
        val form = alert()
        // Accepting the consent form closes it, while the consent row itself stays visible.
        confirm()
        assertFalse(form.isShowing)
        assertEquals(View.VISIBLE, settings.shown(R.id.llConsent))
    }

    @Test
    fun backShowsTheInterstitial() {
        val settings = open()
        settings.click(R.id.ivEnd)
        // Tapping back shows an alert whose message is "Ad", and the screen finishes.
        assertEquals("Ad", message())
        assertTrue(settings.isFinishing)
    }
}
