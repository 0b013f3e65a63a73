/*
 * Keeps the full text it was given and, before the first draw after a change, measures it with a
 * StaticLayout at the view's inner width. If the text needs more lines than the max-line limit, an
 * empty string is shown; otherwise the full text is shown. The constructors, onTextChanged and
 * setMaxLines raise needsEllipsize, and onDraw clears it. updatingText stops the view's own
 * setText from overwriting fullText. Listeners hear only when the ellipsized state flips.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AllEllipsizeText extends AppCompatTextView {
    private final List<EllipsizeListener> listeners;
    /**
     * Re-measuring happens only while this is true, so repeated draws with no change skip building
     * a layout.
     */
    private boolean needsEllipsize;
    /**
     * Last state reported to listeners; it starts false, so a first measurement that fits fires no
     * callback.
     */
    private boolean ellipsized;
    private boolean updatingText;
    /**
     * Stored with toString, so any styling spans in the caller's text are not kept.
     */
    private String fullText;
    /**
     * Mirrors of the values passed to setLineSpacing, so buildLayout wraps lines the same way the
     * view draws them.
     */
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;

    public AllEllipsizeText(Context context) {
        super(context);
        listeners = new ArrayList<>();
        needsEllipsize = true;
        lineSpacingMultiplier = 1.0F;
        lineSpacingExtra = 0.0F;
    }

    public AllEllipsizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<>();
        needsEllipsize = true;
        lineSpacingMultiplier = 1.0F;
        lineSpacingExtra = 0.0F;
    }

    public AllEllipsizeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listeners = new ArrayList<>();
        needsEllipsize = true;
        lineSpacingMultiplier = 1.0F;
        lineSpacingExtra = 0.0F;
    }

    public void addListener(EllipsizeListener listener) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    public void removeListener(EllipsizeListener listener) {
        listeners.remove(listener);
    }

    public boolean isEllipsized() {
        return ellipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        needsEllipsize = true;
    }

    @Override
    public int getMaxLines() {
        // updateEllipsis treats a result of -1 as no line limit.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? super.getMaxLines() : TextViewCompat.getMaxLines(this);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        lineSpacingExtra = add;
        lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // During the view's own setText in updateEllipsis the flag is set, so the shown text never
        // replaces fullText.
        if (!updatingText) {
            fullText = text.toString();
            needsEllipsize = true;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsEllipsize) {
            // Clears any platform ellipsize mode, so the TextView does not truncate on its own
            // before measuring.
            super.setEllipsize(null);
            updateEllipsis();
        }

        super.onDraw(canvas);
    }

    private void updateEllipsis() {
        boolean ellipsize = false;
        int maxLines = getMaxLines();
        String newText = fullText;
        // Example: maxLines 2 and the full text wraps to 3 lines, so ellipsize is true and the
        // shown text becomes empty; with -1 no layout is built.
        if (maxLines != -1 && buildLayout(newText).getLineCount() > maxLines) {
            ellipsize = true;
            newText = "";
        }

        if (!newText.equals(getText())) {
            updatingText = true;

            // The finally block resets the flag even if setText throws, so later text from callers
            // is still recorded.
            try {
                setText(newText);
            } finally {
                updatingText = false;
            }
        }

        needsEllipsize = false;
        if (ellipsize != ellipsized) {
            ellipsized = ellipsize;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsize);
            }
        }

    }

    private Layout buildLayout(String text) {
        // Wraps at the content width; a 300px-wide view with 16px padding on each side wraps at
        // 268px.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
    }

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}
