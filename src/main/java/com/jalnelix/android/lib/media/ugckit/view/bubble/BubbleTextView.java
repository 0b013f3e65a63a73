/*
 * Draws text with up to two outline strokes, an optional shadow and an optional linear gradient
 * fill. The stroke setters rebuild the layer list. onDraw then paints the shadow layer, the outer
 * stroke, the middle stroke and finally the gradient-shaded text from the superclass on top.
 * Stroke widths are stored in dp and converted to pixels when the layers are rebuilt. The maximum
 * text width, plus padding, sets the view's maximum width, and the maximum text height, divided by
 * the line size, sets the maximum line count.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BubbleTextView extends AppCompatTextView {
    /**
     * Stroke layers in draw order, outer first and then middle. The list stays empty until a
     * stroke setter runs.
     */
    private List<BubbleLayer> layers = new ArrayList();
    /**
     * Optional shadow, drawn before the strokes.
     */
    private BubbleLayer layer;
    /**
     * Outer width plus middle width, in dp. The outer layer is drawn at this width beneath the
     * middle layer, so only the part wider than the middle stroke stays visible.
     */
    private float totalStrokeWidth = 0f;
    private float outStrokeWidth = 0f;
    /**
     * A color int with zero alpha, so a stroke stays invisible until a color is set.
     */
    private int outStrokeColor = 0x000000;
    private float midStrokeWidth = 0f;
    private int midStrokeColor = 0x000000;
    private int maxTextWidth;
    private int maxTextHeight;
    private int[] gradientColors;
    private float[] gradientPositions;
    private boolean gradientRepeat;
    /**
     * 0 is horizontal, 1 vertical, 2 and 3 the two diagonals. Any other value yields a zero-length
     * gradient from (0,0) to (0,0).
     */
    private int gradientType = 0;
    /**
     * The number of glyph widths that one cycle spans when the gradient repeats.
     */
    private int gradientCount = 2;

    public BubbleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context) {
        this(context, null);
    }

    //------------properties begin---------------
    public void setMaxTextWidth(int width) {
        this.maxTextWidth = width;
        // The limit covers text only, so padding is added. A width of 300 with 10 px padding on
        // each side gives a maximum view width of 320.
        setMaxWidth(width + getPaddingLeft() + getPaddingRight());
    }

    public int getMaxTextWidth() {
        return this.maxTextWidth;
    }

    public void setMaxTextHeight(int height) {
        this.maxTextHeight = height;
        // Skipped while the text size is 0. setTextSize recomputes the line limit once a size is
        // set and the height is positive.
        if (getTextSize() != 0) {
            setMaxLines(computeMaxLines());
        }
    }

    public int getMaxTextHeight() {
        return this.maxTextHeight;
    }


    public void setOutStrokeWidth(float width) {
        this.outStrokeWidth = width;
        // Each width setter updates the total before rebuilding the layers.
        this.totalStrokeWidth = this.outStrokeWidth + this.midStrokeWidth;
        refreshLayers();
    }

    public void setOutStrokeColor(int color) {
        this.outStrokeColor = color;
        refreshLayers();
    }

    public void setOutStroke(float width, int color) {
        this.outStrokeWidth = width;
        this.totalStrokeWidth = this.outStrokeWidth + this.midStrokeWidth;
        this.outStrokeColor = color;
        refreshLayers();
    }

    public void setMidStrokeWidth(float width) {
        this.midStrokeWidth = width;
        this.totalStrokeWidth = this.outStrokeWidth + this.midStrokeWidth;
        refreshLayers();
    }

    public void setMidStrokeColor(int color) {
        this.midStrokeColor = color;
        refreshLayers();
    }

    public void setMidStroke(float width, int color) {
        this.midStrokeWidth = width;
        this.totalStrokeWidth = this.outStrokeWidth + this.midStrokeWidth;
        this.midStrokeColor = color;
        refreshLayers();
    }

    public void clearGradient() {
        gradientColors = null;
        gradientPositions = null;
        // The shader is removed here directly because applyGradient only ever sets a shader and
        // never clears one.
        getPaint().setShader(null);
    }

    /**
     * @param gType             0: HORIZONTAL， 1: VERTICAL， 2:HYPOTENUSE_UPWARD， 3:HYPOTENUSE_DOWNWARD
     */
    public void setGradient(List<String> gradientColors, List<Float> gradientPositions,
                            boolean gradientRepeat, int gType, int gCount) {
        // The repeat flag is stored before padColors and padPositions run, because both read it to
        // decide whether to append wrap-around entries. Color.parseColor throws
        // IllegalArgumentException for an unparsable color string.
        this.gradientType = gType;
        this.gradientRepeat = gradientRepeat;
        this.gradientCount = gCount;
        int[] colors = new int[gradientColors.size()];
        for (int i = 0; i < gradientColors.size(); i++) {
            colors[i] = Color.parseColor(gradientColors.get(i));
        }
        this.gradientColors = padColors(colors);
        // When null, stored positions are cleared so the colors are spaced evenly.
        if (gradientPositions != null) {
            float[] positions = new float[gradientPositions.size()];
            for (int i = 0; i < gradientPositions.size(); i++) {
                positions[i] = gradientPositions.get(i);
            }
            this.gradientPositions = padPositions(positions);
        } else {
            this.gradientPositions = null;
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Recomputes the maximum line count only once a maximum text height has been set.
        if (getMaxTextHeight() > 0) {
            setMaxLines(computeMaxLines());
        }
    }

    public void setShadow(float radius, float x, float y, int color, int alpha) {
        // A new shadow layer replaces any earlier one. Its stroke width is set only when a stroke
        // setter later runs refreshLayers.
        ShadowLayer shadow = new ShadowLayer(this);
        shadow.setShadow(radius, x, y, color);
        shadow.setAlpha(alpha);
        this.layer = shadow;
    }

    public void clearShadow() {
        this.layer = null;
    }


    public void setItalicAngle(float angle) {
        // Only the sign of the angle matters. Any positive angle gives the italic style, and zero
        // or a negative angle gives normal.
        if (angle > 0) {
            setTypeface(getTypeface(), Typeface.ITALIC);
        } else {
            setTypeface(getTypeface(), Typeface.NORMAL);
        }
    }

    //------------properties end---------------


    private int computeMaxLines() {

        int maxLines = 1;
        try {
            // Divides the height by the text size plus the outer stroke in pixels, then truncates.
            // A height of 200 px, a size of 40 px and a stroke that converts to 4 px give 4 lines.
            // A result below 1, or an exception, falls back to 1.
            int temp = (int) (getMaxTextHeight() / (getTextSize() + dpToPx(outStrokeWidth)));
            if (temp > 0) {
                maxLines = temp;
            }
        } catch (Exception e) {
            maxLines = 1;
        }
        return maxLines;
    }

    private void refreshLayers() {
        // Rebuilt from scratch by each stroke setter, so after any setter the list holds exactly
        // two strokes, even when their widths are zero.
        layers.clear();
        StrokeLayer outStroke = new StrokeLayer(this);
        outStroke.setColor(outStrokeColor);
        outStroke.setStrokeWidth(dpToPx(totalStrokeWidth));
        this.layers.add(outStroke);

        StrokeLayer midStroke = new StrokeLayer(this);
        midStroke.setColor(midStrokeColor);
        midStroke.setStrokeWidth(dpToPx(midStrokeWidth));
        this.layers.add(midStroke);

        if (this.layer instanceof ShadowLayer) {
            ((ShadowLayer) this.layer).setStrokeWidth(dpToPx(totalStrokeWidth));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DebugLogger.logMessage("onDraw =getWidth=>" + getWidth());
        if (getTypeface() != null) {
            // Italic text that does not end in a space gets one appended, and this pass stops
            // there. setText schedules a new layout and draw, and that later pass finds the space
            // and draws normally.
            if (getTypeface().getStyle() == Typeface.ITALIC && !getText().toString().endsWith(" ")) {
                setText(getText() + " ");
                return;
            }
        }

        if (this.layer != null) {
            this.layer.draw(canvas);
        }

        if (layers.size() != 0) {
            for (BubbleLayer layer : layers) {
                layer.draw(canvas);
            }
        }

        // The shader is set before super.onDraw, so the glyphs drawn by the superclass are filled
        // with it, on top of the layers drawn above.
        applyGradient();
        super.onDraw(canvas);
    }

    private void applyGradient() {
        if (gradientColors != null) {
            Shader.TileMode mode = gradientRepeat ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
            float[][] position = computeGradientPoints();
            LinearGradient linearGradient = new LinearGradient(position[0][0], position[0][1],
                    position[1][0], position[1][1],  gradientColors,
                    gradientPositions, mode);
            getPaint().setShader(linearGradient);
        }
    }

    /**
     * With repeat on, the array grows by one, the old last slot becomes 0.9 and the new slot
     * becomes 1, so [0, 0.5, 1] becomes [0, 0.5, 0.9, 1]. Without repeat the input is returned
     * unchanged.
     */
    private float[] padPositions(float[] postions) {
        if (gradientRepeat) {
            int len = postions.length;
            postions = Arrays.copyOf(postions, len + 1);
            postions[len - 1] = 0.9f;
            postions[len] = 1f;
        }
        return postions;
    }

    /**
     * With repeat on, the first color is appended so each cycle ends where it began: [red, blue]
     * becomes [red, blue, red].
     */
    private int[] padColors(int[] colors) {
        if (gradientRepeat) {
            int len = colors.length;
            colors = Arrays.copyOf(colors, len + 1);
            colors[len] = colors[0];
        }
        return colors;
    }

    /**
     * Returns {{x1,y1},{x2,y2}} in view coordinates starting from the origin. A repeating gradient
     * sizes one cycle from gradientCount glyph widths or from one line height. A non-repeating
     * gradient spans the widest line bounds and the full text height.
     */
    private float[][] computeGradientPoints() {
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        int lineHeight = getLineHeight();
        int lineMaxWidth = getMaxLineTextWidth();
        float texHeight = getTexHeight();
        float singleTextWidth = getSingleTextWidth();


        switch (gradientType) {
            case 0:
                // gradientType: HORIZONTAL
                if (gradientRepeat) {
                    x2 = gradientCount * singleTextWidth;
                    // From API 21 on, letter spacing, which is a fraction of the text size, is
                    // added between glyphs. A count of 2, a size of 40 and a spacing of 0.1 give
                    // 80 + 4 = 84.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        x2 = gradientCount * singleTextWidth
                                + getLetterSpacing() * getTextSize() * (gradientCount - 1);
                    }
                } else {
                    x2 = lineMaxWidth;
                }
                break;
            case 1:
                // gradientType: VERTICAL
                if (gradientRepeat) {
                    y2 = lineHeight;
                } else {
                    y2 = texHeight;
                }
                break;
            case 2:
                // gradientType: HYPOTENUSE_UPWARD
                if (gradientRepeat) {
                    y2 = lineHeight;
                    x2 = gradientCount * singleTextWidth;
                    // The horizontal run is shortened so the diagonal itself has length x2. An x2
                    // of 80 and a line height of 48 give sqrt(6400 − 2304) = 64. When the line is
                    // taller than x2 the root is NaN, and the check keeps x2 unchanged.
                    float realWidth = (float) Math.sqrt(Math.pow(x2, 2) - Math.pow(y2, 2));
                    if (realWidth >= 0 && Float.compare(realWidth, Float.NaN) != 0) {
                        x2 = realWidth;
                    }
                } else {
                    y2 = texHeight;
                    x2 = lineMaxWidth;
                }
                break;
            case 3:
                // gradientType: HYPOTENUSE_DOWNWARD
                if (gradientRepeat) {
                    // Starts lower on the left edge at (0, y1) and ends on the top edge at (x2,
                    // 0), the opposite slope to case 2.
                    y1 = lineHeight;
                    y2 = 0;
                    x2 = gradientCount * singleTextWidth;
                    float realWidth = (float) Math.sqrt(Math.pow(x2, 2) - Math.pow(y1, 2));
                    if (realWidth >= 0 && Float.compare(realWidth, Float.NaN) != 0) {
                        x2 = realWidth;
                    }
                } else {
                    y1 = texHeight;
                    y2 = 0;
                    x2 = lineMaxWidth;
                }
                break;
        }
        float[] startPoint = new float[]{x1, y1};
        float[] endPoint = new float[]{x2, y2};
        float[][] points = new float[2][2];
        points[0][0] = startPoint[0];
        points[0][1] = startPoint[1];
        points[1][0] = endPoint[0];
        points[1][1] = endPoint[1];
        return points;
    }


    // 获取字体高度
    private float getTexHeight() {
        // Three lines of height 50, with extra spacing 10 and multiplier 1, give 150 + 20 = 170.
        // Zero or one line gives a single line height.
        int lineCount = getLineCount();
        int lineHeight = getLineHeight();
        float height = lineHeight * lineCount;
        if (lineCount > 1) {
            height += getLineSpacingExtra() * getLineSpacingMultiplier() * (lineCount - 1);
        } else {
            height = lineHeight;
        }
        return height;
    }


    // 获取单个文字宽度
    private float getSingleTextWidth() {
        TextPaint paint = getPaint();
        // The text size stands in for the width of one glyph.
        return paint.getTextSize();
    }


    /**
     * The widest rectangle that getLineBounds returns across all lines. It is 0 when there are no
     * lines yet, such as before layout.
     */
    private int getMaxLineTextWidth() {
        int lineCount = getLineCount();
        int textWidth = 0;
        Rect mBounds = new Rect();
        for (int i = 0; i < lineCount; i++) {
            getLineBounds(i, mBounds);
            textWidth = Math.max(textWidth, mBounds.width());
        }
        return textWidth;
    }


    /**
     * Truncated to whole pixels by the int that ScreenUtils returns, and 0 if the conversion
     * throws.
     */
    private float dpToPx(float width) {
        int px = 0;
        try {
            px = ScreenUtils.dp2px(getContext(), width);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

}
