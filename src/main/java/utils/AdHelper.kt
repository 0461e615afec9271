/*
 * Holds at most one loaded interstitial and one rewarded ad between calls. Banner, native and
 * interstitial loading all check the stored remove-ads flag first, while rewarded ads are made
 * regardless of it.
 */
package utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.common.module.storage.AppPref
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * The app's ads, through the ads SDK (a stand-in here, see stubs/). Nothing shows once ads are
 * removed.
 */
object AdHelper {
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    /**
     * Reads REMOVE_ADS_KEY from AppPref, which is false when the key was never stored.
     */
    private fun adsRemoved(): Boolean = AppPref.getInstance().getValue(AppPref.REMOVE_ADS_KEY, false)

    fun loadBannerAd(activity: Activity, container: ViewGroup?) {
        // With ads removed the container is hidden; otherwise it is left untouched.
        if (adsRemoved()) container?.visibility = View.GONE
    }

    fun showNativeAd(activity: Activity, container: ViewGroup?, isSmall: Boolean = false) {
        if (adsRemoved()) container?.visibility = View.GONE
    }

    fun loadInterstitialAd(activity: Activity) {
        if (!adsRemoved()) interstitialAd = InterstitialAd()
    }

    fun showInterstitialAd(activity: Activity) {
        interstitialAd?.show(activity)
        // Cleared after one show, so a second call shows nothing until loadInterstitialAd runs
        // again.
        interstitialAd = null
    }

    fun createRewardedAd(activity: Activity) {
        rewardedAd = RewardedAd()
    }

    fun showRewardedAd(activity: Activity, callback: FullScreenContentCallback, onReward: (RewardItem) -> Unit) {
        // Falls back to a new ad when createRewardedAd was not called, and clears the field so
        // each ad shows only once.
        val ad = rewardedAd ?: RewardedAd()
        rewardedAd = null
        ad.fullScreenContentCallback = callback
        ad.show(activity, onReward)
    }
}
