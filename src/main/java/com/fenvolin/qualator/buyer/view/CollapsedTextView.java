/*
 * Shows at most 10 lines of text. When the text is longer, it ends the tenth line with "..." and a
 * clickable label from a string resource, and the label expands the full text. Which positions are
 * expanded is kept in a SparseIntArray that the caller passes to setContent, so several views can
 * share it. All the work runs in onDraw. One draw sets the line limit, and a later draw, with the
 * limit already at 10, replaces the text with its shortened form.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import androidx.core.widget.TextViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 部分折叠展示的TextView
 */
public class CollapsedTextView extends TextView {

    /**
     * The line limit while collapsed.
     */
    private static final int MAX_LINES = 10;
    private CharSequence ellipsizedText;

    /**
     * The key for this view in expandedLines.
     */
    private int position;

    /**
     * The untouched text, restored when the label is clicked.
     */
    private String fullText;

    /**
     * setContent replaces this with the caller's array, and ExpandSpan writes into that same
     * object.
     */
    private SparseIntArray expandedLines = new SparseIntArray();

    public CollapsedTextView(Context context) {
        super(context);
    }

    public CollapsedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置文本
     *
     * @param text
     * @param position
     */
    public void setContent(String text, int position, SparseIntArray expandedLines) {
        // setContent must come before drawing, since collapseText reads position and
        // expandedLines.
        setText(text);
        this.position = position;
        this.expandedLines = expandedLines;
        this.fullText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        collapseText(this, com.fenvolin.qualator.buyer.R.string.wdb_comment_more_text, MAX_LINES);

    }


    /**
     * 判断是否该正常显示文本，还是显示折叠文本
     *
     * @param textView
     * @param resId
     * @param iMaxLines
     */
    private void collapseText(TextView textView, int resId, int iMaxLines) {
        // For a missing key, SparseIntArray.get returns 0. So a position counts as expanded only
        // when its stored value is above iMaxLines, such as the Integer.MAX_VALUE that ExpandSpan
        // writes.
        Integer expandLine = expandedLines.get(position);
        //当前行已经展开
        if (expandLine != null && expandLine > iMaxLines) {
            if (TextViewCompat.getMaxLines(this) != expandLine) {
                setMaxLines(Integer.MAX_VALUE);
            }
        } else {
            // setMaxLines requests a new layout, so the shortening waits for a draw where the
            // limit is already MAX_LINES.
            if (TextViewCompat.getMaxLines(this) != MAX_LINES) {
                setMaxLines(MAX_LINES);
            } else {
                // The text is shortened when it has more lines than the limit or when the last
                // line shows an ellipsis.
                if (getLineCount() > iMaxLines || textView.getLayout().getEllipsisCount(getLineCount() - 1) != 0) {
                    String sCollapseText = textView.getContext().getResources().getString(resId);
                    String collapseTextShow = "..." + sCollapseText;
                    int start = textView.getLayout().getLineStart(0);
                    // With 15 lines of text, this gives min(15, 10) - 1 = 9, the index of the
                    // tenth line.
                    int lastLine = Math.min(textView.getLineCount(), iMaxLines) - 1;
                    int end = textView.getLayout().getLineEnd(lastLine);
                    // The offset of the last visible line inside temp, so only that line is
                    // measured with the suffix.
                    int lastLineOffset = textView.getLayout().getLineStart(lastLine) - start;
                    String temp = textView.getText().toString().substring(start, end);
                    int collapseTextWidth = textView.getLayout().getWidth();
                    int dotsTextWidth = measureTextWidth(temp.substring(Math.min(lastLineOffset, temp.length())) + collapseTextShow, textView.getTextSize());
                    // Drop two characters at a time, then trim, until the last visible line plus
                    // "..." and the label fits the layout width. The width comes from a copy of
                    // the view's own paint.
                    while (dotsTextWidth > collapseTextWidth) {
                        temp = temp.substring(0, temp.length() - 2).trim();
                        dotsTextWidth = measureTextWidth(temp.substring(Math.min(lastLineOffset, temp.length())) + collapseTextShow, textView.getTextSize());
                    }

                    // Keeps temp.length() - 1 characters of the current text with their spans. For
                    // example, with 120 characters in temp, the result is 119 characters, then
                    // "...", then the label.
                    ellipsizedText = new SpannableStringBuilder(textView.getText(), 0, temp.length() - 1).append("...").append(sCollapseText);
                    // The clickable span covers exactly the label at the end.
                    ellipsizedText = appendExpandSpan((SpannableStringBuilder) ellipsizedText, sCollapseText);
                    textView.setText(ellipsizedText);
                    // ClickableSpan receives clicks only when a LinkMovementMethod is set.
                    setMovementMethod(LinkMovementMethod.getInstance());

                }

            }

        }
    }

    private int measureTextWidth(String text, float textSize) {
        // A copy is used so that setting its size does not change the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);

        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * 设定点击事件
     *
     * @param builder
     * @param subString
     * @return
     */
    private CharSequence appendExpandSpan(SpannableStringBuilder builder, CharSequence subString) {
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the label is not part of the
        // span.
        builder.setSpan(new ExpandSpan(), builder.length() - subString.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    //折叠文字被点击之后的事件
    private class ExpandSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The label is drawn without an underline or a shadow, in a fixed opaque colour
            // instead of the link colour.
            ds.setUnderlineText(false);

            ds.setColor(0xff1e90ff);
            ds.clearShadowLayer();

        }

        @Override
        public void onClick(View widget) {
            // Storing Integer.MAX_VALUE makes collapseText treat this position as expanded on
            // every later draw.
            expandedLines.append(position, Integer.MAX_VALUE);
            setText(fullText);
            setMaxLines(Integer.MAX_VALUE);

        }
    }
}
