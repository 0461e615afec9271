/*
 * Lets the user edit a digital or edge clock preview by choosing font, colour, gradient direction
 * and position, then hands the result to SetWallpaperAndScreenSaverActivity. init reads the
 * incoming DigitalClockModel, builds the font list and wires the controls to onClick. onClick
 * routes each tap to a handler that updates the shared state fields and calls drawDigitalClock,
 * which rebuilds the preview inside rlDigitalClock. Colours come from two sources: preset tiles
 * store R.color ids in colorId or the gradient start and end fields, while the colour picker
 * writes colour ints into gradientColor1, gradientColor2 or solidColor. isGradientBackground and
 * isSolidBackground decide which source a redraw or a save uses.
 */
package com.jalsavan.smartnightclock.activities

import adapters.FontAdapter
import utils.AdHelper
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.clockview.DateTimeView
import app.clockview.RotatedDateView
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.model.DigitalAndEdgeModel
import com.jalsavan.smartnightclock.datalayers.model.DigitalClockModel
import com.jalsavan.smartnightclock.datalayers.model.FontModel
import kotlinx.android.synthetic.main.activity_customisation.*
import listeners.ActivityCallbacks
import listeners.FontListener
import logging.Logger

/**
 * Serves as its own presenter, font listener, click listener and activity callback, so taps on the
 * wired controls land in onClick and font taps land in onFontSelected.
 */
class CustomisationActivity : BaseActivity(), FontListener, View.OnClickListener, ActivityCallbacks {
    /**
     * Filled once by populateFonts and shared with FontAdapter; selection lives in each entry's
     * isSelected flag, and every handler that changes it clears all entries before marking one.
     */
    private val fontList = mutableListOf<FontModel>()
    private lateinit var fontAdapter: FontAdapter
    /**
     * Font resource of the preview; its default matches the one entry populateFonts flags as
     * selected, and loadIntentData replaces it with the model's font.
     */
    private var fontId: Int = R.font.semibold
    /**
     * R.color id of the preset solid colour; selectColorOption sets it to 0 for a gradient tile,
     * and Okay on a custom gradient does the same.
     */
    private var colorId: Int = R.color.white
    /**
     * R.color ids of the preset gradient ends, or 0 when a solid preset or a committed custom
     * solid colour is active.
     */
    private var gradientStartColor: Int = 0
    private var gradientEndColor: Int = 0
    /**
     * Colour int from the picker for a custom solid colour; 0 means none is picked, and redraws
     * then fall back to colorId.
     */
    private var solidColor: Int = 0
    /**
     * Clock position: 0 is the centre and 1 to 8 number the other grid cells row by row, as
     * assigned in selectPositionView.
     */
    private var selectedPosition = 0
    /**
     * Colour ints from the picker for the custom gradient ends; while either is non-zero, the
     * gradient branches of the redraws use them instead of the preset ids.
     */
    private var gradientColor1: Int = 0
    private var gradientColor2: Int = 0
    /**
     * Last drawable built by applyGradientBackground; Okay reuses it as the picked-gradient
     * thumbnail.
     */
    private var gradientDrawable: GradientDrawable? = null
    /**
     * inColorPicker marks that a single gradient end is being picked, inGradientPicker that the
     * gradient editor is open, inSolidPicker that a custom solid colour is being picked; Cancel
     * reads them to decide how far to step back.
     */
    private var inColorPicker = false
    private var inGradientPicker = false
    private var inSolidPicker = false

    // 1/2: picking the first/second gradient colour, 3: both gradient colours picked, 4: picking a solid colour
    private var pickerTarget = 0

    /**
     * Assigned in init before loadIntentData, because the first draw reads it through
     * getOrientationIndex and reading an unassigned lateinit property throws.
     */
    private lateinit var orientation: GradientDrawable.Orientation
    /**
     * Starting with the solid flag set and solidColor at 0 makes the first redraws take the preset
     * ids.
     */
    private var isGradientBackground = false
    private var isSolidBackground = true

    /**
     * Holds the preview view last built by drawDigitalClock for the matching mode.
     */
    private var digitalClockView: DateTimeView? = null
    private var edgeClockView: RotatedDateView? = null
    /**
     * Read from the intent; selects RotatedDateView for the preview and 2 as fromWhichClock on
     * save, instead of DateTimeView and 1.
     */
    private var isFromEdgeClock = false
    private val TAG = "CustomisationActivity"

    override fun getLayoutId() = R.layout.activity_customisation

    override fun getPresenter() = this


    /**
     * Order matters here: orientation must be set before any draw, the font list must exist before
     * loadIntentData marks the model's font, and the adapter is built after that so its first bind
     * shows the mark. loadIntentData may already have drawn while selecting a preset tile or a
     * position; the draw here repeats the preview with the final state.
     */
    private fun init() {
        setupToolbar()
        setupNativeAd()
        orientation = GradientDrawable.Orientation.BOTTOM_TOP
        populateFonts()
        loadIntentData()

        drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)

