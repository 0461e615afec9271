/*
 * Builds the app's alert dialogs from string resources and shows each one at once. Only
 * showLoadingDialog returns its dialog, so only there can the caller close it later.
 */
package utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import com.jalsavan.smartnightclock.R

object DialogHelper {

    fun showNoInternetDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.no_internet_msg)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    fun showLoadingDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(ProgressBar(activity))
        // Not cancelable, so the back key and outside taps leave it open; only dismiss on the
        // returned dialog closes it.
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    /**
     * One message and one button; the button closes the dialog, then runs onClick.
     */
    fun showMessageDialog(activity: Activity?, message: String, onClick: (View) -> Unit, buttonText: String) {
        // With a null activity no dialog is shown and onClick never runs.
        if (activity == null) return
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(buttonText, null)
            .setNegativeButton(R.string.cancel, null)
            .show()
        // getButton returns a button only once the dialog is shown, so the listener is set after
        // show. Setting it on the view replaces the builder's own handling, which would have
        // closed the dialog, so dismiss is called here.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            onClick(it)
        }
    }

    fun showConfirmationDialog(activity: Activity, message: String, onConfirm: () -> Unit, buttonText: String?) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(buttonText ?: activity.getString(R.string.yes)) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun showCheckUpdateDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.check_update_msg)
            .setPositiveButton(R.string.update) { _, _ -> NetworkHelper.openPlayStore(activity) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun showPurchasePendingDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.purchase_pending_msg)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
