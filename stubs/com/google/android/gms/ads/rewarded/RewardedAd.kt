// Stand-in for the Google Mobile Ads SDK (not rebuilt here): the ad shows, the user earns the
// reward, and the ad is dismissed when its dialog closes.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import com.google.android.gms.ads.FullScreenAd

class RewardedAd : FullScreenAd() {
    fun show(activity: Activity, onUserEarnedReward: (RewardItem) -> Unit) =
        open(activity) { onUserEarnedReward(RewardItem(1, "reward")) }
}
