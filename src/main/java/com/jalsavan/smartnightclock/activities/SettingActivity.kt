/*
 * Builds the settings screen, routing every tap through one click handler and keeping its choices
 * in shared AppPref keys. On creation, init sets the header, hides rows based on stored flags,
 * loads ads, wires listeners and then restores the text-to-speech state. Each TTS interval tap
 * both redraws the highlight and stores the minutes, while the switch stores the on/off flag and
 * can start ForegroundService. One toast field is shared by every message so that back navigation
 * and destruction can cancel whichever toast was shown last.
 */
package com.jalsavan.smartnightclock.activities

import android.app.WallpaperManager
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.services.ForegroundService
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import utils.AdHelper
import utils.DialogHelper
import utils.NetworkHelper
import listeners.ActivityCallbacks
import logging.Logger

/**
 * Acts as its own presenter and click listener, so the base class and every registered view call
 * back into this instance.
 */
class SettingActivity : BaseActivity(), ActivityCallbacks, View.OnClickListener {
    override fun getPresenter(): ActivityCallbacks {
            return this
        }
    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    /**
     * Cancels any pending toast first so it does not linger over the next screen, then shows an
     * interstitial before the default back handling runs.
     */
    override fun onBackPressed() {
        toast?.cancel()
        AdHelper.showInterstitialAd(this)
        super.onBackPressed()
    }

    /**
     * A null view or an id not listed here matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEnd -> {
                onBackPressed()
            }

            R.id.llCheckUpdate -> {
                DialogHelper.showCheckUpdateDialog(this)
            }

            R.id.llLicenses -> {
                openLicenses()
            }

            R.id.llShareApp -> {
                NetworkHelper.shareApp(this, getString(R.string.share_app_message))
            }

            R.id.llPrivacy -> {
                openPrivacy()
            }

            R.id.llConsent -> {
                handleConsent()
            }

            R.id.llRateApp -> {
                showRateAppDialog {
                    NetworkHelper.openPlayStore(this@SettingActivity)
                }
            }

            R.id.llInApp -> {
                showBuyAdFreeDialog()
            }
            // Each interval branch redraws the highlight and then stores the minutes, so the
            // stored value and the highlighted row match until initTtsSettings next reads it.
            R.id.rl5Min -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl5Min)
                selectTtsInterval(selectedView)
                AppPref.getInstance().setValue("ttsTimeInterval", 5)

            }
            R.id.rl10Min -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl10Min)
                selectTtsInterval(selectedView)
                AppPref.getInstance().setValue("ttsTimeInterval", 10)

            }
            R.id.rl15Min -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl15Min)
                selectTtsInterval(selectedView)
                AppPref.getInstance().setValue("ttsTimeInterval", 15)

            }
            R.id.rl20Min -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl20Min)
                selectTtsInterval(selectedView)
                AppPref.getInstance().setValue("ttsTimeInterval", 20)

            }
            R.id.rl30Min -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl30Min)
                selectTtsInterval(selectedView)
                AppPref.getInstance().setValue("ttsTimeInterval", 30)

            }
            // The wallpaper is cleared only after the user confirms in the dialog, and the
            // dialog's confirm button is labelled with the remove string.
            R.id.tvRemoveWallpaper -> {
                DialogHelper.showConfirmationDialog(this,getString(R.string.remove_wallpaper_msg), {
                    val wpm: WallpaperManager = WallpaperManager.getInstance(this)
                    // WallpaperManager.clear can throw, for example when the app lacks permission
                    // to set the wallpaper. In that case only a log line is written and no toast
                    // appears.
                    try {
                        // Clear the wallpaper
                        wpm.clear()
                        toast= Toast.makeText(
                            this,
                            getString(R.string.wallpaper_remove_msg),
                            Toast.LENGTH_LONG
                        )
                        toast!!.setGravity(Gravity.CENTER, 0, 0)
                        toast!!.show()
                    } catch (e: java.lang.Exception) {
                        Logger.log("SettingActivity","Error for removing wallpaper")
                    }
                }, getString(R.string.remove))
            }
            // Removing the screensaver only sets the ScreenSaver flag to false. When the flag is
            // already false, an informational toast is shown and no dialog opens.
            R.id.tvRemoveScreenSaver -> {
                if (AppPref.getInstance().getValue( "ScreenSaver", false)) {
                    DialogHelper.showConfirmationDialog(this,getString(R.string.screensaver_remove_msg2), {
                        AppPref.getInstance().setValue("ScreenSaver", false)
                        toast= Toast.makeText(
                            this,
                            getString(R.string.screensaver_remove_msg),
                            Toast.LENGTH_LONG
                        )
                        toast!!.setGravity(Gravity.CENTER, 0, 0)
                        toast!!.show()
                    }, getString(R.string.remove))
                } else {
                    toast= Toast.makeText(
                        this,
                        getString(R.string.screensaver_not_set_msg),
                        Toast.LENGTH_LONG
                    )
                    toast!!.setGravity(Gravity.CENTER, 0, 0)
                    toast!!.show()
                }
            }
        }

    }

    /**
     * Reads the stored flags again and adjusts the rows. When ads are removed, the banner, consent
     * and in-app rows are hidden. Otherwise ads are loaded, and if init already ran this is a
     * second load request.
     */
    override fun onComplete() {
        val adsRemoved: Boolean =
            AppPref.getInstance().getValue( "REMOVE_ADS_KEY", false)

        if (adsRemoved) {
            findViewById<RelativeLayout>(R.id.rlAds)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llConsent)?.visibility = View.GONE
        } else {
            initAds()
        }

