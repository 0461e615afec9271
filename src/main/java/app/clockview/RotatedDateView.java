/*
 * Draws the current date and time as one upper-cased line of text, redrawn continuously, in a
 * custom View whose look is fixed by its constructor arguments. Each onDraw fills the background,
 * picks an anchor point from layoutMode (and, for corner placements, from the font), may turn the
 * canvas by ±90° about that anchor, sets the paint to a solid colour or a linear gradient, and
 * draws the text centred on the anchor. Whether the colour fields hold resource ids or raw ARGB
 * values depends on advancedGradient. The public pivot fields keep the last computed anchor from
 * one draw to the next.
 */
package app.clockview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.module.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RotatedDateView extends View {
    /**
     * Reused on every frame. Its colour or shader, size, typeface and alignment are set again in
     * each onDraw.
     */
    private final Paint textPaint = new Paint();

    private int gradientStartColor;
    private int gradientEndColor;
    /**
     * Chooses one of eight gradient geometries, 1 to 8. It is read only when advancedGradient is
     * true and solidColor is 0.
     */
    private int gradientMode;

    private boolean advancedGradient;
    /**
     * Values 0 to 8 each choose an anchor and a rotation in onDraw. Any other value skips both, so
     * the text is drawn at whatever pivot values the fields already hold, which start at 0.
     */
    private int layoutMode;
    private int solidColor, fontRes, textSizeRes, backgroundColorRes;
    /**
     * Horizontal centre and baseline of the text, in canvas coordinates before rotation. They are
     * also the centre of the rotation. onDraw rewrites them for layout modes 0 to 8, and they keep
     * their value when a branch does not assign them.
     */
    public float pivotX;
    public float pivotY;

    @SuppressLint("SimpleDateFormat")
    private String getDateTimeString() {
        // Reads the current instant in the default time zone. Each call builds a new formatter, so
        // changes to the default locale or zone take effect on the next frame.
        Date today = Calendar.getInstance().getTime();
        // Two-digit day, abbreviated month, four-digit year, then the 12-hour clock (hh) with its
        // AM/PM marker (a).
        String format = "dd MMM, yyyy hh:mm a";
        // Upper-casing uses the default locale and affects the month abbreviation and the AM/PM
        // marker.
        return new SimpleDateFormat(format).format(today).toUpperCase();
    }


    /**
     * When advancedGradient is false, solidColor and the two gradient colours are colour
     * resource ids that are resolved on every draw. When it is true, they are used directly as
     * ARGB ints. A solidColor of 0 always selects a gradient, so fully transparent black cannot be
     * a solid colour. backgroundColorRes, fontRes and textSizeRes are always resource ids.
     */
    public RotatedDateView(Context context, AttributeSet attributeSet, int defStyle,
                           int solidColor, int fontRes, int textSizeRes, int backgroundColorRes, int gradientStartColor,
                           int gradientEndColor, int gradientMode, boolean advancedGradient, int layoutMode) {
        super(context, attributeSet, defStyle);

        this.solidColor = solidColor;
        this.fontRes = fontRes;
        this.textSizeRes = textSizeRes;
        this.backgroundColorRes = backgroundColorRes;
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
        this.gradientMode = gradientMode;
        this.advancedGradient = advancedGradient;
        this.layoutMode = layoutMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Fills the whole canvas before any rotation is applied, so the background is never
        // rotated. This always goes through getColor, even when advancedGradient is true.
        canvas.drawColor(getResources().getColor(backgroundColorRes));
        // Position the text by layout mode; edge positions are offset by a font-dependent padding
        switch (layoutMode) {
            // Mode 0 anchors the text at the view's centre and turns it 90° about that point, so
            // it runs top to bottom through the middle.
            case 0:
                pivotX = getWidth() / 2.0f;
                pivotY = getHeight() / 2.0f;
                canvas.rotate(90, pivotX, pivotY);
                break;
            case 1:
                // Mode 1 places the text 15 px from the left edge, near the top.
                pivotX = 15;

                // Each font group gets its own distance below the top edge as pivotY. A font that
                // matches no case leaves pivotY at its previous value, which is 0 on the first
                // draw.
                switch (fontRes) {
                    case R.font.semibold:
                    case R.font.amatic_sc:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.bebas_neue:
                    case R.font.creepster:
                    case R.font.caveat:
                    case R.font.bangers:
                    case R.font.aguafina_script:
                    case R.font.cookie:
                        pivotY = getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.josefin_slab:
                    case R.font.special_elite:
                    case R.font.permanent_marker:
                    case R.font.pacifico:
                    case R.font.fugaz_one:
                    case R.font.righteous:
                    case R.font.balsamiq_sans:
                    case R.font.frederickathe_great:
                    case R.font.monoton:
                    case R.font.merienda:
                    case R.font.cinzel:
                    case R.font.open_sans:
                    case R.font.knewave:
                        pivotY = getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.orbitron:
                        pivotY = getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.zen_dots:
                        pivotY = getResources().getDimension(R.dimen.sssxbiggestPadding);
                        break;
                    case R.font.langar:
                    case R.font.acme:
                    case R.font.alatsi:
                    case R.font.aladin:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        pivotY = getResources().getDimension(R.dimen.biggestPadding);
                        break;
                }
                // After a 90° turn, a glyph's upward direction points toward +x. From a baseline
                // 15 px from the left edge, the letters therefore grow into the view.
                canvas.rotate(90, pivotX, pivotY);
                break;
            case 2:
                // Mode 2 draws horizontal text, centred across the width, with its baseline 100 px
                // below the top.
                pivotX = getWidth() / 2.0f;
                pivotY = 100;
                break;
            case 3:
                // Mode 3 places the text 15 px from the right edge, near the top, using the same
                // per-font offsets as mode 1.
                pivotX = getWidth() - 15;
                switch (fontRes) {
                    case R.font.semibold:
                    case R.font.amatic_sc:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.bebas_neue:
                    case R.font.creepster:
                    case R.font.caveat:
                    case R.font.bangers:
                    case R.font.aguafina_script:
                    case R.font.cookie:
                        pivotY = getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.josefin_slab:
                    case R.font.special_elite:
                    case R.font.permanent_marker:
                    case R.font.pacifico:
                    case R.font.fugaz_one:
                    case R.font.righteous:
                    case R.font.balsamiq_sans:
                    case R.font.frederickathe_great:
                    case R.font.monoton:
                    case R.font.merienda:
                    case R.font.cinzel:
                    case R.font.open_sans:
                    case R.font.knewave:
                        pivotY = getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.orbitron:
                        pivotY = getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.zen_dots:
                        pivotY = getResources().getDimension(R.dimen.sssxbiggestPadding);
                        break;
                    case R.font.langar:
                    case R.font.acme:
                    case R.font.alatsi:
                    case R.font.aladin:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        pivotY = getResources().getDimension(R.dimen.biggestPadding);
                        break;
                }

                // A −90° turn points the glyphs' upward direction toward −x, so from the
                // right-edge baseline the letters grow inward and read bottom to top.
                canvas.rotate(-90, pivotX, pivotY);
                break;
            case 4:
                // Mode 4 turns the text like mode 1 but centres it vertically, so no font offset
                // is needed.
                pivotX = 15;
                pivotY = getHeight() / 2.0f;
                canvas.rotate(90, pivotX, pivotY);
                break;
            case 5:
                // Mode 5 mirrors mode 4 at the right edge, with a −90° turn.
                pivotX = getWidth() - 15;
                pivotY = getHeight() / 2.0f;
                canvas.rotate(-90, pivotX, pivotY);
                break;
            case 6:
                // Mode 6 places the text at the left edge near the bottom. The font offsets here
                // are measured upward from the bottom edge: with a height of 1000 px and an offset
                // of 80 px, pivotY is 920.
                pivotX = 15;

                switch (fontRes) {
                    case R.font.semibold:
                    case R.font.amatic_sc:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.bebas_neue:
                    case R.font.creepster:
                    case R.font.caveat:
                    case R.font.bangers:
                    case R.font.aguafina_script:
                    case R.font.cookie:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.josefin_slab:
                    case R.font.special_elite:
                    case R.font.permanent_marker:
                    case R.font.pacifico:
                    case R.font.fugaz_one:
                    case R.font.righteous:
                    case R.font.balsamiq_sans:
                    case R.font.frederickathe_great:
                    case R.font.monoton:
                    case R.font.merienda:
                    case R.font.cinzel:
                    case R.font.open_sans:
                    case R.font.knewave:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.orbitron:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.zen_dots:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.sssxbiggestPadding);
                        break;
                    case R.font.langar:
                    case R.font.acme:
                    case R.font.alatsi:
                    case R.font.aladin:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.biggestPadding);
                        break;
                }
                canvas.rotate(90, pivotX, pivotY);
                break;
            case 7:
                // Mode 7 draws horizontal text, centred across the width, with its baseline 100 px
                // above the bottom.
                pivotX = getWidth() / 2.0f;
                pivotY = getHeight() - 100;

                break;
            case 8:
                // Mode 8 places the text at the right edge near the bottom, with the offsets
                // measured from the bottom as in mode 6 and a −90° turn.
                pivotX = getWidth() - 15;
                switch (fontRes) {
                    case R.font.semibold:
                    case R.font.amatic_sc:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.bebas_neue:
                    case R.font.creepster:
                    case R.font.caveat:
                    case R.font.bangers:
                    case R.font.aguafina_script:
                    case R.font.cookie:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.josefin_slab:
                    case R.font.special_elite:
                    case R.font.permanent_marker:
                    case R.font.pacifico:
                    case R.font.fugaz_one:
                    case R.font.righteous:
                    case R.font.balsamiq_sans:
                    case R.font.frederickathe_great:
                    case R.font.monoton:
                    case R.font.merienda:
                    case R.font.cinzel:
                    case R.font.open_sans:
                    case R.font.knewave:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.orbitron:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.ssxbiggestPadding);
                        break;
                    case R.font.zen_dots:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.sssxbiggestPadding);
                        break;
                    case R.font.langar:
                    case R.font.acme:
                    case R.font.alatsi:
                    case R.font.aladin:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        pivotY = getHeight() - getResources().getDimension(R.dimen.biggestPadding);
                        break;
                }
                canvas.rotate(-90, pivotX, pivotY);
                break;


        }
        // In this branch the colour fields are resource ids resolved on each draw. When solidColor
        // is 0, gradientMode is ignored and the gradient is always vertical.
        if (!advancedGradient) {
            if (solidColor != 0) {
                textPaint.setColor(getResources().getColor(solidColor));
            } else {
                // Shader coordinates are in the canvas's current, possibly rotated, space, so the
                // gradient turns with the text. MIRROR goes from start to end over y 0 to 60, then
                // back to start by y 120. A baseline at y 100 therefore gets t = 1 − (100 − 60) /
                // 60 = 1/3, a third of the way from the start colour toward the end colour.
                LinearGradient textGradient =
                        new LinearGradient(
                                0,
                                0, 0, 60,

                                new int[]{getResources().getColor(gradientStartColor), getResources().getColor(gradientEndColor)},

                                new float[]{0, 1},

                                Shader.TileMode.MIRROR);

                textPaint.setShader(textGradient);
            }

        } else {
            // In this branch the colour fields are used as ARGB values. solidColor still selects
            // the solid path whenever it is non-zero.
            if (solidColor != 0) {
                textPaint.setColor(solidColor);
            } else {
                // A gradientMode outside 1 to 8 sets no shader here, so the text keeps whatever
                // colour or shader the paint already holds.
                switch (gradientMode) {
                    case 1:
                        // Vertical gradient over 60 px, from the start colour to the end colour,
                        // repeated by mirroring.
                        textPaint.setShader(
                                new LinearGradient(
                                        0,
                                        0, 0, 60,

                                        new int[]{gradientStartColor, gradientEndColor},


                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));
                        break;
                    case 2:
                        // Diagonal axis from (60, 0) to (30, 90), going from the start colour to
                        // the end colour.
                        textPaint.setShader(
                                new LinearGradient(
                                        60,
                                        0, 30, 90,

                                        new int[]{gradientStartColor, gradientEndColor},


                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));
                        break;
                    case 3:

                        // Horizontal gradient over 90 px, from the start colour to the end colour.
                        textPaint.setShader(
                                new LinearGradient(
                                        0,
                                        0, 90, 0,

                                        new int[]{gradientStartColor, gradientEndColor},


                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));
                        break;
                    case 4:
                        // Diagonal axis from (90, 90) to (20, 0) with the colours swapped, so it
                        // begins at the end colour. Mode 8 uses the same axis with the colours in
                        // their usual order.
                        textPaint.setShader(
                                new LinearGradient(
                                        90,
                                        90, 20, 0,

                                        new int[]{gradientEndColor, gradientStartColor},


                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));

                        break;
                    case 5:
                        // Same geometry as mode 1, with the colours reversed.
                        textPaint.setShader(
                                new LinearGradient(
                                        0,
                                        0, 0, 60,

                                        new int[]{gradientEndColor, gradientStartColor},


                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));
                        break;
                    case 6:
                        // Axis from (0, 90) up to (30, 0), going from the start colour to the end
                        // colour.
                        textPaint.setShader(
                                new LinearGradient(
                                        0,
                                        90, 30, 0,

                                        new int[]{gradientStartColor, gradientEndColor},


                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));
                        break;
                    case 7:

                        // Same geometry as mode 3, with the colours reversed.
                        textPaint.setShader(
                                new LinearGradient(
                                        0,
                                        0, 90, 0,

                                        new int[]{gradientEndColor, gradientStartColor},


                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));
                        break;
                    case 8:

                        // Same axis as mode 4, but starting at the start colour.
                        textPaint.setShader(
                                new LinearGradient(
                                        90,
                                        90, 20, 0,

                                        new int[]{gradientStartColor, gradientEndColor},

                                        new float[]{0, 1},

                                        Shader.TileMode.MIRROR));

                        break;
                }
            }

        }

        // textSizeRes is a dimension resource, converted to pixels on each draw.
        textPaint.setTextSize(getResources().getDimension(textSizeRes));
        // fontRes both loads the typeface and, in layout modes 1, 3, 6 and 8, chooses the edge
        // offset above.
        textPaint.setTypeface(ResourcesCompat.getFont(getContext(), fontRes));
        // With CENTER alignment, the x passed to drawText is the middle of the text's width.
        // Together with the rotation about the same point, this keeps the text centred on the
        // anchor in every mode.
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The time string is rebuilt on each draw, so the displayed minute changes on the first
        // frame after the clock moves on.
        canvas.drawText(getDateTimeString(), pivotX, pivotY, textPaint);
        // Keep redrawing so the displayed time stays current
        postInvalidateDelayed(500);
        // Requests another draw as soon as this one is done, in addition to the delayed request
        // above, so onDraw runs again on the next frame.
        invalidate();
    }


}
