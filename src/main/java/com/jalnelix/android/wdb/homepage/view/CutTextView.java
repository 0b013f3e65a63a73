/*
 * Cuts the text to the lines that fit within the max line count and reports when the cut state
 * changes. onTextChanged keeps the caller's full text and marks it for a new cut, and setMaxLines
 * and width changes mark it too. onDraw then lays out the full text at the current width and, if
 * it exceeds the limit, replaces the shown text with the part that fits. Listeners hear only
 * transitions between truncated and not truncated.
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

/**
 * 按最大行数截取长文本的TextView
 */
public class CutTextView extends AppCompatTextView {

    public interface TruncateListener {
        void onTruncatedChanged(boolean isTruncated);
    }

    private String          fullText;
    /**
     * Set while this class writes the cut text, so onTextChanged does not take it as new full
     * text.
     */
    private boolean         updatingText;
    private boolean         needsTruncate = true;
    private boolean         truncated;
    /**
     * Copies of the spacing values, kept because buildLayout must measure lines with the same
     * spacing as the view.
     */
    private float           lineSpacingMultiplier = 1.0f;
    private float           lineSpacingExtra = 0.0f;
    private final List<TruncateListener> listeners = new ArrayList<TruncateListener>();

    public CutTextView(Context context) {
        super(context);
    }

    public CutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
        super.setLineSpacing(add, mult);
    }

    public void addListener(TruncateListener listener) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    public void removeListener(TruncateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 返回文本是否被截取
     */
    public boolean isTruncated() {
        return truncated;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        needsTruncate = true;
    }

    @Override
    public int getMaxLines() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getMaxLines();
        } else {
            return TextViewCompat.getMaxLines(this);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!updatingText) {
            fullText = text.toString();
            needsTruncate = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            needsTruncate = true;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (needsTruncate) {
            // Ellipsizing is cleared through super so the cut text is drawn without it.
            super.setEllipsize(null);
            truncateText();
        }
        super.onDraw(canvas);
    }

    private void truncateText() {
        int maxLine = getMaxLines();
        String workingText = fullText;

        boolean isTruncated = false;

        // A value of -1 means no line limit, so the text is left whole.
        if (maxLine != -1) {
            final Layout layout = buildLayout(workingText);
            if (layout.getLineCount() > maxLine) {
                // 如果太长的话，需要进行截取
                isTruncated = true;
                // For example, with maxLine 2 and a four-line layout, getLineEnd(1) is the offset
                // just past the second line; the text before it, trimmed, is shown.
                final int lineEnd = layout.getLineEnd(maxLine - 1);
                workingText = fullText.substring(0, lineEnd).trim();
            }
        }

        // Only a differing text is set, since each setText fires onTextChanged.
        if (!workingText.equals(getText())) {
            // 截取的文本和原有的不一致，需要更新
            updatingText = true;
            try {
                setText(workingText);
            } finally {
                updatingText = false;
            }
        }

        // Cleared after the text update so the next draw does not cut again until the text, max
        // lines or width change.
        needsTruncate = false;

        if (isTruncated != truncated) {
            truncated = isTruncated;
            for (TruncateListener listener : listeners) {
                listener.onTruncatedChanged(isTruncated);
            }
        }
    }

    /**
     * 构建Layout
     */
    private Layout buildLayout(final CharSequence workingText) {
        // The width is the content width without padding; the final false means no extra font
        // padding.
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        super.setEllipsize(where);
    }

}