        // The same REMOVE_ADS_KEY is read a second time here, so this hides the in-app row under
        // exactly the same condition as the branch above.
        val isAdsRemoved: Boolean =
            AppPref.getInstance().getValue( "REMOVE_ADS_KEY", false)
        if (isAdsRemoved) {
            findViewById<LinearLayout>(R.id.llInApp)?.visibility = View.GONE
        }

        // A stored pending purchase causes the dialog to appear every time this method runs, until
        // something else clears the flag.
        val isPurchasePending: Boolean =
            AppPref.getInstance().getValue( "IS_PURCHASE_PENDING", false)

        if (isPurchasePending){
            DialogHelper.showPurchasePendingDialog(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Resets all five interval rows and then highlights the given one, so at most one row looks
     * selected. The argument must be one of these five rows, otherwise none of them stays
     * highlighted.
     */
    private fun selectTtsInterval(selectedView: RelativeLayout) {
        // Reset all buttons to normal background
        findViewById<RelativeLayout>(R.id.rl5Min).setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        findViewById<RelativeLayout>(R.id.rl10Min).setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        findViewById<RelativeLayout>(R.id.rl15Min).setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        findViewById<RelativeLayout>(R.id.rl20Min).setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)
        findViewById<RelativeLayout>(R.id.rl30Min).setBackgroundResource(R.drawable.drawable_reminder_days_unselected_bg)

        // Apply selection background to the selected button
        selectedView.setBackgroundResource(R.drawable.drawable_reminder_days_selected_bg)
    }


    /**
     * Row visibility is decided from stored flags before listeners are attached. Rows hidden here
     * stay hidden even though they still get listeners.
     */
    private fun init() {
        findViewById<AppCompatImageView>(R.id.ivEnd)?.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvTitle)?.text = getString(R.string.settings)
        findViewById<AppCompatImageView>(R.id.ivEnd)?.setImageResource(R.drawable.ic_back)

        val adsRemoved: Boolean =
            AppPref.getInstance().getValue( "REMOVE_ADS_KEY", false)

        // In-app purchase and consent are only offered for Play Store installs with ads still shown
        if (adsRemoved || !AppPref.getInstance().getValue( "IS_FROM_PLAY_STORE", false)) {
            findViewById<LinearLayout>(R.id.llInApp)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llConsent)?.visibility = View.GONE
        }

        // Consent also needs EEA_USER, so a Play Store install with ads still shown but EEA_USER
        // false still has no consent row.
        val consentUser: Boolean =
            AppPref.getInstance().getValue( "EEA_USER", false)
        if (!consentUser) {
            findViewById<LinearLayout>(R.id.llConsent)?.visibility = View.GONE
        }

