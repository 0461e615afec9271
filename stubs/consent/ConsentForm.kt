// Stand-in for the ad consent service (not rebuilt here): its form is a plain dialog whose
// buttons close it and report the choice.
package consent

import android.app.Activity
import android.app.AlertDialog

object ConsentForm {
    fun show(activity: Activity, onClosed: (personalisedAds: Boolean) -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage("Consent")
            .setPositiveButton("Agree") { _, _ -> onClosed(true) }
            .setNegativeButton("Disagree") { _, _ -> onClosed(false) }
            .show()
    }
}
