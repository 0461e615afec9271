/*
 * Opens the Customisation screen straight from an intent carrying a clock model and an edge flag.
 * It then taps the screen's controls and checks the preview clock, the marked font and colour
 * tiles, and the model handed on when saving. The preview is inspected by reading private drawing
 * fields of its single clock view by reflection, so renaming those fields breaks these checks.
 * Each tap is followed by draining the main looper. A colour set in the picker is confirmed with
 * ivOkay and dropped with ivCancel. Preset colours are compared as colour resource ids and custom
 * ones as colour values.
 */
package com.jalsavan.smartnightclock

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.test.core.app.ApplicationProvider
import app.clockview.DateTimeView
import app.clockview.RotatedDateView
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.activities.BaseActivity
import com.jalsavan.smartnightclock.activities.CustomisationActivity
import com.jalsavan.smartnightclock.activities.SetWallpaperAndScreenSaverActivity
import com.jalsavan.smartnightclock.datalayers.model.DigitalAndEdgeModel
import com.jalsavan.smartnightclock.datalayers.model.DigitalClockModel
import kotlinx.android.synthetic.main.activity_customisation.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Customisation screen, opened as the Digital and Edge tabs open it. */
@RunWith(RobolectricTestRunner::class)
class CustomisationTest {
    // the first clocks of the Digital/Edge tabs: a preset gradient and a preset solid colour
    private val gradientClock = DigitalClockModel(0, R.font.alatsi, R.color.dark_violet, R.color.light_green, R.color.light_yellow)
    /**
     * Solid colour tomato with both gradient colours zero, where gradientClock has a zero solid
     * colour and two gradient colours. The preview checks show the first argument is the solid
     * colour, the second the font and the last two the gradient ends.
     */
    private val solidClock = DigitalClockModel(R.color.tomato, R.font.cookie, R.color.dark_violet, 0, 0)

    @Before
    fun reset() {
        // Each test starts from empty preferences and an unlocked lock manager.
        AppPref.getInstance().sharedPreferences.edit().clear().commit()
        BaseActivity.lockManager.setLocked(false)
    }

