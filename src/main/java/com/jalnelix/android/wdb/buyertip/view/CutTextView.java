/*
 * Keeps the full text set by callers and, when drawing, replaces the shown text with the part that
 * fits in getMaxLines lines, telling listeners whenever the truncated state flips. Changes to the
 * text, the line limit or the width set a dirty flag, and onDraw clears it by running
 * updateTruncation before the superclass draws. The cut text is set while a guard flag is up, so
 * onTextChanged does not take it for a new full text. Line spacing is recorded on the way to the
 * superclass so the measuring StaticLayout wraps with the same spacing as the view.
 */
package com.jalnelix.android.wdb.buyertip.view;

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

/**
 * Text view that cuts its text to {@code maxLines} lines and reports when the text got truncated.
 */
public class CutTextView extends AppCompatTextView {

    /**
     * Called in the order added; a listener added twice is called twice per change.
     */
    private final List<OnTruncateListener> listeners = new ArrayList<>();
    /**
     * Untruncated text last set from outside the view; every cut is taken from this, never from
     * the shown text.
     */
    private String fullText;
    /**
     * Starts true so the first draw always measures.
     */
    private boolean needsRecalculation = true;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    /**
     * settingText is true only while updateTruncation sets the cut text; truncated is the state
     * last reported to listeners.
     */
    private boolean settingText, truncated;

    public CutTextView(Context context) {
        super(context);
    }

    public CutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addTruncateListener(OnTruncateListener listener) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    public void removeTruncateListener(OnTruncateListener listener) {
        listeners.remove(listener);
    }

    public boolean isTruncated() {
        return truncated;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // A new line limit invalidates the current cut.
        needsRecalculation = true;
    }

    @Override
    public int getMaxLines() {
        // TextView.getMaxLines exists only from API 16, so older platforms go through
        // TextViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getMaxLines();
        } else {
            return TextViewCompat.getMaxLines(this);
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored before passing on so createLayout measures with the spacing the view draws with.
        lineSpacingExtra = add;
        lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Skips the view's own setText from updateTruncation; without this the cut text would
        // replace fullText and the rest of the text would be lost.
        if (!settingText) {
            fullText = text.toString();
            needsRecalculation = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes how lines wrap, so a height-only change keeps the current cut.
        if (w != oldw) {
            needsRecalculation = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsRecalculation) {
            // Ellipsizing is cleared through super on every recalculation, so the only shortening
            // is the cut made here.
            super.setEllipsize(null);
            updateTruncation();
        }
        super.onDraw(canvas);
    }

    private void updateTruncation() {
        int mMaxLines = getMaxLines();
        boolean truncated = false;
        String newText = fullText;
        Layout layout;
        // A limit of -1 is treated as no limit, and the layout is built only when there is a
        // limit. Example: limit 3 and a five-line layout cut at getLineEnd(2), the offset just
        // after the third line; trim then drops trailing spaces or a newline.
        if (mMaxLines != -1 && (layout = createLayout(newText)).getLineCount() > mMaxLines) {
            newText = fullText.substring(0, layout.getLineEnd(mMaxLines - 1)).trim();
            truncated = true;
        }

        // Leaves the text alone when it already matches, avoiding another layout pass.
        if (!newText.equals(getText())) {
            settingText = true;
            // try/finally resets the guard even if setText throws.
            try {
                setText(newText);
            } finally {
                settingText = false;
            }
        }

        // Cleared before listeners run, so a listener that sets new text marks the view dirty
        // again for the next draw.
        needsRecalculation = false;

        // Listeners hear only changes of state, not every recalculation.
        if (truncated != this.truncated) {
            this.truncated = truncated;
            for (OnTruncateListener listener : listeners) {
                listener.onTruncateChanged(truncated);
            }
        }
    }


    /**
     * Wraps at the view width minus horizontal padding, with no extra font padding.
     */
    private Layout createLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth()
                - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra, false
        );
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
    }

    /**
     * Gets the new truncated value each time it changes.
     */
    public interface OnTruncateListener {
        void onTruncateChanged(boolean truncated);
    }

}
