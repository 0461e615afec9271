package kotlinx.android.synthetic.main.activity_customisation

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.common.module.view.CustomRecyclerView
import com.jaredrummler.android.colorpicker.ColorPickerView
import com.jalsavan.smartnightclock.R

/** The views of activity_customisation that CustomisationActivity reads by id. */
val Activity.rlRoot: RelativeLayout
    get() = findViewById(R.id.rlRoot)

val Activity.rlContainer: RelativeLayout
    get() = findViewById(R.id.rlContainer)

val Activity.toolbar: RelativeLayout
    get() = findViewById(R.id.toolbar)

val Activity.ivEnd: AppCompatImageView
    get() = findViewById(R.id.ivEnd)

val Activity.tvTitle: AppCompatTextView
    get() = findViewById(R.id.tvTitle)

val Activity.tvSave: AppCompatTextView
    get() = findViewById(R.id.tvSave)

val Activity.rlDigitalClock: RelativeLayout
    get() = findViewById(R.id.rlDigitalClock)

val Activity.flNativeAd: FrameLayout
    get() = findViewById(R.id.flNativeAd)

val Activity.llBtns: LinearLayout
    get() = findViewById(R.id.llBtns)

val Activity.ivCancel: AppCompatImageView
    get() = findViewById(R.id.ivCancel)

val Activity.ivOkay: AppCompatImageView
    get() = findViewById(R.id.ivOkay)

val Activity.fontLayout: RelativeLayout
    get() = findViewById(R.id.fontLayout)

val Activity.rvFonts: CustomRecyclerView
    get() = findViewById(R.id.rvFonts)

val Activity.emptyView: LinearLayout
    get() = findViewById(R.id.emptyView)

val Activity.colorsLayout: LinearLayout
    get() = findViewById(R.id.colorsLayout)

val Activity.ivGradient1: AppCompatImageView
    get() = findViewById(R.id.ivGradient1)

val Activity.ivGradient2: AppCompatImageView
    get() = findViewById(R.id.ivGradient2)

val Activity.ivGradient3: AppCompatImageView
    get() = findViewById(R.id.ivGradient3)

val Activity.ivGradient4: AppCompatImageView
    get() = findViewById(R.id.ivGradient4)

val Activity.ivGradient5: AppCompatImageView
    get() = findViewById(R.id.ivGradient5)

val Activity.cvGradientPreview: CardView
    get() = findViewById(R.id.cvGradientPreview)

val Activity.ivPickedGradient: AppCompatImageView
    get() = findViewById(R.id.ivPickedGradient)

val Activity.rlAddGradientColor: RelativeLayout
    get() = findViewById(R.id.rlAddGradientColor)

val Activity.ivSolid1: AppCompatImageView
    get() = findViewById(R.id.ivSolid1)

val Activity.ivSolid2: AppCompatImageView
    get() = findViewById(R.id.ivSolid2)

val Activity.ivSolid3: AppCompatImageView
    get() = findViewById(R.id.ivSolid3)

val Activity.ivSolid4: AppCompatImageView
    get() = findViewById(R.id.ivSolid4)

val Activity.ivSolid5: AppCompatImageView
    get() = findViewById(R.id.ivSolid5)

val Activity.cvSolidColor: CardView
    get() = findViewById(R.id.cvSolidColor)

val Activity.rlSolidColor: RelativeLayout
    get() = findViewById(R.id.rlSolidColor)

val Activity.rlAddSolidColor: RelativeLayout
    get() = findViewById(R.id.rlAddSolidColor)

val Activity.gradientLayout: LinearLayout
    get() = findViewById(R.id.gradientLayout)

val Activity.cvGradient1: CardView
    get() = findViewById(R.id.cvGradient1)

val Activity.rlGradient1Color: RelativeLayout
    get() = findViewById(R.id.rlGradient1Color)

val Activity.ivGradientColor1: AppCompatImageView
    get() = findViewById(R.id.ivGradientColor1)

val Activity.cvGradient2: CardView
    get() = findViewById(R.id.cvGradient2)

val Activity.rlGradient2Color: RelativeLayout
    get() = findViewById(R.id.rlGradient2Color)

val Activity.ivGradientColor2: AppCompatImageView
    get() = findViewById(R.id.ivGradientColor2)

