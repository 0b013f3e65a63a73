/*
 * Implements a single-line TextView whose text size is chosen to fill the exact height it is
 * measured with. On each exact-height measure, the view binary-searches pixel sizes between a
 * minimum and a maximum. For each candidate it builds a StaticLayout with a copy of the view's
 * paint and line settings, then applies the largest size whose layout height fits. Alignment and,
 * before Android Q, text direction come from non-public TextView getters, found by reflection and
 * cached across instances.
 */
package com.jalnelix.android.lib.raisewidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.lib.raisewidget.R;
import com.jalnelix.android.lib.raisewidget.util.DensityUtil;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 能适应高度文字大小的自定义TextView
 *
 */
public class FitHeightTextView extends AppCompatTextView {

    /**
     * Upper bound in dp and lower bound 1 dp, converted to px in init unless the maxFitTextSize or
     * minFitTextSize attributes override them.
     */
    private static final int DEFAULT_MAX_TEXT_SIZE = 200;

    /**
     * A very wide layout width keeps the measured text on one line, so only font height decides
     * the result.
     */
    private static final int MAX_LAYOUT_WIDTH = 1 << 20;

    private static final int MAX_LINES = 1;

    private float maxTextSize;
    private float minTextSize;

    /**
     * A separate paint is used so that trying candidate sizes never changes the paint that
     * actually draws the text.
     */
    private TextPaint measurePaint;

    /**
     * Last available height searched for. A repeat measure with the same height skips the search
     * entirely.
     */
    private int lastMeasuredHeight;

    public FitHeightTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public FitHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FitHeightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setSingleLine();
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);

        measurePaint = new TextPaint();
        // Copies the view paint as it is at construction time, so measuring starts from the same
        // typeface and flags.
        measurePaint.set(getPaint());

        maxTextSize = DensityUtil.dipToPx(getContext(), DEFAULT_MAX_TEXT_SIZE);
        minTextSize = DensityUtil.dipToPx(getContext(), 1);

        if (attrs != null) {
            final TypedArray a =
                    getContext().obtainStyledAttributes(
                            attrs, R.styleable.FitHeightTextView, defStyle, 0
                    );

            maxTextSize = a.getDimension(R.styleable.FitHeightTextView_maxFitTextSize, maxTextSize);
            minTextSize = a.getDimension(R.styleable.FitHeightTextView_minFitTextSize, minTextSize);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The size is fitted only when the parent fixes the height. For WRAP_CONTENT or
        // unspecified heights, the current text size is left unchanged.
        if (heightMode == MeasureSpec.EXACTLY) {
            fitTextSizeToHeight(heightSize);
        }

        // Called after the size change, so this same measure pass uses the fitted size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fitTextSizeToHeight(int measuredHeight) {
        // Example: an exact height of 100 px with compound paddings of 10 px top and 10 px bottom
        // leaves 80 px for the text line.
        int availableHeight =
                measuredHeight - getCompoundPaddingBottom() - getCompoundPaddingTop();

        if (availableHeight <= 0 || lastMeasuredHeight == availableHeight) {
            return;
        }

        lastMeasuredHeight = availableHeight;

        float left = minTextSize;
        float right = maxTextSize;
        float mid;

        // Shadows the field and starts at the minimum size, so when even the smallest size does
        // not fit, the minimum is still applied.
        float maxTextSize = left;
        // Binary search over px sizes, stepping by at least 1 px. The last size that fits sets the
        // size applied below.
        while (left <= right) {
            mid = (left + right) / 2;

            int textHeight = measureTextHeight(mid);

            if (textHeight <= availableHeight) {
                maxTextSize = mid;
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Applies the view's TransformationMethod, such as all-caps or password masking, so the
     * measured text is the text that is displayed.
     */
    private int measureTextHeight(float textSize) {
        measurePaint.setTextSize(textSize);

        CharSequence text = getText();

        TransformationMethod method = getTransformationMethod();
        if (method != null) {
            CharSequence transformed = method.getTransformation(text, this);
            if (transformed != null) {
                text = transformed;
            }
        }

        Layout layout = buildLayout(text);
        return layout.getHeight();
    }

    private StaticLayout buildLayout(CharSequence text) {
        // Uses TextView's own layout alignment when reflection succeeds, otherwise ALIGN_NORMAL.
        Layout.Alignment alignment = invokeHiddenGetter(this, "getLayoutAlignment", Layout.Alignment.ALIGN_NORMAL);
        StaticLayout layout;

        // On API 23 and up, the builder carries break strategy, hyphenation and a one-line limit.
        // Older APIs use the constructor, which takes only alignment, spacing and padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                    text, 0, text.length(),
                    measurePaint, MAX_LAYOUT_WIDTH
            );
            builder.setAlignment(alignment)
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setIncludePad(getIncludeFontPadding())
                    .setBreakStrategy(getBreakStrategy())
                    .setHyphenationFrequency(getHyphenationFrequency())
                    .setMaxLines(MAX_LINES);

            // getTextDirectionHeuristic is public from Android Q. Earlier versions reach the
            // hidden getter by reflection, with FIRSTSTRONG_LTR as the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setTextDirection(getTextDirectionHeuristic());
            } else {
                TextDirectionHeuristic heuristic = invokeHiddenGetter(
                        this,
                        "getTextDirectionHeuristic",
                        TextDirectionHeuristics.FIRSTSTRONG_LTR
                );
                builder.setTextDirection(heuristic);
            }

            layout = builder.build();
        } else {
            layout = new StaticLayout(
                    text, measurePaint, MAX_LAYOUT_WIDTH,
                    alignment,
                    getLineSpacingMultiplier(), getLineSpacingExtra(),
                    getIncludeFontPadding()
            );
        }
        return layout;
    }

    /**
     * Any exception yields defaultValue, including a null Method from a failed lookup and a failed
     * cast at the call site's type.
     */
    static <T> T invokeHiddenGetter(Object receiver, String methodName, @Nullable T defaultValue) {
        T result = defaultValue;
        try {
            Method method = getCachedMethod(methodName);
            result = (T) method.invoke(receiver);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Looks up only methods declared directly on TextView. Successful lookups are cached and made
     * accessible. Failed lookups return null, are not cached, and are retried on every call.
     */
    private static Method getCachedMethod(@NonNull String methodName) {
        try {
            Method method = methodCache.get(methodName);

            if (method == null) {
                method = TextView.class.getDeclaredMethod(methodName);

                if (method != null) {
                    method.setAccessible(true);
                    methodCache.put(methodName, method);
                }
            }

            return method;
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Shared by all instances. A ConcurrentHashMap lets views measured on different threads share
     * it without locking.
     */
    private static ConcurrentHashMap<String, Method> methodCache =
            new ConcurrentHashMap<>();
}
