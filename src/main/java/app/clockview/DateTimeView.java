/*
 * Draws the current time and, below it, the date as a full-canvas custom view that repaints itself
 * over and over. The constructor only stores settings; `onDraw` does all the work on each pass. It
 * fills the background, then picks the text anchor from `layoutMode` and, for edge-anchored modes,
 * a horizontal inset chosen by the font. It then sets a solid color or a gradient shader on the
 * one shared `Paint`, draws the two lines, and requests the next redraw. `formatText` supplies
 * both strings and reads the clock anew each time it is called.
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

/**
 * The view exposes no setters, so every setting is fixed when it is constructed and read on every
 * draw.
 */
public class DateTimeView extends View {

    /**
     * Anchor of the time line, recomputed inside `onDraw`. Any branch that leaves one of these
     * unassigned keeps the value from the previous draw, which is 0f on the first draw. That
     * happens when `layoutMode` is outside 0 to 8, or when the font matches no case in a font
     * switch.
     */
    public float textX;
    public float textY;
    /**
     * A single `Paint` is reused for both lines and for every frame. A shader, color, size or
     * typeface set on an earlier pass stays on it until something overwrites it.
     */
    private final Paint paint;
    /**
     * Zero means no solid color, so a gradient is used instead. In the simple mode this value is
     * passed to `getColor` as a color resource id. In the advanced mode it is set directly as an
     * ARGB color int.
     */
    private int solidColor;
    /**
     * Font resource id. It sets the typeface and is also matched against `R.font` constants to
     * choose the side inset and the gap between the time and date lines.
     */
    private int fontRes;
    /**
     * Color resource id used to fill the whole canvas at the start of every draw.
     */
    private int backgroundColorRes;
    /**
     * Like `solidColor`, these are looked up as color resource ids in the simple mode but used as
     * raw color ints in the advanced mode.
     */
    private int gradientStartColor;
    private int gradientEndColor;
    /**
     * Values 1 to 8 select a gradient direction and color order in the advanced mode. Any other
     * value sets no shader on that pass.
     */
    private int gradientType;
    private boolean advancedGradient;
    /**
     * Values 0 to 8 choose where the text sits. Modes 0, 2 and 7 center it horizontally, and the
     * rest anchor it near the left or right edge.
     */
    private int layoutMode;
    /**
     * Both are dimension resource ids. They are resolved to pixels on every draw, one for the time
     * line and one for the date line.
     */
    private int timeTextSizeRes;
    private int dateTextSizeRes;

    /**
     * The argument order differs from the field order: the two text-size ids come right after
     * `fontRes`, and `backgroundColorRes` follows them. No resource is resolved here, so a bad id
     * only fails once `onDraw` runs.
     */
    public DateTimeView(Context context, AttributeSet attrs, int defStyle, int solidColor, int fontRes, int timeTextSizeRes, int dateTextSizeRes,
                        int backgroundColorRes, int gradientStartColor, int gradientEndColor, int gradientType, boolean advancedGradient, int layoutMode) {
        super(context, attrs, defStyle);
        // Created once and mutated on each draw instead of being reallocated per frame.
        paint = new Paint();
        this.solidColor = solidColor;
        this.fontRes = fontRes;
        this.backgroundColorRes = backgroundColorRes;
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
        this.gradientType = gradientType;
        this.advancedGradient = advancedGradient;
        this.layoutMode = layoutMode;
        this.timeTextSizeRes = timeTextSizeRes;
        this.dateTextSizeRes = dateTextSizeRes;
    }

