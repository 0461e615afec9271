/*
 * Helpers for a dialog that asks the user to open an app in the Play Store, and for reading a
 * stored data file. setBaseWindowDimensions fills the shared SCREEN_WIDTH and SCREEN_HEIGHT
 * values, which showNavigateToPlaystoreDialog reads to size its window, so it must run first. The
 * dialog fills its logo and name through loadImageFromPath. readeDataFromFile returns the file
 * named by AD_FILE_NAME in the app data directory as UTF-8 text.
 */
package com.common.module.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.common.module.R
import com.common.module.model.AdsOfThisCategory
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Stays 0 until setBaseWindowDimensions runs.
 */
var SCREEN_WIDTH: Int = 0
var SCREEN_HEIGHT: Int = 0
var AD_FILE_NAME: String = "adDataFile"

fun loadImageFromPath(
    ivImage: ImageView?,
    url: String?,
    appName: String?,
    tvName: TextView?,
    context: Activity?
) {
    // The name is set outside the try block, so it still shows if the image load fails.
    tvName?.text = appName
    try {
        ivImage?.let {
            // A null context throws here and is caught below, which leaves the image empty.
            Glide.with(context!!)
                .load(url)
                .thumbnail(.2f)
                .into(it)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun readeDataFromFile(context: Context): String {
    return try {
        val dirPath = context.applicationInfo.dataDir
        val f = File("$dirPath/$AD_FILE_NAME")
        val fIn = FileInputStream(f)
        // The buffer is sized from available() and filled by one read call.
        val input = ByteArray(fIn.available())
        fIn.read(input)
        fIn.close()
        String(input, Charsets.UTF_8)
    } catch (e: IOException) {
        e.printStackTrace()
        // A missing or unreadable file gives an empty string instead of an exception.
        return ""
    }
}

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
fun setBaseWindowDimensions(context: Context) {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    SCREEN_WIDTH = size.x
    SCREEN_HEIGHT = size.y
}

fun showNavigateToPlaystoreDialog(context: Activity, adsOfThisCategory: AdsOfThisCategory, playstoreClickListner: View.OnClickListener){
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_navigate_playstore)

    val lp = WindowManager.LayoutParams()

    val dialogWindow = dialog.window
    if (dialogWindow != null) {
        lp.copyFrom(dialogWindow.attributes)
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Dialog takes 90% of the screen width
        lp.width = SCREEN_WIDTH - SCREEN_WIDTH / 10
        dialogWindow.attributes = lp
    }

    val ivAdvAppLogo = dialog.findViewById<AppCompatImageView>(R.id.ivAdvAppLogo)
    val tvAdvAppName = dialog.findViewById<AppCompatTextView>(R.id.tvAdvAppName)
    val tvYes = dialog.findViewById<AppCompatTextView>(R.id.tvYes)
    val tvNo = dialog.findViewById<AppCompatTextView>(R.id.tvNo)
    val tvAdvTitle = dialog.findViewById<AppCompatTextView>(R.id.tvAdvDescription)

    loadImageFromPath(ivAdvAppLogo, adsOfThisCategory.appLogo,adsOfThisCategory.appName, tvAdvAppName,context)

    // The two string resources are joined around the app name with no spacing added here.
    tvAdvTitle.text = context.resources.getString(R.string.are_you_sure_you_want_to_open)+adsOfThisCategory.appName+context.resources.getString(R.string.in_playstore)

    tvYes.setOnClickListener {
        dialog.dismiss()
        // The dialog is dismissed before the caller's listener runs.
        playstoreClickListner.onClick(it)
    }

    tvNo.setOnClickListener {
        dialog.dismiss()
    }

    // Touches outside the dialog do not dismiss it, so it closes through its buttons or the back
    // key.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}
