// Stand-in for the Google Mobile Ads SDK (not rebuilt here): a full-screen ad is a plain dialog
// that says "Ad"; it reports shown when it opens and dismissed when it closes.
package com.google.android.gms.ads

import android.app.Activity
import android.app.AlertDialog

open class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    protected fun open(activity: Activity, onShown: () -> Unit) {
        val dialog = AlertDialog.Builder(activity).setMessage("Ad").create()
        dialog.setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
        dialog.show()
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        onShown()
    }
}
