// Stand-in for the Google Mobile Ads SDK (not rebuilt here): what a rewarded ad grants.
package com.google.android.gms.ads.rewarded

data class RewardItem(val amount: Int, val type: String)
