// Stand-in for the Google Mobile Ads SDK (not rebuilt here): the error a failed show reports.
package com.google.android.gms.ads

class AdError(val code: Int, val message: String)
