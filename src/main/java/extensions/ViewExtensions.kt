package extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Draws the view, laid out at its current size, into a new bitmap. */
fun View.toBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