        setupEmptyView()
        setupFontAdapter()
        setupColorPicker()
        setClickListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // init touches the layout's views, so it runs after super.onCreate.
        super.onCreate(savedInstanceState)
        init()
    }

    private fun setupColorPicker() {
        // The listener fires while the picker moves, so the target field already holds the latest
        // colour before Okay is tapped; with pickerTarget 0 or 3 the colour is only logged.
        colorPickerView.setOnColorChangedListener { color ->
            Logger.log(TAG, color.toString())
            when (pickerTarget) {
                1 -> gradientColor1 = color
                2 -> gradientColor2 = color
                4 -> solidColor = color
            }
        }
    }

    private fun setupFontAdapter() {
        // Takes this activity as its FontListener, so taps in the list arrive in onFontSelected.
        fontAdapter = FontAdapter(this, fontList, this)
        rvFonts.setAdapter(fontAdapter)
    }

    /**
     * Replaces the preview with a fresh clock view rather than updating the old one, so every
     * caller passes the full current state. advancedGradient is passed as true alongside a colour
     * from the picker and false alongside R.color ids. The direction is not a parameter: it is
     * read from the orientation field through getOrientationIndex.
     */
    private fun drawDigitalClock(fontId: Int, color: Int, startColor: Int, endColor: Int, advancedGradient: Boolean, selectedPosition: Int) {
        // Clearing first is what lets callers draw twice in a row, with the second view replacing
        // the first.
        if (rlDigitalClock.getParent() != null) {
            rlDigitalClock.removeAllViews()
        }
        if (isFromEdgeClock) {
            // The edge clock takes one size dimension, the digital clock two.
            edgeClockView = RotatedDateView(
                this, null, 0, color, fontId, R.dimen.largeSize, R.color.background_color,
                startColor, endColor, getOrientationIndex(), advancedGradient, selectedPosition
            )
            rlDigitalClock.addView(edgeClockView)
        } else {
            digitalClockView = DateTimeView(
                this, null, 0, color, fontId, R.dimen.largerSize, R.dimen.normalSize, R.color.background_color,
                startColor, endColor, getOrientationIndex(), advancedGradient, selectedPosition
            )
            rlDigitalClock.addView(digitalClockView)
        }
    }

    /**
     * Builds the model with the same flag rules the redraws use, so the saved choice matches the
     * preview. Every flag combination assigns it: the gradient flag alone gives the custom or
     * preset gradient, the solid flag alone gives the custom or preset solid, and neither gives
     * the presets. The solid block runs last, so it would win if both flags were set. For a custom
     * solid colour, the colour int travels in the colour slot with the flag true.
     */
    private fun openWallpaperScreen() {
        var digitalAndEdgeModel: DigitalAndEdgeModel? = null
        if (isGradientBackground) {
            if (gradientColor1 == 0 && gradientColor2 == 0) {
                digitalAndEdgeModel = DigitalAndEdgeModel(fontId, colorId, gradientStartColor, gradientEndColor, getOrientationIndex(), false, selectedPosition)
            } else {
                digitalAndEdgeModel = DigitalAndEdgeModel(fontId, colorId, gradientColor1, gradientColor2, getOrientationIndex(), true, selectedPosition)
            }
        } else {
            if (!isSolidBackground) {
                digitalAndEdgeModel = DigitalAndEdgeModel(fontId, colorId, gradientStartColor, gradientEndColor, getOrientationIndex(), false, selectedPosition)
            }
        }

        if (isSolidBackground) {
            if (solidColor == 0) {
                digitalAndEdgeModel = DigitalAndEdgeModel(fontId, colorId, gradientStartColor, gradientEndColor, getOrientationIndex(), false, selectedPosition)
            } else {
                digitalAndEdgeModel = DigitalAndEdgeModel(fontId, solidColor, gradientStartColor, gradientEndColor, getOrientationIndex(), true, selectedPosition)
            }
        } else {
            if (!isGradientBackground) {
                digitalAndEdgeModel = DigitalAndEdgeModel(fontId, colorId, gradientStartColor, gradientEndColor, getOrientationIndex(), false, selectedPosition)
            }
        }

        // fromWhichClock tells the next screen which clock this is: 2 for edge, 1 for digital. The
        // interstitial is requested right after startActivity.
        if (isFromEdgeClock) {
            Intent(this, SetWallpaperAndScreenSaverActivity::class.java).apply {
                putExtra("DigitalClockModel", digitalAndEdgeModel)
                putExtra("fromWhichClock", 2)
            }.also {
                startActivity(it)
                AdHelper.showInterstitialAd(this)
            }
        } else {
            Intent(this, SetWallpaperAndScreenSaverActivity::class.java).apply {
                putExtra("DigitalClockModel", digitalAndEdgeModel)
                putExtra("fromWhichClock", 1)
            }.also {
                startActivity(it)
                AdHelper.showInterstitialAd(this)
            }
        }
    }

    /**
     * The intent must carry a DigitalClockModel under this key, because a missing extra makes the
     * non-null cast throw. Its solidColor and gradient1 are R.color ids matched against the preset
     * tiles; a value matching no tile selects nothing, leaving colorId white and both gradient ids
     * at 0.
     */
    private fun loadIntentData() {
        intent.getSerializableExtra("DigitalClockModel").also { serializableExtra ->
            val digitalClockModel = serializableExtra as DigitalClockModel
            // Read before selectPositionView so that its redraw already builds the edge clock.
            isFromEdgeClock = intent.getBooleanExtra("isFromEdgeClock", false)
            // Edge mode hides the top, centre and bottom cells and starts on the left cell,
            // position 4.
            if (isFromEdgeClock) {
                ivTopPosition.setVisibility(View.GONE)
                ivCenterPosition.setVisibility(View.GONE)
                ivBottomPosition.setVisibility(View.GONE)
                selectPositionView(ivLeftPosition)
            }
            // Two passes: clear every mark, then mark each entry whose font equals the model's
            // font.
            fontId = digitalClockModel.font
            fontList.forEach {
                it.isSelected = false
            }
            fontList.forEach {
                if (it.font == fontId) {
                    it.isSelected = true
                }
            }
            // A solid colour of 0 means the model carries a gradient, so the tile is chosen by its
            // first colour; selectColorOption then sets the colour ids and redraws.
            if (digitalClockModel.solidColor == 0) {
                when (digitalClockModel.gradient1) {
                    R.color.light_pink -> selectColorOption(ivGradient1, R.drawable.gradient1_selected)
                    R.color.light_green -> selectColorOption(ivGradient2, R.drawable.gradient2_selected)
                    R.color.light_purple -> selectColorOption(ivGradient3, R.drawable.gradient3_selected)
                    R.color.light_green2 -> selectColorOption(ivGradient4, R.drawable.gradient4_selected)
                    R.color.light_red -> selectColorOption(ivGradient5, R.drawable.gradient5_selected)
                }
            } else {
                when (digitalClockModel.solidColor) {
                    R.color.tomato -> selectColorOption(ivSolid1, R.drawable.solid1_selected)
                    R.color.sky_blue -> selectColorOption(ivSolid2, R.drawable.solid2_selected)
                    R.color.yellow -> selectColorOption(ivSolid3, R.drawable.solid3_selected)
                    R.color.purple -> selectColorOption(ivSolid4, R.drawable.solid4_selected)
                    R.color.indigo -> selectColorOption(ivSolid5, R.drawable.solid5_selected)
                }
            }
        }
    }

    /**
     * Builds 36 fonts: the names are display labels and the ids are font resources.
     */
    private fun populateFonts() {
        fontList.apply {
            add(FontModel("Acme", R.font.acme, false))
            // Flagged selected to match fontId's default before the intent is read.
            add(FontModel("Advent Pro", R.font.semibold, true))
            add(FontModel("Aquafina", R.font.aguafina_script, false))
            add(FontModel("Aladin", R.font.aladin, false))
            add(FontModel("Alatsi", R.font.alatsi, false))
            add(FontModel("AmaticSC", R.font.amatic_sc, false))
            add(FontModel("Architects", R.font.architects_daughter, false))
            add(FontModel("Balsamiq", R.font.balsamiq_sans, false))
            add(FontModel("Banger", R.font.bangers, false))
            add(FontModel("BebasNeue", R.font.bebas_neue, false))
            add(FontModel("Caveat", R.font.caveat, false))
            add(FontModel("Cinzel", R.font.cinzel, false))
            add(FontModel("Cookie", R.font.cookie, false))
            add(FontModel("Creepster", R.font.creepster, false))
            add(FontModel("DancingScript", R.font.dancing_script, false))
            add(FontModel("EastSeaDokdo", R.font.east_sea_dokdo, false))
            add(FontModel("Frederickathe", R.font.frederickathe_great, false))
            add(FontModel("FugazOne", R.font.fugaz_one, false))
            add(FontModel("HanaleiFill", R.font.hanalei_fill, false))
            add(FontModel("IndieFlower", R.font.indie_flower, false))
            add(FontModel("JosefinSlab", R.font.josefin_slab, false))
            add(FontModel("Knewave", R.font.knewave, false))
            add(FontModel("Langar", R.font.langar, false))
            add(FontModel("Lobster", R.font.lobster, false))
            add(FontModel("LobsterTwo", R.font.lobster_two, false))
            add(FontModel("LuckiestGuy", R.font.luckiest_guy, false))
            add(FontModel("Merienda", R.font.merienda, false))
            add(FontModel("Monoton", R.font.monoton, false))
            add(FontModel("OpenSans", R.font.open_sans, false))
            add(FontModel("Orbitron", R.font.orbitron, false))
            add(FontModel("Pacifico", R.font.pacifico, false))
            add(FontModel("PermanentMarker", R.font.permanent_marker, false))
            add(FontModel("Righteous", R.font.righteous, false))
            add(FontModel("Satisfy", R.font.satisfy, false))
            add(FontModel("SpecialElite", R.font.special_elite, false))
            add(FontModel("ZenDots", R.font.zen_dots, false))
        }
    }

    /**
     * Reuses the end icon as a back button and shows Save; both are wired in setClickListeners.
     */
    private fun setupToolbar() {
        ivEnd.setImageResource(R.drawable.ic_back)
        ivEnd.setVisibility(View.VISIBLE)
        tvSave.setVisibility(View.VISIBLE)
        tvSave.setTextColor(resources.getColor(R.color.white))
        tvTitle.setText(getString(R.string.edit_clock))
    }

    /**
     * Gives rvFonts an empty view and message; populateFonts has filled the list before this runs.
     */
    private fun setupEmptyView() {
        rvFonts.setEmptyView(emptyView)
        rvFonts.setEmptyData("No Fonts Found", false)
    }

    /**
     * Resets all eight direction buttons to the unselected background and a gray tint, then marks
     * only the chosen pair, so exactly one direction looks selected.
     */
    private fun highlightSelectedLayout(selectedLayout: RelativeLayout, selectedImage: AppCompatImageView) {
        rlUp.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)
        rlUpRight.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)
        rlRight.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)
        rlDownRight.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)
        rlDown.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)
        rlDownLeft.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)
        rlLeft.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)
        rlUpLeft.setBackgroundResource(R.drawable.drawable_gradient_angle_unselected_bg)

        ivUp.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)
        ivUpRight.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)
        ivRight.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)
        ivDownRight.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)
        ivDown.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)
        ivDownLeft.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)
        ivLeft.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)
        ivUpLeft.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN)

        selectedLayout.setBackgroundResource(R.drawable.drawable_gradient_angle_selected_bg)
        selectedImage.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Numbers the eight directions clockwise from bottom-to-top: up 1, up-right 2, right 3,
     * down-right 4, down 5, down-left 6, left 7, up-left 8. This matches the rlUp to rlUpLeft
     * handlers in onClick. The index, not the enum, is what the clock views and the saved model
     * receive; any other value falls back to 1.
     */
    private fun getOrientationIndex(): Int {
        return when (orientation) {
            GradientDrawable.Orientation.TOP_BOTTOM -> 5
            GradientDrawable.Orientation.BOTTOM_TOP -> 1
            GradientDrawable.Orientation.LEFT_RIGHT -> 3
            GradientDrawable.Orientation.RIGHT_LEFT -> 7
            GradientDrawable.Orientation.BL_TR -> 2
            GradientDrawable.Orientation.BR_TL -> 8
            GradientDrawable.Orientation.TL_BR -> 4
            GradientDrawable.Orientation.TR_BL -> 6
            else -> {
                1
            }
        }
    }

    /**
     * Builds the gradient editor preview from the two picked colour ints and the current
     * direction, and an end not yet picked contributes 0. The drawable is kept in gradientDrawable
     * for the thumbnail set on Okay.
     */
    private fun applyGradientBackground() {
        val gradientColors = intArrayOf(gradientColor1, gradientColor2)
        gradientDrawable = GradientDrawable(orientation, gradientColors)
        gradientDrawable!!.cornerRadius = 0f
        rlGradientOptions.setBackground(gradientDrawable)
    }

    /**
     * The layout listener removes itself on its first call, so the check runs once per
     * setupNativeAd call, after the views have heights. Example: a 1800 px container with a 150 px
     * toolbar, a 600 px clock and 300 px of buttons leaves 750 px, so the ad shows whenever adsize
     * is below 750 px; otherwise the ad frame is hidden. The interstitial shown on save is loaded
     * here too.
     */
    private fun setupNativeAd() {
        rlRoot.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rlRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Show the native ad only if the space left under the other views can hold it
                    if (rlContainer.height - (toolbar.height + rlDigitalClock.height + llBtns.height) > (resources.getDimensionPixelSize(R.dimen.adsize))) {
                        AdHelper.showNativeAd(this@CustomisationActivity, flNativeAd, false)
                    } else {
                        flNativeAd.setVisibility(View.GONE)
                    }
                }
            }
        )
        AdHelper.loadInterstitialAd(this)
    }

    /**
     * Clears every mark, then marks the passed model if the list holds an equal entry, and stores
     * its font for the redraw.
     */
    override fun onFontSelected(fontModel: FontModel) {
        fontList.forEach {
            it.isSelected = false
        }
        fontList.forEach {
            if (it == fontModel) {
                fontModel.isSelected = true
            }
        }
        // Rebinds every row, since the old and new rows both changed their marks.
        fontAdapter.notifyDataSetChanged()
        fontId = fontModel.font
        // drawDigitalClock clears the container itself as well.
        rlDigitalClock.removeAllViews()
        // With the gradient flag alone, the custom gradient is drawn when either picked colour is
        // non-zero, else the presets; with the solid flag alone, the custom solid is drawn when
        // solidColor is non-zero, else colorId. With neither flag, both blocks draw the presets
        // and the second replaces the first.
        if (isGradientBackground) {
            if (gradientColor1 == 0 && gradientColor2 == 0) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            } else {
                drawDigitalClock(fontId, colorId, gradientColor1, gradientColor2, true, selectedPosition)
            }
        } else {
            if (!isSolidBackground) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            }
        }

        if (isSolidBackground) {
            if (solidColor == 0) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            } else {
                drawDigitalClock(fontId, solidColor, gradientStartColor, gradientEndColor, true, selectedPosition)
            }
        } else {
            if (!isGradientBackground) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            }
        }
    }

    /**
     * Hides all three tab bars and all five panels before showing the chosen pair, so exactly one
     * bar and one panel stay visible whatever was shown before.
     */
    private fun showPanel(selectedBar: AppCompatImageView, selectedLayout: View) {
        ivFontIconBar.setVisibility(View.GONE)
        ivColorWheelBar.setVisibility(View.GONE)
        ivPositionIconBar.setVisibility(View.GONE)

        selectedBar.setVisibility(View.VISIBLE)
        fontLayout.setVisibility(View.GONE)
        colorsLayout.setVisibility(View.GONE)
        gradientLayout.setVisibility(View.GONE)
        positionLayout.setVisibility(View.GONE)
        colorPickerLayout.setVisibility(View.GONE)
        selectedLayout.setVisibility(View.VISIBLE)
    }

    /**
     * The fifth gradient tile and the fifth solid tile double as custom slots: once a colour has
     * been picked they redraw with it and set the matching flag, and otherwise they act as
     * presets. A gradient tile sets the preset start and end ids and colorId 0; a solid tile sets
     * colorId and zeroes the gradient ids. Example: solidColor holds a picked green and ivSolid5
     * is tapped, so isSolidBackground becomes true and the clock is drawn with the green and flag
     * true.
     */
    private fun selectColorOption(view: AppCompatImageView, resId: Int) {
        ivGradient1.setImageResource(R.drawable.gradient1_unselected)
        ivGradient2.setImageResource(R.drawable.gradient2_unselected)
        ivGradient3.setImageResource(R.drawable.gradient3_unselected)
        ivGradient4.setImageResource(R.drawable.gradient4_unselected)
        ivGradient5.setImageResource(R.drawable.gradient5_unselected)
        ivSolid1.setImageResource(R.drawable.solid1_unselected)
        ivSolid2.setImageResource(R.drawable.solid2_unselected)
        ivSolid3.setImageResource(R.drawable.solid3_unselected)
        ivSolid4.setImageResource(R.drawable.solid4_unselected)
        ivSolid5.setImageResource(R.drawable.solid5_unselected)
        view.setImageResource(resId)
        rlDigitalClock.removeAllViews()
        if (view === ivGradient1) {
            gradientStartColor = R.color.light_pink
            gradientEndColor = R.color.light_blue
            colorId = 0
        } else if (view === ivGradient2) {
            gradientStartColor = R.color.light_green
            gradientEndColor = R.color.light_yellow
            colorId = 0
        } else if (view === ivGradient3) {
            gradientStartColor = R.color.light_purple
            gradientEndColor = R.color.light_orange
            colorId = 0
        } else if (view === ivGradient4) {
            gradientStartColor = R.color.light_green2
            gradientEndColor = R.color.light_blue2
            colorId = 0
        } else if (view === ivGradient5) {
            gradientStartColor = R.color.light_red
            gradientEndColor = R.color.light_blue3
            colorId = 0
        } else if (view === ivSolid1) {
            colorId = R.color.tomato
            gradientStartColor = 0
            gradientEndColor = 0
        } else if (view === ivSolid2) {
            colorId = R.color.sky_blue
            gradientStartColor = 0
            gradientEndColor = 0
        } else if (view === ivSolid3) {
            colorId = R.color.yellow
            gradientStartColor = 0
            gradientEndColor = 0
        } else if (view === ivSolid4) {
            colorId = R.color.purple
            gradientStartColor = 0
            gradientEndColor = 0
        } else if (view === ivSolid5) {
            colorId = R.color.indigo
            gradientStartColor = 0
            gradientEndColor = 0
        }

        // Only these two tiles consult the picked colours; the other eight draw from the ids set
        // above.
        if (view === ivGradient5) {
            if (gradientColor1 == 0 && gradientColor2 == 0) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            } else {
                isGradientBackground = true
                drawDigitalClock(fontId, colorId, gradientColor1, gradientColor2, true, selectedPosition)
            }
        } else {
            if (view === ivSolid5) {
                if (solidColor == 0) {
                    drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
                } else {
                    isSolidBackground = true
                    drawDigitalClock(fontId, solidColor, gradientStartColor, gradientEndColor, true, selectedPosition)
                }
            } else {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            }
        }
    }

    /**
     * Resets all nine cells, marks the chosen one and stores its number, then redraws with the
     * same flag rules as onFontSelected. A view that is none of the nine keeps the previous
     * position.
     */
    private fun selectPositionView(view: AppCompatImageView) {
        ivTopLeftPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivTopPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivTopRightPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivLeftPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivCenterPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivRightPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivBottomLeftPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivBottomPosition.setImageResource(R.drawable.drawable_dark_violet_bg)
        ivBottomRightPosition.setImageResource(R.drawable.drawable_dark_violet_bg)

        view.setImageResource(R.drawable.drawable_pink_blue_round_bg)

        if (view === ivTopLeftPosition) {
            selectedPosition = 1
        } else if (view === ivTopPosition) {
            selectedPosition = 2
        } else if (view === ivTopRightPosition) {
            selectedPosition = 3
        } else if (view === ivLeftPosition) {
            selectedPosition = 4
        } else if (view === ivCenterPosition) {
            selectedPosition = 0
        } else if (view === ivRightPosition) {
            selectedPosition = 5
        } else if (view === ivBottomLeftPosition) {
            selectedPosition = 6
        } else if (view === ivBottomPosition) {
            selectedPosition = 7
        } else if (view === ivBottomRightPosition) {
            selectedPosition = 8
        }
        // With neither flag set, both blocks draw the presets and the second view replaces the
        // first.
        if (isGradientBackground) {
            if (gradientColor1 == 0 && gradientColor2 == 0) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            } else {
                drawDigitalClock(fontId, colorId, gradientColor1, gradientColor2, true, selectedPosition)
            }
        } else {
            if (!isSolidBackground) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            }
        }

        if (isSolidBackground) {
            if (solidColor == 0) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            } else {
                drawDigitalClock(fontId, solidColor, gradientStartColor, gradientEndColor, true, selectedPosition)
            }
        } else {
            if (!isGradientBackground) {
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            }
        }
    }

    /**
     * Every control routes to onClick, which tells them apart by view id; a wired view with no
     * case there does nothing.
     */
    private fun setClickListeners() {
        ivEnd.setOnClickListener(this)
        ivFontIcon.setOnClickListener(this)
        ivColorWheel.setOnClickListener(this)
        ivPositionIcon.setOnClickListener(this)
        tvFontTitle.setOnClickListener(this)
        tvColorWheel.setOnClickListener(this)
        tvPosition.setOnClickListener(this)

        ivGradient1.setOnClickListener(this)
        ivGradient2.setOnClickListener(this)
        ivGradient3.setOnClickListener(this)
        ivGradient4.setOnClickListener(this)
        ivGradient5.setOnClickListener(this)
        rlAddGradientColor.setOnClickListener(this)

        ivSolid1.setOnClickListener(this)
        ivSolid2.setOnClickListener(this)
        ivSolid3.setOnClickListener(this)
        ivSolid4.setOnClickListener(this)
        ivSolid5.setOnClickListener(this)
        rlAddSolidColor.setOnClickListener(this)

        cvGradient1.setOnClickListener(this)
        cvGradient2.setOnClickListener(this)
        cvGradientColor.setOnClickListener(this)

        rlUp.setOnClickListener(this)
        rlUpRight.setOnClickListener(this)
        rlRight.setOnClickListener(this)
        rlDownRight.setOnClickListener(this)
        rlDown.setOnClickListener(this)
        rlDownLeft.setOnClickListener(this)
        rlLeft.setOnClickListener(this)
        rlUpLeft.setOnClickListener(this)

        ivTopLeftPosition.setOnClickListener(this)
        ivTopPosition.setOnClickListener(this)
        ivTopRightPosition.setOnClickListener(this)
        ivLeftPosition.setOnClickListener(this)
        ivCenterPosition.setOnClickListener(this)
        ivRightPosition.setOnClickListener(this)
        ivBottomLeftPosition.setOnClickListener(this)
        ivBottomPosition.setOnClickListener(this)
        ivBottomRightPosition.setOnClickListener(this)
        ivCancel.setOnClickListener(this)
        ivOkay.setOnClickListener(this)

        tvSave.setOnClickListener(this)
    }

    /**
     * Dispatches by view id; a null view or an unlisted id falls through the when without effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEnd -> onBackPressed()

            // Leaving for the font tab resets the gradient editor's look, direction and mode
            // flags. The picked colours and pickerTarget keep their values, and orientation
            // returns to BOTTOM_TOP, which later redraws and saves pass as index 1.
            R.id.ivFontIcon, R.id.tvFontTitle -> {
                inColorPicker = false
                inGradientPicker = false
                inSolidPicker = false
                orientation = GradientDrawable.Orientation.BOTTOM_TOP
                rlGradient1Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                rlGradient2Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                ivGradientColor1.setVisibility(View.VISIBLE)
                ivGradientColor2.setVisibility(View.VISIBLE)
                rlGradientOptions.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                highlightSelectedLayout(rlUp, ivUp)
                showPanel(ivFontIconBar, fontLayout)
                ivOkay.setVisibility(View.GONE)
                ivCancel.setVisibility(View.GONE)
            }

            // Opens the colours panel without touching any picker state.
            R.id.ivColorWheel, R.id.tvColorWheel -> {
                showPanel(ivColorWheelBar, colorsLayout)
            }

            // Makes the same reset as the font tab, ending on the position panel.
            R.id.ivPositionIcon, R.id.tvPosition -> {
                orientation = GradientDrawable.Orientation.BOTTOM_TOP
                rlGradient1Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                rlGradient2Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                ivGradientColor1.setVisibility(View.VISIBLE)
                ivGradientColor2.setVisibility(View.VISIBLE)
                rlGradientOptions.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                highlightSelectedLayout(rlUp, ivUp)
                inColorPicker = false
                inGradientPicker = false
                inSolidPicker = false
                showPanel(ivPositionIconBar, positionLayout)
                ivOkay.setVisibility(View.GONE)
                ivCancel.setVisibility(View.GONE)
            }

            // Preset gradient tiles clear both flags, so later redraws use the preset ids that
            // selectColorOption stores.
            R.id.ivGradient1 -> {
                isGradientBackground = false
                isSolidBackground = false
                selectColorOption(ivGradient1, R.drawable.gradient1_selected)
            }

            R.id.ivGradient2 -> {
                isGradientBackground = false
                isSolidBackground = false
                selectColorOption(ivGradient2, R.drawable.gradient2_selected)
            }

            R.id.ivGradient3 -> {
                isGradientBackground = false
                isSolidBackground = false
                selectColorOption(ivGradient3, R.drawable.gradient3_selected)
            }

            R.id.ivGradient4 -> {
                isGradientBackground = false
                isSolidBackground = false
                selectColorOption(ivGradient4, R.drawable.gradient4_selected)
            }

            // Leaves isGradientBackground to selectColorOption, which sets it only when a custom
            // gradient has been picked.
            R.id.ivGradient5 -> {
                isSolidBackground = false
                selectColorOption(ivGradient5, R.drawable.gradient5_selected)
            }

            // Opens the gradient editor without setting pickerTarget; Okay does nothing here while
            // the target is 0.
            R.id.rlAddGradientColor -> {
                inGradientPicker = true
                showPanel(ivColorWheelBar, gradientLayout)
                ivOkay.setVisibility(View.VISIBLE)
                ivCancel.setVisibility(View.VISIBLE)
            }

            // Preset solid tiles clear both flags, so later redraws take colorId.
            R.id.ivSolid1 -> {
                isSolidBackground = false
                isGradientBackground = false
                selectColorOption(ivSolid1, R.drawable.solid1_selected)
            }

            R.id.ivSolid2 -> {
                isSolidBackground = false
                isGradientBackground = false
                selectColorOption(ivSolid2, R.drawable.solid2_selected)
            }

            R.id.ivSolid3 -> {
                isSolidBackground = false
                isGradientBackground = false
                selectColorOption(ivSolid3, R.drawable.solid3_selected)
            }

            R.id.ivSolid4 -> {
                isSolidBackground = false
                isGradientBackground = false
                selectColorOption(ivSolid4, R.drawable.solid4_selected)
            }

            // Like ivGradient5, this leaves the solid flag to selectColorOption, which sets it
            // only when solidColor is non-zero.
            R.id.ivSolid5 -> {
                isGradientBackground = false
                selectColorOption(ivSolid5, R.drawable.solid5_selected)
            }

            // Target 4 sends picker changes to solidColor and makes Okay commit a solid colour.
            R.id.rlAddSolidColor -> {
                showPanel(ivColorWheelBar, colorPickerLayout)
                inSolidPicker = true
                ivOkay.setVisibility(View.VISIBLE)
                ivCancel.setVisibility(View.VISIBLE)
                pickerTarget = 4
            }

            // Target 1 or 2 sends picker changes to the matching gradient end; inColorPicker lets
            // Cancel clear only that end.
            R.id.cvGradient1 -> {
                showPanel(ivColorWheelBar, colorPickerLayout)
                inColorPicker = true
                pickerTarget = 1
            }

            R.id.cvGradient2 -> {
                showPanel(ivColorWheelBar, colorPickerLayout)
                inColorPicker = true
                pickerTarget = 2
            }

            // Each direction button highlights itself, stores its orientation and rebuilds the
            // editor preview; the clock preview is not redrawn here.
            R.id.rlUp -> {
                highlightSelectedLayout(rlUp, ivUp)
                orientation = GradientDrawable.Orientation.BOTTOM_TOP
                applyGradientBackground()
            }

            R.id.rlUpRight -> {
                highlightSelectedLayout(rlUpRight, ivUpRight)
                orientation = GradientDrawable.Orientation.BL_TR
                applyGradientBackground()
            }

            R.id.rlRight -> {
                highlightSelectedLayout(rlRight, ivRight)
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                applyGradientBackground()
            }

            R.id.rlDownRight -> {
                highlightSelectedLayout(rlDownRight, ivDownRight)
                orientation = GradientDrawable.Orientation.TL_BR
                applyGradientBackground()
            }

            R.id.rlDown -> {
                highlightSelectedLayout(rlDown, ivDown)
                orientation = GradientDrawable.Orientation.TOP_BOTTOM
                applyGradientBackground()
            }

            R.id.rlDownLeft -> {
                highlightSelectedLayout(rlDownLeft, ivDownLeft)
                orientation = GradientDrawable.Orientation.TR_BL
                applyGradientBackground()
            }

            R.id.rlLeft -> {
                highlightSelectedLayout(rlLeft, ivLeft)
                orientation = GradientDrawable.Orientation.RIGHT_LEFT
                applyGradientBackground()
            }

            R.id.rlUpLeft -> {
                highlightSelectedLayout(rlUpLeft, ivUpLeft)
                orientation = GradientDrawable.Orientation.BR_TL
                applyGradientBackground()
            }

            R.id.ivTopLeftPosition -> selectPositionView(ivTopLeftPosition)
            R.id.ivTopPosition -> selectPositionView(ivTopPosition)
            R.id.ivTopRightPosition -> selectPositionView(ivTopRightPosition)
            R.id.ivLeftPosition -> selectPositionView(ivLeftPosition)
            R.id.ivCenterPosition -> selectPositionView(ivCenterPosition)
            R.id.ivRightPosition -> selectPositionView(ivRightPosition)
            R.id.ivBottomLeftPosition -> selectPositionView(ivBottomLeftPosition)
            R.id.ivBottomPosition -> selectPositionView(ivBottomPosition)
            R.id.ivBottomRightPosition -> selectPositionView(ivBottomRightPosition)

            // Cancel steps back in stages. From a single colour pick it clears only that colour,
            // shows its slot as not picked and returns to the gradient editor, where Okay then
            // does nothing until a colour is picked again. From the editor it drops both colours,
            // resets the direction and redraws with the presets.
            R.id.ivCancel -> if (inGradientPicker) {
                if (inColorPicker) {
                    inColorPicker = false
                    showPanel(ivColorWheelBar, gradientLayout)
                    when (pickerTarget) {
                        1 -> {
                            gradientColor1 = 0
                            rlGradient1Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                            ivGradientColor1.setVisibility(View.VISIBLE)
                        }
                        2 -> {
                            gradientColor2 = 0
                            rlGradient2Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                            ivGradientColor2.setVisibility(View.VISIBLE)
                        }
                    }
                    pickerTarget = 0
                } else {
                    inGradientPicker = false
                    // Zeroing both ends also drops a gradient committed earlier: the fifth
                    // gradient tile and later gradient-branch redraws then fall back to the preset
                    // ids.
                    gradientColor1 = 0
                    gradientColor2 = 0
                    orientation = GradientDrawable.Orientation.BOTTOM_TOP
                    rlGradient1Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                    rlGradient2Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                    ivGradientColor1.setVisibility(View.VISIBLE)
                    ivGradientColor2.setVisibility(View.VISIBLE)
                    rlGradientOptions.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                    highlightSelectedLayout(rlUp, ivUp)
                    showPanel(ivColorWheelBar, colorsLayout)
                    cvGradientPreview.setVisibility(View.GONE)
                    drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
                }
            } else if (inSolidPicker) {
                inSolidPicker = false
                // Okay then commits nothing until the solid picker is opened again.
                pickerTarget = 0
                // With solidColor back at 0, the fifth solid tile and later solid-branch redraws
                // fall back to colorId.
                solidColor = 0
                cvSolidColor.setVisibility(View.GONE)
                showPanel(ivColorWheelBar, colorsLayout)
                cvSolidColor.setVisibility(View.GONE)
                drawDigitalClock(fontId, colorId, gradientStartColor, gradientEndColor, false, selectedPosition)
            }

            // Save reads the current state without redrawing.
            R.id.tvSave -> openWallpaperScreen()

            // Dispatches on pickerTarget; with 0, Okay does nothing.
            R.id.ivOkay -> when (pickerTarget) {
                // Confirming one end hides its placeholder icon, paints its slot with the picked
                // colour, rebuilds the editor preview and moves the target to 3.
                1 -> {
                    ivGradientColor1.setVisibility(View.GONE)
                    rlGradient1Color.setBackgroundColor(gradientColor1)
                    showPanel(ivColorWheelBar, gradientLayout)
                    applyGradientBackground()
                    pickerTarget = 3
                }
                2 -> {
                    ivGradientColor2.setVisibility(View.GONE)
                    rlGradient2Color.setBackgroundColor(gradientColor2)
                    showPanel(ivColorWheelBar, gradientLayout)
                    applyGradientBackground()
                    pickerTarget = 3
                }
                3 -> {
                    // Apply the custom gradient only once both colours have been picked
                    if (ivGradientColor1.visibility == View.GONE && ivGradientColor2.visibility == View.GONE) {
                        // The commit draws with the picked ends. selectColorOption then marks the
                        // fifth gradient tile and, since the ends are non-zero, draws them again
                        // with isGradientBackground set.
                        showPanel(ivColorWheelBar, colorsLayout)
                        ivPickedGradient.setImageDrawable(gradientDrawable)
                        cvGradientPreview.setVisibility(View.VISIBLE)
                        colorId = 0
                        isGradientBackground = true
                        isSolidBackground = false
                        drawDigitalClock(fontId, 0, gradientColor1, gradientColor2, true, selectedPosition)
                        selectColorOption(ivGradient5, R.drawable.gradient5_selected)
                        inColorPicker = false
                        inGradientPicker = false
                        // The editor is reset for the next visit, but gradientColor1 and
                        // gradientColor2 keep the committed ends, which the fifth gradient tile,
                        // later redraws and the save then use.
                        rlGradient1Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                        rlGradient2Color.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                        ivGradientColor1.setVisibility(View.VISIBLE)
                        ivGradientColor2.setVisibility(View.VISIBLE)
                        rlGradientOptions.setBackgroundResource(R.drawable.drawable_dark_violet_bg)
                        highlightSelectedLayout(rlUp, ivUp)
                        pickerTarget = 0
                    }
                }
                // Commits the picked solid colour: shows its swatch, zeroes the gradient ids and
                // switches the flags to solid, so later redraws and the save take solidColor.
                4 -> {
                    showPanel(ivColorWheelBar, colorsLayout)
                    rlSolidColor.setBackgroundColor(solidColor)
                    cvSolidColor.setVisibility(View.VISIBLE)
                    gradientStartColor = 0
                    gradientEndColor = 0
                    drawDigitalClock(fontId, solidColor, 0, 0, true, selectedPosition)
                    isGradientBackground = false
                    isSolidBackground = true
                    inSolidPicker = false
                    pickerTarget = 0
                }
            }
        }
    }

    /**
     * Repeats the native ad space check and the interstitial load; the new layout listener fires
     * on the next layout pass.
     */
    override fun onComplete() {
        setupNativeAd()
    }
}