        // setClickListeners must run before initTtsSettings. Restoring a checked switch then fires
        // the change listener, which shows the interval row and starts the service if needed.
        initAds()
        setClickListeners()
        initTtsSettings()


    }

    private fun openLicenses() {
        launchActivity(Intent(this, LicenseDetailActivity::class.java))
    }

    /**
     * The privacy page is opened only when a network connection is reported, otherwise the
     * no-internet dialog is shown.
     */
    private fun openPrivacy() {
        if (NetworkHelper.isOnline(this)) {
            openPrivacyPolicy()
        } else {
            DialogHelper.showNoInternetDialog(this)
        }

    }

    private fun openPrivacyPolicy() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra(
            "url", "http://privacy.example:8081/consent/policy/app"
        )
        startActivity(intent)
    }

    /**
     * Shows the consent form only when online and ads are not removed. If ads were removed after
     * the screen was built, the row is hidden instead.
     */
    private fun handleConsent() {
        if (NetworkHelper.isOnline(this)) {
            val adsRemoved: Boolean =
                AppPref.getInstance().getValue( "REMOVE_ADS_KEY", false)
            if (!adsRemoved) {
                showConsentForm()
            } else {
                findViewById<LinearLayout>(R.id.llConsent).visibility = View.GONE
            }

        } else {
            DialogHelper.showNoInternetDialog(this)
        }
    }


    /**
     * The purchase flow starts from the dialog's confirm callback and only when online, so going
     * offline never reaches purchaseAdFree.
     */
    private fun showBuyAdFreeDialog() {
        if (NetworkHelper.isOnline(this)) {
            showDialogBuyAdFree {
                    purchaseAdFree()
                }
        } else {
            DialogHelper.showNoInternetDialog(this)
        }
    }

    /**
     * The switch lookup has no null-safe call, so the layout must contain switchTTS or this line
     * throws.
     */
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivEnd)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llInApp)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llConsent)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llShareApp)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPrivacy)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llRateApp)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llLicenses)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCheckUpdate)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl5Min)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl10Min)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl15Min)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl20Min)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl30Min)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvRemoveWallpaper)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvRemoveScreenSaver)?.setOnClickListener(this)
        val switch = findViewById<SwitchCompat>(R.id.switchTTS)

        // This listener fires only when the checked state actually changes. Setting the same value
        // again from code does not run it.
        switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                AppPref.getInstance().setValue( "tts", true)
                findViewById<LinearLayout>(R.id.llTtsTime).visibility = View.VISIBLE
                // The service is started only when isServiceRunning reports it is not running.
                // Turning the switch off stores false but does not stop the service.
                if (!isServiceRunning(ForegroundService::class.java)) {
                    startForegroundService()
                }
            } else {
                AppPref.getInstance().setValue( "tts", false)
                findViewById<LinearLayout>(R.id.llTtsTime).visibility = View.GONE
            }
        }
    }

    /**
     * If the stored flag is false and the switch is already unchecked, no change event fires. The
     * interval row then keeps the visibility it was given in the layout.
     */
    private fun initTtsSettings() {
        val switch = findViewById<SwitchCompat>(R.id.switchTTS)
        val status: Boolean = AppPref.getInstance().getValue("tts", false)
        switch.isChecked = status

        // Defaults to 5 minutes when nothing is stored. A stored value outside 5, 10, 15, 20 or 30
        // matches no branch, so every row keeps its layout background.
        val intervalMinutes: Int = AppPref.getInstance().getValue( "ttsTimeInterval", 5)
        when (intervalMinutes) {
            5 -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl5Min)
                selectTtsInterval(selectedView)
            }
            10 -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl10Min)
                selectTtsInterval(selectedView)
            }
            15 -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl15Min)
                selectTtsInterval(selectedView)
            }
            20 -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl20Min)
                selectTtsInterval(selectedView)
            }
            30 -> {
                val selectedView = findViewById<RelativeLayout>(R.id.rl30Min)
                selectTtsInterval(selectedView)
            }
        }
    }

    /**
     * Loads a banner into the rlAds container and preloads an interstitial, which onBackPressed
     * later shows.
     */
    private fun initAds() {
        val adContainer = findViewById<RelativeLayout>(R.id.rlAds)
        AdHelper.loadBannerAd(this, adContainer)
        AdHelper.loadInterstitialAd(this)
    }

    /**
     * ContextCompat calls startForegroundService on API 26 and above and startService below, so
     * this one call covers every supported version.
     */
    private fun startForegroundService() {
        ContextCompat.startForegroundService(this, Intent(this, ForegroundService::class.java))
    }

    /**
     * Holds only the most recent toast, because each new message replaces the reference. An
     * earlier toast still on screen is not cancelled here.
     */
    private var toast: Toast? = null
    override fun onDestroy() {
        super.onDestroy()
        toast?.cancel()
    }
}
