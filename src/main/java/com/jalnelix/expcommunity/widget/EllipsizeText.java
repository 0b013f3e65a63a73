/*
 * Draws text cut to the view's max line count, ending it with "..." found by repeated measurement
 * with StaticLayout instead of the platform ellipsize. Text changes from outside save the full
 * string in originalText and set pendingEllipsize. The next onDraw measures against the current
 * width and sets the cut text under the settingText guard. Listeners are told whenever the cut
 * state flips.
 */
package com.jalnelix.expcommunity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import androidx.core.widget.TextViewCompat;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 超过最大行数时以"..."截断结尾的TextView
 */
public class EllipsizeText extends AppCompatTextView {

    private String originalText;
    /**
     * True only while applyEllipsis sets the cut text, so onTextChanged does not take the
     * shortened text as the new original.
     */
    private boolean settingText;
    /**
     * Last reported cut state; listeners hear only changes to it.
     */
    private boolean ellipsized;

    private final List<OnEllipsizeChangeListener> listeners = new ArrayList<>();
    private boolean pendingEllipsize = false;
    /**
     * Once true it stays true: later text changes no longer schedule ellipsizing.
     */
    private boolean maxLinesUnlimited = false;

    /**
     * Mirror the values passed to setLineSpacing so measuring layouts space lines exactly as the
     * view does.
     */
    private float lineSpacingMultiplier = 1;
    private float lineSpacingExtra = 0;

    public EllipsizeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EllipsizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeText(Context context) {
        super(context);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (maxLines == Integer.MAX_VALUE) {
            this.maxLinesUnlimited = true;
        } else {
            // Any finite limit requests a new cut on the next draw.
            this.pendingEllipsize = true;
        }

    }

    @Override
    public int getMaxLines() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? super.getMaxLines() : TextViewCompat.getMaxLines(this);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!this.settingText) {
            this.originalText = text.toString();
            if (!this.maxLinesUnlimited) {
                this.pendingEllipsize = true;
            }
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (this.pendingEllipsize) {
            // The platform ellipsize is cleared so that only the "..." added here appears.
            super.setEllipsize((TextUtils.TruncateAt) null);
            this.applyEllipsis();
        }

        super.onDraw(canvas);
    }

    private void applyEllipsis() {
        int maxLines = this.getMaxLines();
        String text = this.originalText;
        boolean ellipsizeApplied = false;
        // A max of -1 keeps the full original text.
        if (maxLines != -1) {
            Layout layout = this.createLayout(text);
            if (layout.getLineCount() > maxLines) {
                // Example: maxLines 2 and a 3-line layout keep text up to the end of line index 1.
                // One trailing character at a time is then dropped, trimming spaces, until that
                // text plus "..." fits in 2 lines.
                int lastChar = layout.getLineEnd(maxLines - 1);
                text = this.originalText.substring(0, lastChar).trim();
                while (text.length() > 0 && this.createLayout(text + "...").getLineCount() > maxLines) {
                    text = text.substring(0, text.length() - 1).trim();
                }
                text = text + "...";
                ellipsizeApplied = true;
            }
        }

        // Skipping equal text avoids a needless setText and relayout on every draw.
        if (!text.equals(this.getText())) {
            this.settingText = true;

            try {
                this.setText(text);
            } finally {
                this.settingText = false;
            }
        }

        // Cleared here, so the cut is redone only after a later text or max-lines change.
        this.pendingEllipsize = false;
        if (ellipsizeApplied != this.ellipsized) {
            this.ellipsized = ellipsizeApplied;
            Iterator listenerIterator = this.listeners.iterator();

            while (listenerIterator.hasNext()) {
                OnEllipsizeChangeListener listener = (OnEllipsizeChangeListener) listenerIterator.next();
                listener.onEllipsizeChanged(ellipsizeApplied);
            }
        }

    }

    private Layout createLayout(String text) {
        // Uses the current width minus horizontal padding, so results are useful only after
        // layout; that is why measuring waits for onDraw.
        return new StaticLayout(text, this.getPaint(), this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsizeAt) {
        super.setEllipsize(ellipsizeAt);
    }

    public interface OnEllipsizeChangeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}
