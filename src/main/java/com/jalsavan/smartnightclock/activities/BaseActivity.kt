package com.jalsavan.smartnightclock.activities

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import billing.BillingStandIn
import com.common.module.storage.AppPref
import consent.ConsentForm
import listeners.ActivityCallbacks
import utils.AdHelper

/**
 * Base of the app's screens: sets the layout that getLayoutId names and reports finished flows to
 * getPresenter.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set when the app goes to the background. A screen that opens another app for a result clears
     * it in onActivityResult, so only a real return to the app shows the app-open ad.
     */
    class LockManager {
        private var locked = false

        fun setLocked(value: Boolean) {
            locked = value
        }

        fun isLocked() = locked
    }

    companion object {
        val lockManager = LockManager()
    }

    abstract fun getLayoutId(): Int?

    abstract fun getPresenter(): ActivityCallbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLayoutId()?.let { setContentView(it) }
    }

    override fun onResume() {
        super.onResume()
        if (lockManager.isLocked()) {
            lockManager.setLocked(false)
            AdHelper.loadInterstitialAd(this)
            AdHelper.showInterstitialAd(this)
            // A fresh one for the screen's own back press.
            AdHelper.loadInterstitialAd(this)
        }
    }

    @Suppress("DEPRECATION")
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Buys the ad-free product through the billing service; a paid answer removes the ads.
     */
    fun purchaseAdFree() {
        BillingStandIn.purchase(packageName + ".adfree") { paid ->
            if (paid) {
                AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
                AppPref.getInstance().setValue(AppPref.IS_PURCHASE_PENDING, false)
            }
            getPresenter().onComplete()
        }
    }

    fun showConsentForm() {
        ConsentForm.show(this) { getPresenter().onComplete() }
    }
}
