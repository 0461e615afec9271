// Stand-in for the Google Mobile Ads SDK (not rebuilt here): an interstitial that shows at once.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import com.google.android.gms.ads.FullScreenAd

class InterstitialAd : FullScreenAd() {
    fun show(activity: Activity) = open(activity) {}
}
