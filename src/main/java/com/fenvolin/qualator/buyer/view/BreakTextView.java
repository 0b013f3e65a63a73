/*
 * Cuts each line of its text so it fits the view's content width and ends each cut line with
 * "...". The cut happens in onMeasure once the view has a size. The result then replaces the text
 * and is remembered, so later measures skip it by an identity check. Spans from the original text
 * are carried over. setAutoSplit can switch the cutting off.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 截断文本框
 */
public class BreakTextView extends AppCompatTextView {

    private boolean autoSplit = true;
    /**
     * The exact object returned by getText after the last cut, compared by reference in onMeasure.
     */
    private CharSequence splitResult;

    public BreakTextView(Context context) {
        super(context);
    }

    public BreakTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreakTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Switching this off stops further cuts but leaves text that was already cut as it is.
     */
    public void setAutoSplit(boolean autoSplit) {
        this.autoSplit = autoSplit;
    }

    /**
     * 对字符串进行截取，每一行多余的部分用省略号替代显示
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text;
        // Width and height are 0 before the first layout, so truncation only starts once the view
        // has been laid out.
        // Text this view already cut is not cut again.
        if (getWidth() > 0 && getHeight() > 0 && autoSplit && getText() != splitResult) {
            text = breakText(this);
            // An empty result leaves the current text in place.
            if (!TextUtils.isEmpty(text)) {
                setText(text);
                // getText is stored rather than text, because the identity check in onMeasure
                // compares against what getText returns.
                splitResult = getText();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 对字符串进行截取
     */
    private CharSequence breakText(TextView textView) {
        String text;
        Paint paint = textView.getPaint();
        SpannableString ss;

        CharSequence seq = textView.getText();
        text = seq.toString();
        // The content width in pixels, which each line must fit.
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // Removing carriage returns makes CRLF text split the same way as LF text.
        text = text.replaceAll("\r", "");
        // String.split drops trailing empty strings, so newlines at the very end are not kept.
        String[] _char = text.split("\n");

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < _char.length; i++) {
            String line = _char[i];
            // Lines are joined with newlines, and each line is cut on its own.
            if (i > 0) {
                str.append('\n');
            }
            if (paint.measureText(line) <= width) {
                str.append(line);
            } else {
                float temp_width = 0;
                // Character widths are added one at a time until the running total passes the
                // content width.
                for (int j = 0; j != line.length(); j++) {
                    char temp = line.charAt(j);
                    float char_width = paint.measureText(String.valueOf(temp));
                    temp_width += char_width;

                    if (temp_width <= width) {
                        str.append(temp);
                    } else {//判断是拼单词还是拼段落
                        // If the two characters before the overflow fall in the range 'A'..'z',
                        // one more character is dropped before "...". For example, with "abcdef"
                        // and room for "abcd", the overflow is at 'e', so 'd' is removed and the
                        // line becomes "abc...".
                        if (j - 2 >= 0
                                && line.charAt(j - 1) >= 'A' && line.charAt(j - 1) <= 'z'
                                && line.charAt(j - 2) >= 'A' && line.charAt(j - 2) <= 'z') {
                            str.deleteCharAt(str.length() - 1);
                        }
                        str.append("...");
                        break;
                    }
                }
            }
        }

        ss = new SpannableString(str.toString());
        if (seq instanceof Spanned) {
            // Spans from the original text are copied onto the shortened text at their original
            // offsets, clipped to its length.
            TextUtils.copySpansFrom((Spanned) seq, 0, Math.min(seq.length(), ss.length()), null, ss, 0);
        }
        return ss;

    }
}