val Activity.cvGradientColor: CardView
    get() = findViewById(R.id.cvGradientColor)

val Activity.rlGradientOptions: RelativeLayout
    get() = findViewById(R.id.rlGradientOptions)

val Activity.rlUp: RelativeLayout
    get() = findViewById(R.id.rlUp)

val Activity.ivUp: AppCompatImageView
    get() = findViewById(R.id.ivUp)

val Activity.rlUpRight: RelativeLayout
    get() = findViewById(R.id.rlUpRight)

val Activity.ivUpRight: AppCompatImageView
    get() = findViewById(R.id.ivUpRight)

val Activity.rlRight: RelativeLayout
    get() = findViewById(R.id.rlRight)

val Activity.ivRight: AppCompatImageView
    get() = findViewById(R.id.ivRight)

val Activity.rlDownRight: RelativeLayout
    get() = findViewById(R.id.rlDownRight)

val Activity.ivDownRight: AppCompatImageView
    get() = findViewById(R.id.ivDownRight)

val Activity.rlDown: RelativeLayout
    get() = findViewById(R.id.rlDown)

val Activity.ivDown: AppCompatImageView
    get() = findViewById(R.id.ivDown)

val Activity.rlDownLeft: RelativeLayout
    get() = findViewById(R.id.rlDownLeft)

val Activity.ivDownLeft: AppCompatImageView
    get() = findViewById(R.id.ivDownLeft)

val Activity.rlLeft: RelativeLayout
    get() = findViewById(R.id.rlLeft)

val Activity.ivLeft: AppCompatImageView
    get() = findViewById(R.id.ivLeft)

val Activity.rlUpLeft: RelativeLayout
    get() = findViewById(R.id.rlUpLeft)

val Activity.ivUpLeft: AppCompatImageView
    get() = findViewById(R.id.ivUpLeft)

val Activity.positionLayout: LinearLayout
    get() = findViewById(R.id.positionLayout)

val Activity.ivTopLeftPosition: AppCompatImageView
    get() = findViewById(R.id.ivTopLeftPosition)

val Activity.ivTopPosition: AppCompatImageView
    get() = findViewById(R.id.ivTopPosition)

val Activity.ivTopRightPosition: AppCompatImageView
    get() = findViewById(R.id.ivTopRightPosition)

val Activity.ivLeftPosition: AppCompatImageView
    get() = findViewById(R.id.ivLeftPosition)

val Activity.ivCenterPosition: AppCompatImageView
    get() = findViewById(R.id.ivCenterPosition)

val Activity.ivRightPosition: AppCompatImageView
    get() = findViewById(R.id.ivRightPosition)

val Activity.ivBottomLeftPosition: AppCompatImageView
    get() = findViewById(R.id.ivBottomLeftPosition)

val Activity.ivBottomPosition: AppCompatImageView
    get() = findViewById(R.id.ivBottomPosition)

val Activity.ivBottomRightPosition: AppCompatImageView
    get() = findViewById(R.id.ivBottomRightPosition)

val Activity.colorPickerLayout: RelativeLayout
    get() = findViewById(R.id.colorPickerLayout)

val Activity.colorPickerView: ColorPickerView
    get() = findViewById(R.id.colorPickerView)

val Activity.ivFontIcon: AppCompatImageView
    get() = findViewById(R.id.ivFontIcon)

val Activity.tvFontTitle: AppCompatTextView
    get() = findViewById(R.id.tvFontTitle)

val Activity.ivFontIconBar: AppCompatImageView
    get() = findViewById(R.id.ivFontIconBar)

val Activity.ivColorWheel: AppCompatImageView
    get() = findViewById(R.id.ivColorWheel)

val Activity.tvColorWheel: AppCompatTextView
    get() = findViewById(R.id.tvColorWheel)

val Activity.ivColorWheelBar: AppCompatImageView
    get() = findViewById(R.id.ivColorWheelBar)

val Activity.ivPositionIcon: AppCompatImageView
    get() = findViewById(R.id.ivPositionIcon)

val Activity.tvPosition: AppCompatTextView
    get() = findViewById(R.id.tvPosition)

val Activity.ivPositionIconBar: AppCompatImageView
    get() = findViewById(R.id.ivPositionIconBar)
