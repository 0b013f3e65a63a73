/*
 * Collapsible text view. It keeps the full source text, waits for a layout to find where line
 * trimLines ends, and if the text runs longer, re-sets itself to the text cut at that point plus
 * an ellipsis and a colored clickable tag. setText resets trimEndIndex to 0 and registers a
 * one-shot layout listener, which computes the index and refreshes. ellipsize then tells
 * TrimStateListener whether the shortened form is shown. On API 23 and above, the cut is found by
 * measuring characters back from the line end; older versions subtract a character count instead.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.im.R;

public class NoticeText extends AppCompatTextView {
    private static final int DEFAULT_TRIM_LINES = 3;
    TrimStateListener visibleListener;
    private ColorClickableSpan clickSpan;
    private CharSequence sourceText;
    private CharSequence collapsedText = "  查看全部";//收缩后的文本TAG
    private static final int UNSET_LINE_END = -1;//若少于设置保留的行数用这个
    private static final String ELLIPSIS_TEXT = "... ";//多余文字用这个显示
    private int trimLines = DEFAULT_TRIM_LINES;//展示行数
    private BufferType bufferType;//Set the BufferType as required before call refreshTextVew
    private int trimLength;//低版本算出的截取位置小于0时, 以此length为准
    private int trimEndIndex;//此位置的字符串刚好换行, 显示的文本最多只会截取到trimEndIndex处的字符串
    private int clickableColor;//dynamic color that clickable text should be

    public NoticeText(Context context) {
        this(context, null);
    }

    public NoticeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickableColor = context.getResources().getColor(R.color.wdb_im_white);//可点击文字的默认颜色
        clickSpan = new ColorClickableSpan();
        registerLayoutListener();
        refreshText();
    }

    private void refreshText() {
        CharSequence text = getDisplayableText();
        // Calls super.setText so the overridden setText does not replace sourceText with the
        // shortened text.
        super.setText(text, bufferType);
        setMovementMethod(LinkMovementMethod.getInstance());//使可点击文字响应点击
        setHighlightColor(Color.TRANSPARENT);//点击高亮色设为透明
    }

    private CharSequence getDisplayableText() {
        return ellipsize(sourceText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        sourceText = text;
        bufferType = type;
        // Show the full text until the next layout recomputes trimEndIndex for it.
        trimEndIndex = 0;
        registerLayoutListener();
        refreshText();
    }

    private CharSequence ellipsize(CharSequence text) {
        // Shortens only when the trim index is positive and the laid-out text has more lines than
        // trimLines. UNSET_LINE_END and 0 leave the full text. The && order means getLayout is
        // reached only for non-null text with a positive index.
        if (text != null && trimEndIndex > 0 && getLayout()
                .getLineCount() > trimLines) {
            if (visibleListener != null) {
                visibleListener.onTrimStateChanged(true);
            }
            return createEllipsizeText();
        }

        if (visibleListener != null) {
            visibleListener.onTrimStateChanged(false);
        }
        return text;
    }


    private CharSequence createEllipsizeText() {
        int length = sourceText.length();
        CharSequence contact;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The cut is trimEndIndex minus however many trailing characters of the kept text
            // first exceed the width of the ellipsis plus tag, so both fit on the last kept line.
            int trimEnd = getTrimEndIndex();
            contact = new SpannableStringBuilder(sourceText, 0, trimEnd).append(ELLIPSIS_TEXT).append(collapsedText);
        } else {
            // Example: trimEndIndex 60, with the 4-character ellipsis and 6-character default tag,
            // gives 60 - 11 = 49.
            int trimEnd = trimEndIndex - (ELLIPSIS_TEXT.length() + collapsedText.length() + 1);//+1表示点后面的一个字
            if (trimEnd < 0) {
                // Fallback keeps trimLength + 1 characters; with the default trimLength of 0 that
                // is 1.
                trimEnd = trimLength + 1;
            }
            contact = new SpannableStringBuilder(sourceText, 0, trimEnd).append(ELLIPSIS_TEXT).append(collapsedText);
        }

        // The cast holds because both branches build a SpannableStringBuilder.
        return applySpan((SpannableStringBuilder) contact, collapsedText);
    }

    private int getTrimEndIndex() {
        int trimEnd = 0;
        float endWidth = getEndWidth();//省略号加收起文字的宽度
        char[] sources = sourceText.subSequence(0, trimEndIndex).toString().toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        // Example: if the ellipsis and tag measure 120 px and the last 7 characters are the first
        // run wider than that, trimEnd is 7. If no run gets wider, trimEnd stays 0 and the whole
        // line is kept.
        for (int i = sources.length - 1; i >= 0; i--) {
            stringBuilder.append(sources[i]);
            //计算一行要展示的长度,用来对比应该在何时截取比较合适
            StaticLayout staticLayout = StaticLayout.Builder.obtain(stringBuilder, 0, stringBuilder.toString().length(), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight()).build();
            if (staticLayout.getLineWidth(0) > endWidth) {
                trimEnd = sources.length - i;
                break;
            }
        }
        return trimEndIndex - trimEnd;

    }

    //获得省略号加收起文字的宽度,用来判断要从哪里截取文本
    private float getEndWidth() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ELLIPSIS_TEXT).append(collapsedText);
        //获得宽度
        return StaticLayout.Builder.obtain(stringBuilder, 0, stringBuilder.toString().length(), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight()).build().getLineWidth(0);
    }

    private CharSequence applySpan(SpannableStringBuilder contact, CharSequence spanText) {
        // The span covers exactly the last spanText.length() characters, which is the appended
        // tag.
        contact.setSpan(clickSpan, contact.length() - spanText.length(), contact.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return contact;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        refreshText();
    }

    public void setColorClickableText(int clickableColor) {
        // Only stored; the span reads it the next time it is drawn.
        this.clickableColor = clickableColor;
    }

    public void setTrimCollapsedText(CharSequence text) {
        // Used by the next createEllipsizeText, not applied immediately.
        this.collapsedText = text;
    }

    public void setTrimLines(int trimLines) {
        // Takes effect when computeTrimLine next runs, which follows a new setText.
        this.trimLines = trimLines;
    }

    private void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, after the next layout, so trimEndIndex is computed once per text;
                // other listeners still pending for the same text skip it.
                ViewTreeObserver removeObserver = getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    removeObserver.removeOnGlobalLayoutListener(this);
                } else {
                    removeObserver.removeGlobalOnLayoutListener(this);
                }
                if (trimEndIndex == 0) {
                    computeTrimLine();
                    refreshText();
                }
            }
        });

    }

    private void computeTrimLine() {
        try {
            if (trimLines == 0) {
                // A trimLines of 0 keeps up to the end of the first line, the same as trimLines 1.
                trimEndIndex = getLayout().getLineEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                // getLineEnd(n - 1) is the offset just past line n. Example: trimLines 3 on a
                // 5-line text gives the end of the third line.
                trimEndIndex = getLayout().getLineEnd(trimLines - 1);
            } else {
                // Fewer lines than trimLines, or a negative trimLines, means no trim.
                trimEndIndex = UNSET_LINE_END;
            }
        } catch (Exception ex) {
            // On any exception, trimEndIndex keeps its previous value.
            ex.printStackTrace();
        }
    }

    public void setOnVisibleClickListener(TrimStateListener listener) {
        this.visibleListener = listener;
    }

    public interface TrimStateListener {
        /**
         * collapsed is true when the shortened text with the tag is shown.
         */
        void onTrimStateChanged(boolean collapsed);
    }

    private class ColorClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Does not call super, so the tag gets clickableColor and none of ClickableSpan's
            // default underline.
            textPaint.setColor(clickableColor);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