    private fun open(model: DigitalClockModel, edge: Boolean): CustomisationActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), CustomisationActivity::class.java)
            .putExtra("DigitalClockModel", model).putExtra("isFromEdgeClock", edge)
        // setup takes the activity through create, start and resume; idle then runs anything those
        // steps posted.
        return Robolectric.buildActivity(CustomisationActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after every click, so work posted by one tap has run before the next view is clicked;
     * tap(a, b) is two clicks in order.
     */
    private fun CustomisationActivity.tap(vararg views: View) = views.forEach { it.performClick(); idle() }

    /** The preview's clock and one of its drawing settings. */
    private fun CustomisationActivity.preview(field: String): Any? {
        val clock = rlDigitalClock.getChildAt(0)
        // Exactly one child is expected, so a leftover clock view from an earlier redraw fails
        // here.
        assertEquals(1, rlDigitalClock.childCount)
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // on the clock view's own class, not inherited.
        return clock.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(clock)
    }

    /**
     * The drawable resource id the view's image was created from, taken from Robolectric's
     * drawable shadow.
     */
    private fun art(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** The fonts the list marks as selected, as FontAdapter draws its rows. */
    private fun CustomisationActivity.markedFonts(): List<String> {
        val adapter = rvFonts.adapter!!
        // Binds a fresh holder for every position instead of reading laid-out rows, so fonts
        // scrolled out of view are checked too. Rows whose background came from
        // drawable_font_selected_bg count as marked, and their names are returned, e.g. [Cookie]
        // for solidClock.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(rvFonts, 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .filter { shadowOf(it.background).createdFromResId == R.drawable.drawable_font_selected_bg }
            .map { it.findViewById<AppCompatTextView>(R.id.tvFontName).text.toString() }
    }

    private fun CustomisationActivity.pick(color: Int) = colorPickerView.setColor(color, true)

    /**
     * Taps save and returns the intent it started, failing unless a dialog is showing and the
     * intent targets SetWallpaperAndScreenSaverActivity.
     */
    private fun CustomisationActivity.save(): Intent {
        tap(tvSave)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // the interstitial
        return shadowOf(this).nextStartedActivity.also {
            assertEquals(SetWallpaperAndScreenSaverActivity::class.java.name, it.component!!.className)
        }
    }

    @Test
    fun opensOnTheTappedClockWithItsFontAndColourMarked() {
        val digital = open(solidClock, false)
        assertTrue(digital.rlDigitalClock.getChildAt(0) is DateTimeView)
        assertEquals(R.font.cookie, digital.preview("fontRes"))
        // The solid colour reaches the preview as the resource id it was given.
        assertEquals(R.color.tomato, digital.preview("solidColor"))
        assertEquals(listOf("Cookie"), digital.markedFonts())
        // The tomato clock marks the solid1 tile and leaves gradient1 unmarked.
        assertEquals(R.drawable.solid1_selected, art(digital.ivSolid1))
        assertEquals(R.drawable.gradient1_unselected, art(digital.ivGradient1))
        assertEquals(View.VISIBLE, digital.ivCenterPosition.visibility)

        val edge = open(gradientClock, true)
        assertTrue(edge.rlDigitalClock.getChildAt(0) is RotatedDateView)
        assertEquals(R.font.alatsi, edge.preview("fontRes"))
        assertEquals(R.color.light_green, edge.preview("gradientStartColor"))
        assertEquals(R.color.light_yellow, edge.preview("gradientEndColor"))
        // An edge clock starts in layoutMode 4 with the left position tile marked, as the last
        // assertion of this test checks.
        assertEquals(4, edge.preview("layoutMode"))
        assertEquals(listOf("Alatsi"), edge.markedFonts())
        assertEquals(R.drawable.gradient2_selected, art(edge.ivGradient2))
        assertEquals(R.drawable.solid1_unselected, art(edge.ivSolid1))
        // Edge clocks hide the top, centre and bottom position tiles.
        listOf(edge.ivTopPosition, edge.ivCenterPosition, edge.ivBottomPosition).forEach { assertEquals(View.GONE, it.visibility) }
        assertEquals(R.drawable.drawable_pink_blue_round_bg, art(edge.ivLeftPosition))
    }

    @Test
    fun pickingAFontMarksItAloneAndRedrawsWithIt() {
        val a = open(solidClock, false)
        // Position 0 of the font list is Acme.
        val acme = a.rvFonts.findViewHolderForAdapterPosition(0)!!.itemView
        a.tap(acme)
        assertEquals(listOf("Acme"), a.markedFonts())
        assertEquals(R.font.acme, a.preview("fontRes"))
        // A new font leaves the colour as it was.
        assertEquals(R.color.tomato, a.preview("solidColor"))
    }

    @Test
    fun presetsRedrawThePreview() {
        val a = open(solidClock, false)
        // The colour wheel opens the colour presets; gradient3 gives light_purple into
        // light_orange.
        a.tap(a.ivColorWheel, a.ivGradient3)
        assertEquals(R.color.light_purple, a.preview("gradientStartColor"))
        assertEquals(R.color.light_orange, a.preview("gradientEndColor"))
        // Solid and gradient exclude each other: choosing a gradient zeroes solidColor, and
        // choosing solid4 below zeroes gradientStartColor.
        assertEquals(0, a.preview("solidColor"))
        assertEquals(R.drawable.gradient3_selected, art(a.ivGradient3))
        assertEquals(R.drawable.solid1_unselected, art(a.ivSolid1))
        a.tap(a.ivSolid4)
        assertEquals(R.color.purple, a.preview("solidColor"))
        assertEquals(0, a.preview("gradientStartColor"))
    }

    @Test
    fun customGradientCommitsOnceBothColoursArePicked() {
        val a = open(solidClock, false)
        a.tap(a.ivColorWheel, a.rlAddGradientColor)
        assertEquals(View.VISIBLE, a.gradientLayout.visibility)
        assertEquals(View.VISIBLE, a.ivOkay.visibility)

        a.tap(a.cvGradient1)
        assertEquals(View.VISIBLE, a.colorPickerLayout.visibility)
        a.pick(Color.RED)
        // The first Okay confirms red into the first gradient slot, hiding that slot's placeholder
        // icon.
        a.tap(a.ivOkay)
        assertEquals(View.GONE, a.ivGradientColor1.visibility)
        assertEquals(Color.RED, (a.rlGradient1Color.background as ColorDrawable).color)
        a.tap(a.ivOkay) // one colour only: nothing is committed yet
        assertEquals(View.VISIBLE, a.gradientLayout.visibility)
        // The gradient preview card stays hidden while only one colour is set.
        assertEquals(View.GONE, a.cvGradientPreview.visibility)

        // rlRight is tapped before the second slot; with it tapped, the committed gradientType
        // reads 3.
        a.tap(a.rlRight, a.cvGradient2)
        a.pick(Color.BLUE)
        // Two Okays: the first confirms blue, and the second commits the two-colour gradient and
        // closes the editor.
        a.tap(a.ivOkay, a.ivOkay)
        assertEquals(View.VISIBLE, a.colorsLayout.visibility)
        assertEquals(View.VISIBLE, a.cvGradientPreview.visibility)
        // A committed custom gradient marks the gradient5 tile and sets advancedGradient.
        assertEquals(R.drawable.gradient5_selected, art(a.ivGradient5))
        assertEquals(listOf(Color.RED, Color.BLUE, true, 3), listOf("gradientStartColor", "gradientEndColor", "advancedGradient", "gradientType").map { a.preview(it) })
        assertEquals(View.VISIBLE, a.ivGradientColor1.visibility) // the editor starts afresh
    }

    @Test
    fun cancelStepsBackOutOfTheGradientEditor() {
        val a = open(gradientClock, false)
        a.tap(a.ivColorWheel, a.rlAddGradientColor, a.cvGradient1)
        a.pick(Color.RED)
        a.tap(a.ivCancel, a.ivOkay) // Okay after a cancelled pick confirms nothing
        assertEquals(View.VISIBLE, a.gradientLayout.visibility)
        // After the cancelled pick the first slot still shows its placeholder.
        assertEquals(View.VISIBLE, a.ivGradientColor1.visibility)
        // A second Cancel leaves the editor for the colour tiles, and the preview keeps its
        // opening gradient.
        a.tap(a.ivCancel)
        assertEquals(View.VISIBLE, a.colorsLayout.visibility)
        assertEquals(R.color.light_green, a.preview("gradientStartColor"))
        assertEquals(false, a.preview("advancedGradient"))
    }

    @Test
    fun customSolidColourCommitsAndIsSaved() {
        val a = open(gradientClock, false)
        a.tap(a.ivColorWheel, a.rlAddSolidColor)
        a.pick(Color.GREEN)
        a.tap(a.ivCancel, a.ivOkay) // Okay after a cancelled pick commits nothing
        // No solid colour was committed, so the custom solid card stays hidden and the preview
        // keeps the gradient.
        assertEquals(View.GONE, a.cvSolidColor.visibility)
        assertEquals(R.color.light_green, a.preview("gradientStartColor"))
        // Tapping the add-solid control again reopens the picker.
        a.tap(a.rlAddSolidColor)
        assertEquals(View.VISIBLE, a.colorPickerLayout.visibility)
        a.pick(Color.GREEN)
        a.tap(a.ivOkay)
        assertEquals(View.VISIBLE, a.colorsLayout.visibility)
        assertEquals(View.VISIBLE, a.cvSolidColor.visibility)
        assertEquals(Color.GREEN, (a.rlSolidColor.background as ColorDrawable).color)
        // A committed custom solid colour is the raw colour value. It zeroes the gradient start
        // and sets advancedGradient.
        assertEquals(listOf(Color.GREEN, 0, true), listOf("solidColor", "gradientStartColor", "advancedGradient").map { a.preview(it) })
        // The saved model lists font, solid colour, both gradient ends, 1, the advanced flag and a
        // last field. That last field is 0 here, and saveHandsOnTheModel shows 2 after the top
        // tile and 5 after the right tile.
        assertEquals(DigitalAndEdgeModel(R.font.alatsi, Color.GREEN, 0, 0, 1, true, 0), a.save().getSerializableExtra("DigitalClockModel"))
    }

    @Test
    fun positionTileMovesTheClock() {
        val a = open(solidClock, false)
        a.tap(a.ivPositionIcon)
        assertEquals(View.VISIBLE, a.positionLayout.visibility)
        a.tap(a.ivBottomRightPosition)
        // The bottom-right tile sets layoutMode 8.
        assertEquals(8, a.preview("layoutMode"))
        // The chosen tile takes the pink-blue background, and the centre tile falls back to dark
        // violet.
        assertEquals(R.drawable.drawable_pink_blue_round_bg, art(a.ivBottomRightPosition))
        assertEquals(R.drawable.drawable_dark_violet_bg, art(a.ivCenterPosition))
    }

    @Test
    fun saveHandsOnTheModel() {
        val digital = open(gradientClock, false)
        // For a digital clock the top tile stores 2 in the model's last field.
        digital.tap(digital.ivPositionIcon, digital.ivTopPosition)
        val d = digital.save()
        assertEquals(DigitalAndEdgeModel(R.font.alatsi, 0, R.color.light_green, R.color.light_yellow, 1, false, 2), d.getSerializableExtra("DigitalClockModel"))
        // fromWhichClock is 1 for a digital clock and 2 for an edge clock below; the 0 default
        // makes a missing extra fail.
        assertEquals(1, d.getIntExtra("fromWhichClock", 0))

        val edge = open(solidClock, true)
        // For an edge clock the right tile stores 5.
        edge.tap(edge.ivPositionIcon, edge.ivRightPosition)
        val e = edge.save()
        assertEquals(DigitalAndEdgeModel(R.font.cookie, R.color.tomato, 0, 0, 1, false, 5), e.getSerializableExtra("DigitalClockModel"))
        assertEquals(2, e.getIntExtra("fromWhichClock", 0))
    }

    @Test
    fun nativeAdShowsOnlyWhenThereIsRoomForIt() {
        assertEquals(View.GONE, open(solidClock, false).flNativeAd.visibility)
        // Adds h1000dp to the current qualifiers, so only an activity opened after this one gets
        // the taller screen. At the default height the ad frame is gone.
        RuntimeEnvironment.setQualifiers("+h1000dp")
        assertEquals(View.VISIBLE, open(solidClock, false).flNativeAd.visibility)
    }
}
