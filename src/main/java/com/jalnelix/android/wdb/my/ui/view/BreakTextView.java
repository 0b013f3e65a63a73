/*
 * Replaces a TextView's text with a version in which each newline-separated line is cut to the
 * view's inner width and ends in "...". The cut happens during measurement, once the view has a
 * size. onMeasure runs splitText, sets the result as the new text, and keeps a reference to it so
 * the same text is not split again. Character widths come from the view's own Paint, and spans
 * from the original text are copied back onto the shortened string by offset.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.tool.TextUtil;

/**
 * 按行截断TextView要显示的字符串，超出宽度的部分以...代替
 */

public class BreakTextView extends AppCompatTextView {
    private boolean autoSplit = true;
    /**
     * The text object this view last set itself. Its identity, not its content, marks the text as
     * already split.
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
     * 是否自动分割
     */
    public void setAutoSplit(boolean autoSplit) {
        this.autoSplit = autoSplit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are zero before the first layout, so the first measure pass is skipped.
        // The reference comparison means any new text from a caller is split once, while the
        // view's own result is left alone.
        if (getWidth() > 0 && getHeight() > 0 && autoSplit && getText() != splitResult) {
            CharSequence autoText = splitText(this);
            if (!TextUtils.isEmpty(autoText)) {
                // Calling setText inside onMeasure causes a new layout request, and the identity
                // check above stops that from looping. An empty result keeps the original text.
                setText(autoText);
                splitResult = getText();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    /**
     * 功能：处理TextView中的字符串
     * 方案：去掉\r后按\n分成多段，可用宽度为TextView的Width - getPaddingLeft() - getPaddingRight()。
     * 某段宽度超出时，逐个字符累加宽度，到达超出宽度的字符处截断并追加"..."。
     *
     * @param textView
     * @return 处理后的字符串，保留原始文本的span
     */

    private CharSequence splitText(TextView textView) {
        CharSequence rawText = textView.getText();
        String rawTextString = rawText.toString();
        Paint tvPaint = textView.getPaint();
        // Inner width in pixels. If padding exceeds the width this becomes negative, so the first
        // character of any non-empty line already overflows.
        float textViewDrawableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        //处理raw text
        rawTextString = rawTextString.replaceAll("\r", "");
        // Blocks are joined with newlines, and each block is cut on its own.
        // split also drops trailing empty blocks.
        String[] blocks = rawTextString.split("\n");

        StringBuilder textToDraw = new StringBuilder();
        for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
            String block = blocks[blockIndex];
            if (blockIndex > 0) {
                textToDraw.append('\n');
            }
            // Lines that already fit are kept whole and skip the per-character loop.
            if (tvPaint.measureText(block) <= textViewDrawableWidth) {
                textToDraw.append(block);
                continue;
            }
            float drewWidth = 0;
            for (int rawTextLineCharIndex = 0;
                 rawTextLineCharIndex != block.length(); ++rawTextLineCharIndex) {
                char rawTextCurrentChar = block.charAt(rawTextLineCharIndex);//每次宽度上轮询一个字符（char）
                float rawTextCurrentCharWidth = tvPaint.measureText(String.valueOf(rawTextCurrentChar));//计算出当前字符在textview中所占的宽度
                drewWidth += rawTextCurrentCharWidth;//将每次计算出的宽度累积。
                // The character is 0 at the end of the line, so the emoji check always receives a
                // pair.
                char nextChar = rawTextLineCharIndex + 1 >= block.length() ? 0 : block.charAt(rawTextLineCharIndex + 1);
                // Characters are measured one at a time and the widths added up. Example: a width
                // of 100 with 10-pixel characters keeps 10 characters and breaks on the 11th. When
                // TextUtil.isEmoji accepts the pair, the character is kept even if it overflows.
                if (drewWidth <= textViewDrawableWidth || TextUtil.isEmoji(rawTextCurrentChar, nextChar)) {//未超出行宽，或当前字符属于表情符时，直接追加
                    textToDraw.append(rawTextCurrentChar);
                } else {
                    // 如果中英混排时 不对英文单词进行拆分
                    if (rawTextLineCharIndex - 2 >= 0 && rawTextLineCharIndex - 1 >= 0
                            && rawTextLineCharIndex - 1 < block.length() && rawTextLineCharIndex - 2 < block.length()
                            && block.charAt(rawTextLineCharIndex - 1) >= 'A' && block.charAt(rawTextLineCharIndex - 1) <= 'z'
                            && block.charAt(rawTextLineCharIndex - 2) >= 'A' && block.charAt(rawTextLineCharIndex - 2) <= 'z') {
                        // When the two characters before the overflow both fall in the range 'A'
                        // to 'z', one more character is removed. This range also includes the six
                        // symbols between 'Z' and 'a'. Example: "abcdefghijk" at 10 pixels per
                        // character in 100 pixels becomes "abcdefghi...".
                        textToDraw.deleteCharAt(textToDraw.length() - 1);
                    }
                    // After "..." the rest of this line is dropped, but later lines are still
                    // processed.
                    textToDraw.append("...");
                    break;
                }
            }
        }

        SpannableString str = new SpannableString(textToDraw.toString());
        if (rawText instanceof Spanned) {
            // Spans are copied to the same offsets, limited to the shorter of the two lengths, so
            // a span that lay past a cut moves onto whatever characters now sit at those offsets.
            TextUtils.copySpansFrom((Spanned) rawText, 0, Math.min(rawText.length(), str.length()), null, str, 0);
        }
        return str;
    }
}
