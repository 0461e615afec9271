/*
 * Shows a preview of one chosen clock (analog, digital or edge, picked by the integer extra
 * fromWhichClock) and lets the user apply it as a live wallpaper, as a screen saver, or both. init
 * builds the preview from the serialized model in the launch extras and keeps that model in a
 * field. The click handlers later copy that same model's values into AppPref, using separate key
 * sets for wallpaper and screen saver, then open the system live wallpaper picker or start
 * ForegroundService. On API 29 and above, the screen saver paths first need the
 * draw-over-other-apps permission, which is requested through a settings screen whose result comes
 * back to onActivityResult with code 89. The key whichClock records the clock type last applied.
 */
package com.jalsavan.smartnightclock.activities

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.clockview.DateTimeView
import app.clockview.RotatedDateView
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.customfiles.AnalogClock
import com.jalsavan.smartnightclock.datalayers.model.AnalogClockModel
import com.jalsavan.smartnightclock.datalayers.model.DigitalAndEdgeModel
import com.jalsavan.smartnightclock.services.ClockWallpaperService
import com.jalsavan.smartnightclock.services.DigitalClockWallpaperService
import com.jalsavan.smartnightclock.services.EdgeClockWallpaperService
import com.jalsavan.smartnightclock.services.ForegroundService
import listeners.ActivityCallbacks
import utils.AdHelper
import utils.DialogHelper

class SetWallpaperAndScreenSaverActivity : BaseActivity(), ActivityCallbacks {
    /**
     * Preview views; only the one matching clockType is created and added to rlClock.
     */
    private var analogClock: AnalogClock? = null
    private var digitalClock: DateTimeView? = null
    private var edgeClock: RotatedDateView? = null
    /**
     * 0 is analog, 1 is digital and 2 is edge; it is read from the fromWhichClock extra and stays
     * 0 when the activity has no extras. Every when on it ignores other values, so an unknown type
     * shows no preview and the wallpaper button does nothing, while the screen saver paths still
     * set the ScreenSaver flag and start the service.
     */
    private var clockType: Int = 0
    private lateinit var appPref: AppPref

    /**
     * Set only in setupClockView, in the branch matching clockType; the save methods read them, so
     * each is usable only for that same clock type.
     */
    private lateinit var analogClockModel: AnalogClockModel
    private lateinit var digitalAndEdgeModel: DigitalAndEdgeModel

    /**
     * Kept so onDestroy can cancel a toast still on screen; replaced each time a new one is shown.
     */
    private lateinit var toast: Toast

    override fun getLayoutId(): Int? {
        return R.layout.activity_set_wallpaper_and_screen_saver
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Clears the lock flag for any request that returns, before checking which request it was.
        BaseActivity.lockManager.setLocked(false)
        // 89: overlay permission request
        if (requestCode == 89) {
            // Checked again because the user may return from settings without granting the
            // permission; below API 29 no permission was requested, so this branch does not run.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && Settings.canDrawOverlays(this)) {
                setAsScreenSaver()
                toast = Toast.makeText(this, getString(R.string.screen_saver_toast_msg), Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
    }

    /**
     * Loads the banner and interstitial again whenever this callback fires, in addition to the
     * load done in init.
     */
    override fun onComplete() {
        setupAds()
    }

    /**
     * Returns true when the screen saver may proceed: on API 28 or lower, or when overlay
     * permission is already held. Otherwise it shows a dialog whose button opens the settings page
     * and returns false, so the caller stops and the work resumes only in onActivityResult.
     */
    private fun requestOverlayPermissionIfNeeded(): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (!Settings.canDrawOverlays(this)) {
                DialogHelper.showMessageDialog(
                        this@SetWallpaperAndScreenSaverActivity,
                        getString(R.string.ask_for_overlay_permission),
                        { v: View -> openOverlayPermissionSettings(this@SetWallpaperAndScreenSaverActivity, v) },
                        getString(R.string.allow)
                )
                return false
            }
        }
        return true
    }

