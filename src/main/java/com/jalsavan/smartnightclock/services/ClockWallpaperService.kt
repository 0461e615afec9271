package com.jalsavan.smartnightclock.services

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import android.view.View
import app.clockview.DateTimeView
import app.clockview.RotatedDateView
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.customfiles.AnalogClock

/**
 * Live wallpaper of the analog clock saved under the live-wallpaper keys. The digital and edge
 * wallpapers extend it and only build another clock view.
 */
open class ClockWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = ClockEngine()

    open fun createClockView(): View = analogClock(this, "")

    /** While visible, draws the clock on the wallpaper surface once a second. */
    inner class ClockEngine : Engine() {
        private val handler = Handler(Looper.getMainLooper())
        private val drawRunner = Runnable { draw() }
        private var visible = false
        var clockView: View? = null

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            if (visible) {
                // Built again on each showing, so a clock saved since then is picked up.
                clockView = createClockView()
                draw()
            } else {
                handler.removeCallbacks(drawRunner)
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            draw()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            visible = false
            handler.removeCallbacks(drawRunner)
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            handler.removeCallbacks(drawRunner)
            super.onDestroy()
        }

        private fun draw() {
            handler.removeCallbacks(drawRunner)
            if (!visible) return
            val holder = surfaceHolder
            val canvas = holder.lockCanvas() ?: return
            try {
                drawClock(canvas)
            } finally {
                holder.unlockCanvasAndPost(canvas)
            }
            handler.postDelayed(drawRunner, 1000L)
        }

        /** Lays the clock view out at the canvas size and draws it there. */
        fun drawClock(canvas: Canvas) {
            val view = clockView ?: createClockView().also { clockView = it }
            view.measure(
                View.MeasureSpec.makeMeasureSpec(canvas.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.height, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, canvas.width, canvas.height)
            view.draw(canvas)
        }
    }

    companion object {
        /**
         * The clocks saved by the Set-as screen, drawn as it draws them. suffix "" reads the
         * live-wallpaper keys, "SS" the screen-saver keys; with nothing saved, face 1 and the first
         * digital style show.
         */
        fun analogClock(context: Context, suffix: String): View {
            val pref = AppPref.getInstance().sharedPreferences
            return AnalogClock(
                context,
                null,
                0,
                pref.getInt("analogBg$suffix", R.drawable.ic_bg1),
                pref.getInt("analogHour$suffix", R.drawable.ic_hour1),
                pref.getInt("analogMin$suffix", R.drawable.ic_min1),
                pref.getInt("analogSec$suffix", R.drawable.ic_sec1)
            )
        }

        fun digitalClock(context: Context, suffix: String): View {
            val pref = AppPref.getInstance().sharedPreferences
            return DateTimeView(
                context,
                null,
                0,
                pref.getInt("solidColor$suffix", 0),
                pref.getInt("font$suffix", R.font.amatic_sc),
                R.dimen.largerSize,
                R.dimen.normalSize,
                R.color.black2,
                pref.getInt("gradient1$suffix", R.color.light_pink),
                pref.getInt("gradient2$suffix", R.color.light_blue),
                pref.getInt("orientation$suffix", 1),
                pref.getBoolean("colorSelection$suffix", false),
                pref.getInt("position$suffix", 0)
            )
        }

        fun edgeClock(context: Context, suffix: String): View {
            val pref = AppPref.getInstance().sharedPreferences
            return RotatedDateView(
                context,
                null,
                0,
                pref.getInt("solidColorEdge$suffix", 0),
                pref.getInt("fontEdge$suffix", R.font.amatic_sc),
                R.dimen.xxLargeSize,
                R.color.black2,
                pref.getInt("gradient1Edge$suffix", R.color.light_pink),
                pref.getInt("gradient2Edge$suffix", R.color.light_blue),
                pref.getInt("orientationEdge$suffix", 1),
                pref.getBoolean("colorSelectionEdge$suffix", false),
                pref.getInt("positionEdge$suffix", 0)
            )
        }
    }
}