    /**
     * Builds either the time string or the date string from the current moment. Each call reads
     * the clock separately, so the time and date lines are taken a few instructions apart.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatText(boolean time) {
        SimpleDateFormat df;
        // `Calendar.getInstance()` uses the default time zone and locale, so the text follows the
        // device settings.
        Date today = Calendar.getInstance().getTime();
        if (time) {
            // 12-hour pattern with an AM/PM marker; for example, 14:05 formats as 02:05 followed
            // by the marker.
            df = new SimpleDateFormat("hh:mm a");
        } else {
            // Short weekday name, a comma, then day/month/four-digit year. The day and month are
            // zero-padded to two digits.
            df = new SimpleDateFormat("E, dd/MM/yyyy");
        }
        // Uppercasing affects the weekday name and the AM/PM marker, since digits and slashes are
        // unchanged. It uses the default locale's case rules.
        return df.format(today).toUpperCase();
    }

    /**
     * Runs in a fixed order: background fill, anchor calculation, color or shader setup, time
     * line, date line, then redraw requests. The anchor must be settled before either `drawText`
     * call, because both lines share `textX`.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Painting the background first covers everything drawn on the previous pass, so old time
        // text does not show through.
        canvas.drawColor(getResources().getColor(backgroundColorRes));

        // Text is drawn with CENTER alignment, so `textX` is the horizontal middle of each line,
        // not its left edge. The font-dependent insets below are therefore the distance from the
        // view's edge to the line's middle.
        switch (layoutMode) {
            case 0: //văn bản ở giữa mục tiêu
                // For a 1080 by 600 pixel view, this gives an anchor of (540, 300).
                textX = (float) getWidth() / 2;
                textY = (float) getHeight() / 2;
                break;
            case 1: //văn bản ở trái trên cùng
                // A fixed 100 pixels from the top, not scaled by density. It is the baseline of
                // the time line, and the date is drawn lower still.
                textY = 100;
                // Fonts are split into five groups, and each group maps to its own dimension
                // resource. `getDimension` returns that size already converted to pixels. The same
                // grouping is repeated in every edge-anchored mode, so adding a font means adding
                // it to each of these switches.
                switch (fontRes) {
                    case R.font.acme:
                    case R.font.aladin:
                    case R.font.alatsi:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.langar:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        textX = getResources().getDimension(R.dimen.xxaaalargestPadding);
                        break;
                    case R.font.aguafina_script:
                    case R.font.amatic_sc:
                    case R.font.bangers:
                    case R.font.bebas_neue:
                    case R.font.caveat:
                    case R.font.cookie:
                    case R.font.creepster:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.semibold:
                        textX = getResources().getDimension(R.dimen.xxaalargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.balsamiq_sans:
                    case R.font.cinzel:
                    case R.font.frederickathe_great:
                    case R.font.fugaz_one:
                    case R.font.josefin_slab:
                    case R.font.knewave:
                    case R.font.merienda:
                    case R.font.monoton:
                    case R.font.open_sans:
                    case R.font.pacifico:
                    case R.font.permanent_marker:
                    case R.font.righteous:
                    case R.font.special_elite:
                        textX = getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.orbitron:
                        textX = getResources().getDimension(R.dimen.biggerPadding);
                        break;
                    case R.font.zen_dots:
                        textX = getResources().getDimension(R.dimen.sxbiggestPadding);
                        break;
                }
                break;
            case 2: //văn bản ở trên cùng
                textX = (float) getWidth() / 2;
                textY = 100;
                break;
            // The right-side modes mirror the left-side ones by subtracting the same inset from
            // the width. For example, a 1080 pixel width with a 200 pixel inset puts the line's
            // middle at 880.
            case 3: //văn bản ở bên phải trên cùng
                textY = 100;
                // The same five font groups and dimension resources as in mode 1, measured from
                // the right edge.
                switch (fontRes) {
                    case R.font.acme:
                    case R.font.aladin:
                    case R.font.alatsi:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.langar:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxaaalargestPadding);
                        break;
                    case R.font.aguafina_script:
                    case R.font.amatic_sc:
                    case R.font.bangers:
                    case R.font.bebas_neue:
                    case R.font.caveat:
                    case R.font.cookie:
                    case R.font.creepster:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.semibold:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxaalargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.balsamiq_sans:
                    case R.font.cinzel:
                    case R.font.frederickathe_great:
                    case R.font.fugaz_one:
                    case R.font.josefin_slab:
                    case R.font.knewave:
                    case R.font.merienda:
                    case R.font.monoton:
                    case R.font.open_sans:
                    case R.font.pacifico:
                    case R.font.permanent_marker:
                    case R.font.righteous:
                    case R.font.special_elite:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.orbitron:
                        textX = getWidth() - getResources().getDimension(R.dimen.biggerPadding);
                        break;
                    case R.font.zen_dots:
                        textX = getWidth() - getResources().getDimension(R.dimen.sxbiggestPadding);
                        break;
                }
                break;
            // Vertically centered, so the time baseline sits at half the height and the date hangs
            // below the middle.
            case 4: //văn bản ở bên trái trung tâm
                textY = (float) getHeight() / 2;
                // The same font-to-inset mapping as mode 1, measured from the left edge.
                switch (fontRes) {
                    case R.font.acme:
                    case R.font.aladin:
                    case R.font.alatsi:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.langar:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        textX = getResources().getDimension(R.dimen.xxaaalargestPadding);
                        break;
                    case R.font.aguafina_script:
                    case R.font.amatic_sc:
                    case R.font.bangers:
                    case R.font.bebas_neue:
                    case R.font.caveat:
                    case R.font.cookie:
                    case R.font.creepster:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.semibold:
                        textX = getResources().getDimension(R.dimen.xxaalargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.balsamiq_sans:
                    case R.font.cinzel:
                    case R.font.frederickathe_great:
                    case R.font.fugaz_one:
                    case R.font.josefin_slab:
                    case R.font.knewave:
                    case R.font.merienda:
                    case R.font.monoton:
                    case R.font.open_sans:
                    case R.font.pacifico:
                    case R.font.permanent_marker:
                    case R.font.righteous:
                    case R.font.special_elite:
                        textX = getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.orbitron:
                        textX = getResources().getDimension(R.dimen.biggerPadding);
                        break;
                    case R.font.zen_dots:
                        textX = getResources().getDimension(R.dimen.sxbiggestPadding);
                        break;
                }
                break;
            case 5: //văn bản ở giữa bên phải
                textY = (float) getHeight() / 2;
                // The same font-to-inset mapping as mode 3, measured from the right edge.
                switch (fontRes) {
                    case R.font.acme:
                    case R.font.aladin:
                    case R.font.alatsi:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.langar:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxaaalargestPadding);
                        break;
                    case R.font.aguafina_script:
                    case R.font.amatic_sc:
                    case R.font.bangers:
                    case R.font.bebas_neue:
                    case R.font.caveat:
                    case R.font.cookie:
                    case R.font.creepster:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.semibold:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxaalargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.balsamiq_sans:
                    case R.font.cinzel:
                    case R.font.frederickathe_great:
                    case R.font.fugaz_one:
                    case R.font.josefin_slab:
                    case R.font.knewave:
                    case R.font.merienda:
                    case R.font.monoton:
                    case R.font.open_sans:
                    case R.font.pacifico:
                    case R.font.permanent_marker:
                    case R.font.righteous:
                    case R.font.special_elite:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.orbitron:
                        textX = getWidth() - getResources().getDimension(R.dimen.biggerPadding);
                        break;
                    case R.font.zen_dots:
                        textX = getWidth() - getResources().getDimension(R.dimen.sxbiggestPadding);
                        break;
                }
                break;
            case 6: //văn bản ở trái dưới cùng
                // For a 600 pixel height, the time baseline lands at 500, and the date line is
                // drawn below that by its offset.
                textY = getHeight() - 100;
                // The same font-to-inset mapping as mode 1, measured from the left edge.
                switch (fontRes) {
                    case R.font.acme:
                    case R.font.aladin:
                    case R.font.alatsi:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.langar:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        textX = getResources().getDimension(R.dimen.xxaaalargestPadding);
                        break;
                    case R.font.aguafina_script:
                    case R.font.amatic_sc:
                    case R.font.bangers:
                    case R.font.bebas_neue:
                    case R.font.caveat:
                    case R.font.cookie:
                    case R.font.creepster:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.semibold:
                        textX = getResources().getDimension(R.dimen.xxaalargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.balsamiq_sans:
                    case R.font.cinzel:
                    case R.font.frederickathe_great:
                    case R.font.fugaz_one:
                    case R.font.josefin_slab:
                    case R.font.knewave:
                    case R.font.merienda:
                    case R.font.monoton:
                    case R.font.open_sans:
                    case R.font.pacifico:
                    case R.font.permanent_marker:
                    case R.font.righteous:
                    case R.font.special_elite:
                        textX = getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.orbitron:
                        textX = getResources().getDimension(R.dimen.biggerPadding);
                        break;
                    case R.font.zen_dots:
                        textX = getResources().getDimension(R.dimen.sxbiggestPadding);
                        break;
                }
                break;
            case 7: //văn bản ở dưới cùng
                textX = (float) getWidth() / 2;
                // Horizontally centered, 100 pixels above the bottom edge.
                textY = getHeight() - 100;
                break;
            case 8: //văn bản ở dưới cùng bên phải
                textY = getHeight() - 100;
                // The same font-to-inset mapping as mode 3, measured from the right edge.
                switch (fontRes) {
                    case R.font.acme:
                    case R.font.aladin:
                    case R.font.alatsi:
                    case R.font.dancing_script:
                    case R.font.hanalei_fill:
                    case R.font.langar:
                    case R.font.lobster:
                    case R.font.lobster_two:
                    case R.font.luckiest_guy:
                    case R.font.satisfy:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxaaalargestPadding);
                        break;
                    case R.font.aguafina_script:
                    case R.font.amatic_sc:
                    case R.font.bangers:
                    case R.font.bebas_neue:
                    case R.font.caveat:
                    case R.font.cookie:
                    case R.font.creepster:
                    case R.font.east_sea_dokdo:
                    case R.font.indie_flower:
                    case R.font.semibold:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxaalargestPadding);
                        break;
                    case R.font.architects_daughter:
                    case R.font.balsamiq_sans:
                    case R.font.cinzel:
                    case R.font.frederickathe_great:
                    case R.font.fugaz_one:
                    case R.font.josefin_slab:
                    case R.font.knewave:
                    case R.font.merienda:
                    case R.font.monoton:
                    case R.font.open_sans:
                    case R.font.pacifico:
                    case R.font.permanent_marker:
                    case R.font.righteous:
                    case R.font.special_elite:
                        textX = getWidth() - getResources().getDimension(R.dimen.xxxlargestPadding);
                        break;
                    case R.font.orbitron:
                        textX = getWidth() - getResources().getDimension(R.dimen.biggerPadding);
                        break;
                    case R.font.zen_dots:
                        textX = getWidth() - getResources().getDimension(R.dimen.sxbiggestPadding);
                        break;
                }
                break;
        }

        // The mode decides how the color fields are read. The simple branch resolves them as color
        // resources, and the advanced branch treats them as ready color ints.
        if (!advancedGradient) { //chế độ đơn giãn ko quá phức tạp
            if (solidColor != 0) { //màu trơn đã được chọn
                paint.setColor(getResources().getColor(solidColor));
            } else { //nếu ko chấp nhận sử dụng gradient nâng cao, linearGradient mặc định sẽ được áp dụng
                // A vertical gradient over 60 pixels from y = 0 in canvas coordinates. MIRROR
                // tiling reflects it, so the colors run start to end and back every 60 pixels down
                // the view, independent of where the text is anchored.
                paint.setShader(new LinearGradient(0, 0, 0, 60, new int[]{getResources().getColor(gradientStartColor), getResources().getColor(gradientEndColor)},
                        new float[]{0, 1}, Shader.TileMode.MIRROR));
            }
        } else { //gradient nâng cao, giữ nguyên thiết lập gaient nâng cao của người dùng
            if (solidColor != 0) { //nếu color trơn có tồn tại
                // Used as a color int directly, without a resource lookup.
                paint.setColor(solidColor);
            } else {
                // Types 1 and 5 are the same vertical 60 pixel band with the colors swapped. Types
                // 3 and 7 are a horizontal 90 pixel band with the colors swapped. Types 4 and 8
                // share diagonal endpoints with the colors swapped, and 2 and 6 use other
                // diagonals. Any other value leaves whatever shader the paint already had.
                switch (gradientType) { //gradient nâng cao nếu có
                    case 1:
                        paint.setShader(new LinearGradient(0, 0, 0, 60, new int[]{gradientStartColor, gradientEndColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                    case 2:
                        paint.setShader(new LinearGradient(60, 0, 30, 90, new int[]{gradientStartColor, gradientEndColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                    case 3:
                        paint.setShader(new LinearGradient(0, 0, 90, 0, new int[]{gradientStartColor, gradientEndColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                    case 4:
                        paint.setShader(new LinearGradient(90, 90, 20, 0, new int[]{gradientEndColor, gradientStartColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                    case 5:
                        paint.setShader(new LinearGradient(0, 0, 0, 60, new int[]{gradientEndColor, gradientStartColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                    case 6:
                        paint.setShader(new LinearGradient(0, 90, 30, 0, new int[]{gradientStartColor, gradientEndColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                    case 7:
                        paint.setShader(new LinearGradient(0, 0, 90, 0, new int[]{gradientEndColor, gradientStartColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                    case 8:
                        paint.setShader(new LinearGradient(90, 90, 20, 0, new int[]{gradientStartColor, gradientEndColor},
                                new float[]{0, 1}, Shader.TileMode.MIRROR));
                        break;
                }
            }
        }
        // The size is resolved from the resource on every draw. The typeface is loaded through
        // `ResourcesCompat` so font resources also work on older platform versions.
        paint.setTextSize(getResources().getDimension(timeTextSizeRes));
        paint.setTypeface(ResourcesCompat.getFont(getContext(), fontRes));
        // With CENTER alignment, `textX` is the middle of each line and `textY` is its baseline,
        // so both lines share one vertical axis.
        paint.setTextAlign(Paint.Align.CENTER);
        // The time line is drawn first, at the anchor itself, using the time text size set above.
        canvas.drawText(formatText(true), textX, textY, paint);
        // The size must change between the two `drawText` calls, because both lines use the same
        // `Paint`.
        paint.setTextSize(getResources().getDimension(dateTextSizeRes));

        // Seven fonts place the date baseline `xlargePadding` below the time baseline, and all
        // others use `largePadding`. For example, with `textY` at 100 and `largePadding` resolving
        // to 40 pixels, the date baseline falls at 140.
        switch (fontRes) {
            case R.font.dancing_script:
            case R.font.east_sea_dokdo:
            case R.font.knewave:
            case R.font.merienda:
            case R.font.monoton:
            case R.font.pacifico:
            case R.font.satisfy:
                canvas.drawText(formatText(false), textX, textY + getResources().getDimension(R.dimen.xlargePadding), paint);
                break;
            default:
                canvas.drawText(formatText(false), textX, textY + getResources().getDimension(R.dimen.largePadding), paint);
                break;
        }
        // keep the clock text refreshing
        postInvalidateDelayed(500);
        // `invalidate` asks for another `onDraw` on the next frame, on top of the request queued
        // 500 ms ahead. Each pass therefore calls `formatText` again and reads the clock afresh.
        invalidate();

    }

}
