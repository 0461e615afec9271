/*
 * Launches whichever activity the manifest marks as the launcher and lays its window out at a
 * fixed 480×800 size. It then prints every visible, non-blank text in view-tree order and writes a
 * PNG snapshot of the screen. There are no assertions, so the run fails only if launching, drawing
 * or saving throws.
 */
package com.jalsavan.smartnightclock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android would: the manifest's launcher activity, then prints the texts the
 * screen shows and saves it as target/app-start.png. Run: bash tools/start.sh
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The !! fails here if the package has no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, Intent(launch)).setup().get()
        val root = activity.window.decorView
        // Measuring and laying out the decor view at exactly the bitmap's size makes the drawing
        // below fill the 480×800 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        println("== ${launcher.simpleName} shows:")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 is ignored; the target directory must
        // already exist, or opening the stream throws.
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== saved target/app-start.png")
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE is skipped together with its whole subtree; all other texts
        // print depth-first in child order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