    private fun openOverlayPermissionSettings(activity: SetWallpaperAndScreenSaverActivity, view: View) {
        // The package: URI opens the overlay page for this app directly; onActivityResult matches
        // on request code 89.
        activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}")), 89)
    }

    private fun setupAds() {
        val adContainer = findViewById<RelativeLayout>(R.id.rlAds)
        AdHelper.loadBannerAd(this, adContainer)
        AdHelper.loadInterstitialAd(this)
    }

    /**
     * Reads the clock type and its model from the extras and swaps the preview in rlClock. Analog
     * uses AnalogClockModel under the key AnalogClockModel. Digital and edge both use
     * DigitalAndEdgeModel under the key DigitalClockModel and differ only in view class and text
     * size.
     */
    private fun setupClockView() {

        val extras = intent.extras
        if (extras != null) {
            clockType = extras.getInt("fromWhichClock")
            when (clockType) {

                0 -> {
                    // The cast throws if the extra is missing or holds another type.
                    analogClockModel = extras.getSerializable("AnalogClockModel") as AnalogClockModel
                    analogClock = AnalogClock(
                            this,
                            null,
                            0,
                            analogClockModel.background,
                            analogClockModel.hour,
                            analogClockModel.min,
                            analogClockModel.sec
                    )

                    // Clears any earlier preview so only one clock view sits in the container.
                    if (findViewById<RelativeLayout>(R.id.rlClock).parent != null)
                        findViewById<RelativeLayout>(R.id.rlClock).removeAllViews()

                    findViewById<RelativeLayout>(R.id.rlClock).addView(analogClock)
                }

                1 -> {
                    digitalAndEdgeModel = extras.getSerializable("DigitalClockModel") as DigitalAndEdgeModel
                    digitalClock = DateTimeView(
                            this,
                            null,
                            0,
                            digitalAndEdgeModel.solidColor,
                            digitalAndEdgeModel.font,
                            R.dimen.largerSize,
                            R.dimen.normalSize,
                            R.color.black2,
                            digitalAndEdgeModel.gradient1,
                            digitalAndEdgeModel.gradient2,
                            digitalAndEdgeModel.orientation,
                            digitalAndEdgeModel.isFromColorSelection,
                            digitalAndEdgeModel.position
                    )

                    if (findViewById<RelativeLayout>(R.id.rlClock).parent != null)
                        findViewById<RelativeLayout>(R.id.rlClock).removeAllViews()

                    findViewById<RelativeLayout>(R.id.rlClock).addView(digitalClock)
                }

                2 -> {
                    digitalAndEdgeModel = extras.getSerializable("DigitalClockModel") as DigitalAndEdgeModel
                    edgeClock = RotatedDateView(
                            this,
                            null,
                            0,
                            digitalAndEdgeModel.solidColor,
                            digitalAndEdgeModel.font,
                            R.dimen.xxLargeSize,
                            R.color.black2,
                            digitalAndEdgeModel.gradient1,
                            digitalAndEdgeModel.gradient2,
                            digitalAndEdgeModel.orientation,
                            digitalAndEdgeModel.isFromColorSelection,
                            digitalAndEdgeModel.position
                    )

                    if (findViewById<RelativeLayout>(R.id.rlClock).parent != null)
                        findViewById<RelativeLayout>(R.id.rlClock).removeAllViews()

                    findViewById<RelativeLayout>(R.id.rlClock).addView(edgeClock)
                }

            }
        }
    }

    /**
     * Returns the activity itself as the ActivityCallbacks, so its own onComplete is the one used.
     */
    override fun getPresenter(): ActivityCallbacks {
        return this
    }

    private fun setupClickListeners() {
        // Each handler receives this same activity as its activity argument. tvLiveWallpaper sets
        // only the wallpaper, tvScreenSaver only the screen saver, and tvBoth does both.
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { view -> onBackClicked(this, view) }
        findViewById<AppCompatTextView>(R.id.tvLiveWallpaper).setOnClickListener { view -> onSetAsClicked(this, view) }
        findViewById<AppCompatTextView>(R.id.tvScreenSaver).setOnClickListener { view -> onScreenSaverClicked(this, view) }
        findViewById<AppCompatTextView>(R.id.tvBoth).setOnClickListener { view -> onSetLiveWallpaperClicked(this, view) }
    }

    /**
     * Order matters: appPref must be set before any click can reach the save methods, and
     * setupClockView fills the model fields before the listeners that read them are attached.
     */
    private fun init() {
        setupTitleAndGradient()
        appPref = AppPref.getInstance()
        setupAds()
        setupClockView()
        setupClickListeners()
    }

    private fun onBackClicked(activity: SetWallpaperAndScreenSaverActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * Dispatches to the live wallpaper setter for the current clock type; no overlay permission is
     * asked for on this path.
     */
    private fun onSetAsClicked(activity: SetWallpaperAndScreenSaverActivity, view: View) {
        when (activity.clockType) {
            0 -> {
                activity.setAnalogAsLiveWallpaper()
            }
            1 -> {
                activity.setDigitalAsLiveWallpaper()
            }
            2 -> {
                activity.setEdgeAsLiveWallpaper()
            }
        }
    }

    private fun onScreenSaverClicked(activity: SetWallpaperAndScreenSaverActivity, view: View) {
        if (activity.requestOverlayPermissionIfNeeded()) {
            activity.setAsScreenSaver()

            toast = Toast.makeText(activity, getString(R.string.screen_saver_toast_msg), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    /**
     * Handles tvBoth by saving the screen saver settings first and then opening the wallpaper
     * picker. The live wallpaper setters call finish, which only schedules the close, so the
     * whichClock write and the service check after them still run.
     */
    private fun onSetLiveWallpaperClicked(activity: SetWallpaperAndScreenSaverActivity, view: View) {
        if (activity.requestOverlayPermissionIfNeeded()) {
            when (activity.clockType) {
                0 -> {
                    activity.setAsScreenSaver()
                    activity.setAnalogAsLiveWallpaper()
                    // Writes the same value that setAsScreenSaver has just stored.
                    activity.appPref.setValue("whichClock", 0)
                }
                1 -> {
                    activity.setAsScreenSaver()
                    activity.setDigitalAsLiveWallpaper()
                    activity.appPref.setValue("whichClock", 1)
                }
                2 -> {
                    activity.setAsScreenSaver()
                    activity.setEdgeAsLiveWallpaper()
                    activity.appPref.setValue("whichClock", 2)
                }
            }

            if (!activity.isServiceRunning(ForegroundService::class.java)) {
                activity.startForegroundService()
            }

        }
    }

    /**
     * Stores the analog model under the live wallpaper keys, then opens the system picker
     * preselected on ClockWallpaperService and closes this screen. These keys differ from the SS
     * keys used by setAsScreenSaver, so the wallpaper and the screen saver can keep different
     * looks.
     */
    private fun setAnalogAsLiveWallpaper() {
        appPref.setValue("analogBg", analogClockModel.background)
        appPref.setValue("analogHour", analogClockModel.hour)
        appPref.setValue("analogMin", analogClockModel.min)
        appPref.setValue("analogSec", analogClockModel.sec)

        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, ClockWallpaperService::class.java))
        startActivity(intent)
        finish()
    }

    /**
     * Same flow for the digital clock: the values go to plain keys such as solidColor and font,
     * and the picker is preselected on DigitalClockWallpaperService.
     */
    private fun setDigitalAsLiveWallpaper() {
        appPref.setValue("solidColor", digitalAndEdgeModel.solidColor)
        appPref.setValue("font", digitalAndEdgeModel.font)
        appPref.setValue("gradient1", digitalAndEdgeModel.gradient1)
        appPref.setValue("gradient2", digitalAndEdgeModel.gradient2)
        appPref.setValue("orientation", digitalAndEdgeModel.orientation)
        appPref.setValue("colorSelection", digitalAndEdgeModel.isFromColorSelection)
        appPref.setValue("position", digitalAndEdgeModel.position)

        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, DigitalClockWallpaperService::class.java))
        startActivity(intent)
        finish()
    }

    /**
     * Uses the same model type as the digital clock but stores it under keys ending in Edge, so a
     * digital wallpaper setting and an edge one do not overwrite each other.
     */
    private fun setEdgeAsLiveWallpaper() {
        appPref.setValue("solidColorEdge", digitalAndEdgeModel.solidColor)
        appPref.setValue("fontEdge", digitalAndEdgeModel.font)
        appPref.setValue("gradient1Edge", digitalAndEdgeModel.gradient1)
        appPref.setValue("gradient2Edge", digitalAndEdgeModel.gradient2)
        appPref.setValue("orientationEdge", digitalAndEdgeModel.orientation)
        appPref.setValue("colorSelectionEdge", digitalAndEdgeModel.isFromColorSelection)
        appPref.setValue("positionEdge", digitalAndEdgeModel.position)

        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, EdgeClockWallpaperService::class.java))
        startActivity(intent)
        finish()
    }

    /**
     * Saves the current model under keys ending in SS (EdgeSS for the edge clock), records
     * whichClock, sets the ScreenSaver flag and starts ForegroundService if it is not already
     * running. On API 29 and above, callers need overlay permission; every caller checks it first.
     */
    private fun setAsScreenSaver() {
        when (clockType) {
            0 -> {

                appPref.setValue("analogBgSS", analogClockModel.background)
                appPref.setValue("analogHourSS", analogClockModel.hour)
                appPref.setValue("analogMinSS", analogClockModel.min)
                appPref.setValue("analogSecSS", analogClockModel.sec)
                appPref.setValue("whichClock", 0)

            }

            1 -> {

                appPref.setValue("solidColorSS", digitalAndEdgeModel.solidColor)
                appPref.setValue("fontSS", digitalAndEdgeModel.font)
                appPref.setValue("gradient1SS", digitalAndEdgeModel.gradient1)
                appPref.setValue("gradient2SS", digitalAndEdgeModel.gradient2)
                appPref.setValue("orientationSS", digitalAndEdgeModel.orientation)
                appPref.setValue("colorSelectionSS", digitalAndEdgeModel.isFromColorSelection)
                appPref.setValue("positionSS", digitalAndEdgeModel.position)
                appPref.setValue("whichClock", 1)

            }

            2 -> {

                appPref.setValue("solidColorEdgeSS", digitalAndEdgeModel.solidColor)
                appPref.setValue("fontEdgeSS", digitalAndEdgeModel.font)
                appPref.setValue("gradient1EdgeSS", digitalAndEdgeModel.gradient1)
                appPref.setValue("gradient2EdgeSS", digitalAndEdgeModel.gradient2)
                appPref.setValue("orientationEdgeSS", digitalAndEdgeModel.orientation)
                appPref.setValue("colorSelectionEdgeSS", digitalAndEdgeModel.isFromColorSelection)
                appPref.setValue("positionEdgeSS", digitalAndEdgeModel.position)
                appPref.setValue("whichClock", 2)

            }
        }

        // Set regardless of clockType, even when no branch above matched.
        appPref.setValue("ScreenSaver", true)

        if (!isServiceRunning(ForegroundService::class.java)) {
            startForegroundService()
        }
    }

    private fun setupTitleAndGradient() {
        // Titles
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.set_as)

        findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(R.drawable.ic_back)
        findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.VISIBLE

        // Vertical gradient from light_pink at y 0 to light_blue at the tvHeading line height,
        // repeated below that. With a line height of 60 px, the colors cycle every 60 px. One
        // shader object is shared by all three option labels.
        val textShader: Shader = LinearGradient(
            0f,
            0f,
            0f,
            findViewById<AppCompatTextView>(R.id.tvHeading).lineHeight.toFloat(),
            ContextCompat.getColor(this, R.color.light_pink),
            ContextCompat.getColor(this, R.color.light_blue),
            Shader.TileMode.REPEAT
        )
        findViewById<AppCompatTextView>(R.id.tvLiveWallpaper).paint.shader = textShader
        findViewById<AppCompatTextView>(R.id.tvBoth).paint.shader = textShader
        findViewById<AppCompatTextView>(R.id.tvScreenSaver).paint.shader = textShader
    }

    /**
     * ContextCompat calls startForegroundService on API 26 and above and plain startService before
     * that.
     */
    private fun startForegroundService() {
        val serviceIntent = Intent(this, ForegroundService::class.java)
        ContextCompat.startForegroundService(this, serviceIntent)
    }

    override fun onDestroy() {
        // isInitialized guards the lateinit field, which stays unset if no toast was ever shown.
        // Cancelling hides a long toast that is still showing when the screen closes.
        if (::toast.isInitialized)
            toast.cancel()
        super.onDestroy()
    }
}
