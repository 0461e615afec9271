/*
 * Context extensions that show two cancelable dialogs, each with a transparent window background
 * and a width of SCREEN_WIDTH minus a tenth. The buy dialog passes the tapped view to the caller's
 * listener and then dismisses; the rate dialog dismisses first and then calls its listener. In the
 * rate dialog, five star images play the same zoom animation in turn. Each animation's end
 * listener calls setAnimationData to reveal and start the next star, so the chain runs from star 1
 * to star 5 once per dialog. Touching outside never closes either dialog, but back does.
 */
package com.module.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.utils.SCREEN_WIDTH
import com.module.R

/**
 * Clears any animation left on the finished star, makes the next one visible and starts its
 * animation; the calling end listener decides which pair is stepped.
 */
private fun setAnimationData(
    fromView: ImageView,
    toView: ImageView,
    animation: Animation
) {
    fromView.clearAnimation()
    toView.visibility = View.VISIBLE
    toView.clearAnimation()
    toView.startAnimation(animation)
}

fun Context.showDialogBuyAdFree(onClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dvg_dialog_buy_adfree)
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(false)
    val window = dialog.window
    val wlp = WindowManager.LayoutParams()
    window?.apply {
        // Starts from the window's current attributes so only the size changes; the second width
        // assignment replaces MATCH_PARENT. Example: SCREEN_WIDTH 1080 gives 1080 - 108 = 972
        // pixels.
        wlp.copyFrom(this.attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.width = SCREEN_WIDTH - SCREEN_WIDTH / 10
        this.attributes = wlp
    }
    val tvCancel = dialog.findViewById<AppCompatTextView>(R.id.tvCancel)
    val tvBuy = dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
    // The caller's listener runs while the dialog is still showing, and the dismiss follows.
    tvBuy.setOnClickListener {v->
        onClickListener.onClick(v)
        dialog.dismiss()
    }
    tvCancel.setOnClickListener { dialog.dismiss() }
    dialog.show()
}

fun Context.showRateAppDialog(rateNowClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.jsk_dialog_for_rate_us)
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(false)
    val window = dialog.window
    val wlp = WindowManager.LayoutParams()
    window?.apply {
        wlp.copyFrom(this.attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Same sizing as the buy dialog; integer division rounds the tenth down, so SCREEN_WIDTH
        // 725 gives 725 - 72 = 653.
        wlp.width = SCREEN_WIDTH - SCREEN_WIDTH / 10
        this.attributes = wlp
    }

    val tvLater = dialog.findViewById<TextView>(R.id.tvLater)
    val tvRateNow = dialog.findViewById<TextView>(R.id.tvRateNow)

    val ivRate1 = dialog.findViewById<ImageView>(R.id.ivRate1)
    val ivRate2 = dialog.findViewById<ImageView>(R.id.ivRate2)
    val ivRate3 = dialog.findViewById<ImageView>(R.id.ivRate3)
    val ivRate4 = dialog.findViewById<ImageView>(R.id.ivRate4)
    val ivRate5 = dialog.findViewById<ImageView>(R.id.ivRate5)

    // Rating stars appear one after another, each started when the previous animation ends
    val animation1 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    // Each star gets its own Animation object because each carries its own listener, and setting a
    // listener on a shared object would replace the earlier one.
    val animation2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    val animation3 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    val animation4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    val animation5 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    // Only star 1 is started directly. Its listener is attached after this call, which still works
    // because the animation advances only on later frames, after this function returns.
    ivRate1.visibility = View.VISIBLE
    ivRate1.clearAnimation()
    ivRate1.startAnimation(animation1)

    animation1.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            setAnimationData(ivRate1, ivRate2, animation2)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })

    animation2.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
           setAnimationData(ivRate2, ivRate3, animation3)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })

    animation3.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            setAnimationData(ivRate3, ivRate4, animation4)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })

    animation4.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            setAnimationData(ivRate4, ivRate5, animation5)

        }

        override fun onAnimationRepeat(animation: Animation) {}
    })

    // Last link in the chain: ending star 5 starts nothing, so the sequence stops here.
    animation5.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
    })

    tvLater.setOnClickListener { dialog.dismiss() }
    // Unlike the buy dialog, dismiss is called before the caller's listener runs.
    tvRateNow.setOnClickListener { v ->
        dialog.dismiss()
        rateNowClickListener.onClick(v)
    }
    dialog.show()
}
