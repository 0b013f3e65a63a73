/*
 * Shows text over at most two lines by measuring it against a given width and splitting it between
 * two TextViews. setLimitedText passes the text to splitText, which writes the tail to the second
 * line as a side effect and returns the head for the first line.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class TowLinesTextView extends LinearLayout {
    private TextView firstLine;
    private TextView secondLine;
    private LinearLayout secondLineArea;

    private String text;

    public TowLinesTextView(Context context) {
        super(context);
        init(context);
    }

    public TowLinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TowLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.wdb_tow_lines_text_view, this);

        firstLine = findViewById(R.id.tv_first_line);
        secondLine = findViewById(R.id.tv_second_line);
        secondLineArea = findViewById(R.id.second_line_area);
    }

    /**
     * 最长显示两行
     */
    public void setLimitedText(String text, int textWidth){
        // The text is measured with the first line's own paint, so the split follows that line's
        // text size.
        this.text = text;
        firstLine.setText(splitText(firstLine, text, textWidth));
    }

    /**
     * Empty or null text is returned as is and leaves the second line unchanged; text narrower
     * than textWidth clears the second line.
     */
    public String splitText(TextView textView, String text, int textWidth){
        if (!TextUtils.isEmpty(text)){
            // 超过一行才需要拆分
            TextPaint tp = textView.getPaint();
            int textShowWidth = (int) tp.measureText(text);
            if (textShowWidth >= textWidth){
                StringBuilder builder = new StringBuilder();
                int i;
                // Grows the prefix one char at a time until its width reaches textWidth; i is the
                // index of the char that crossed.
                for (i = 0; i < text.length(); i ++) {
                    builder.append(text.charAt(i));
                    textShowWidth = (int) tp.measureText(builder.toString());
                    if (textShowWidth >= textWidth){
                        break;
                    }
                }

                // The split falls one char before the crossing one. For example, for abcdef
                // crossing at d (i = 3), the first line gets ab and the second gets cdef.
                secondLine.setText(text.subSequence(i - 1, text.length()));
                return builder.substring(0, i - 1);

            } else {
                secondLine.setText("");
            }
        }

        return text;
    }

    /**
     * Replaces the second line area's layout params with full width, wrap height and the given top
     * margin.
     */
    public void setTextMargin(int textMargin){
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, textMargin, 0, 0);
        secondLineArea.setLayoutParams(layoutParams);
    }
}
