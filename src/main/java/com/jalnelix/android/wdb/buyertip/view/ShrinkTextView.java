/*
 * Shows text in an inner text view limited to trimLines lines and, once a pre-draw check finds
 * more lines than that, adds a bold label view below it and switches between a trimmed form and
 * the full text. setText stores fullText, schedules a one-shot pre-draw check and then hands the
 * text to the inner view; the check creates or hides the label and calls applyExpandState. Here
 * the flag expanded set to true selects the trimmed form with the expand label appended inline,
 * and false shows the full text with the collapse label visible below. A click on the whole view
 * calls applyExpandState with the flag inverted, then reports the flag to the listener.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.HttpTextView;
import com.jalnelix.android.wdb.buyertip.R;

public class ShrinkTextView extends LinearLayout {

    /**
     * Both labels are two characters, the length applyExpandState styles at the end of the trimmed
     * text.
     */
    private static final String DEFAULT_EXPAND_LABEL = "展开";
    private static final String DEFAULT_COLLAPSE_LABEL = "收起";
    private static final int DEFAULT_TRIM_LINES = 6;

    private int trimLines;

    private float lineSpacingMultiplier;

    private int textColor;
    /**
     * Sizes are read as plain integers and later passed to setTextSize, which takes sp.
     */
    private int textSize;

    private int moreTextColor;
    private int moreTextSize;

    private TextView contentView;
    private TextView moreView;

    private OnExpandStateChangeListener expandListener;
    /**
     * Starts true, which in this class means the trimmed form.
     */
    private boolean expanded = true;

    /**
     * Source for both the trimmed form and the restored full text.
     */
    private String fullText;

    private String collapseText;
    private String expandText;

    /**
     * Set true in initAttributes; while true, clicks toggle the state, otherwise they hide the
     * label.
     */
    private boolean expandable;

    public ShrinkTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    public ShrinkTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet);
    }

    public ShrinkTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Click listener of the whole view.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setEnabled(false);
            if (expandable) {
                // Does nothing until the pre-draw check has found the text too long.
                applyExpandState(!expanded);
            } else {
                hideExpandButton();
            }
            view.setEnabled(true);

            if (expandListener != null) {
                // Reports the flag even when applyExpandState returned without changing it.
                expandListener.onExpandStateChanged(expanded);
            }
        }
    };

    /**
     * Set by the pre-draw check; applyExpandState does nothing while it is false.
     */
    private boolean truncated = false;

    private void initAttributes(Context context, AttributeSet attrs) {
        // Created before the attributes are read so they can be applied to it at once.
        contentView = new HttpTextView(context);

        setOrientation(LinearLayout.VERTICAL);

        // 先读样式
        // 接下来初始化contentView，并添加到自身去显示
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.wdb_buyer_tips_ShrinkText);

        // 文本颜色和大小
        textColor = attributes.getColor(R.styleable.wdb_buyer_tips_ShrinkText_wdb_buyer_tips_ShrinkText_showTextColor, Color.GRAY);
        textSize = attributes.getInteger(R.styleable.wdb_buyer_tips_ShrinkText_wdb_buyer_tips_ShrinkText_text_size, 15);
        // 折叠展开文本颜色和大小
        moreTextColor = attributes.getColor(R.styleable.wdb_buyer_tips_ShrinkText_wdb_buyer_tips_ShrinkText_moreTextColor, Color.BLACK);
        moreTextSize = attributes.getInteger(R.styleable.wdb_buyer_tips_ShrinkText_wdb_buyer_tips_ShrinkText_more_text_size, 15);
        // 行间距
        lineSpacingMultiplier = 1.3f;
        // 可收缩（不一定出现收缩按钮）
        expandable = true;

        // 文字
        if (TextUtils.isEmpty(expandText)) {
            expandText = DEFAULT_EXPAND_LABEL;
        }
        if (TextUtils.isEmpty(collapseText)) {
            collapseText = DEFAULT_COLLAPSE_LABEL;
        }

        trimLines = attributes.getInteger(R.styleable.wdb_buyer_tips_ShrinkText_wdb_buyer_tips_ShrinkText_trim_lines, DEFAULT_TRIM_LINES);

        contentView.setTextSize(textSize);
        contentView.setTextColor(textColor);
        // The limit is applied up front so the first display is already cut to trimLines lines.
        contentView.setMaxLines(trimLines);
        contentView.setLineSpacing(0, lineSpacingMultiplier);
        contentView.setGravity(Gravity.TOP | Gravity.LEFT);
        // Any vertical scroll of the inner view is reset to the top. API 23 adds
        // View.setOnScrollChangeListener; older platforms use the tree observer, registered only
        // while attached so it is removed from the same observer it was added to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > 0) {
                        contentView.scrollTo(0, 0);
                    }
                }
            });
        } else {
            final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (contentView.getScrollY() != 0) {
                        contentView.scrollTo(0, 0);
                    }
                }
            };
            contentView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    contentView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                }
            });
        }
        // Fills the width; the label is added after it, below it in this vertical layout.
        addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(clickListener);
    }

    public void setText(CharSequence text) {
        setTextExpanded(text, expanded);
    }

    /**
     * text must not be null, since toString is called on it. The check runs at the next pre-draw,
     * after contentView has taken the new text.
     */
    public void setTextExpanded(CharSequence text, boolean expanded) {
        fullText = text.toString();
        this.expanded = expanded;
        scheduleTruncationCheck();
        contentView.setText(text);
    }

    public boolean isTruncated() {
        return truncated;
    }

    /**
     * 设置展开状态
     */
    public void applyExpandState(boolean expanded) {
        // This does nothing unless the latest pre-draw check has found more lines than trimLines
        // and moreView has been created.
        if (moreView == null || !truncated) {
            return;
        }
        this.expanded = expanded;

        // True builds the trimmed form, measured by createLayout's own StaticLayout rather than
        // contentView's layout.
        if (expanded) {
            contentView.setMaxLines(trimLines);
            int mMaxLines = trimLines;
            String newText = fullText;
            if (mMaxLines != -1) {
                Layout layout = createLayout(newText);
                int lineCount = layout.getLineCount();
                if (lineCount > mMaxLines) {
                    // Cuts at the end of line trimLines, drops the last five characters, then
                    // appends "... " and the label. Example: a cut of "abcdefghij" becomes
                    // "abcde... " + expandText.
                    newText = fullText.substring(0, layout.getLineEnd(mMaxLines - 1));
                    if (!TextUtils.isEmpty(newText)) {
                        newText = newText.substring(0, newText.length() - 5);
                    }
                    newText += "... " + expandText;
                    this.truncated = true;
                }
            }
            SpannableStringBuilder spanned = new SpannableStringBuilder();
            spanned.append(newText);
            // Colour and bold cover the last two characters of the text shown.
            spanned.setSpan(new ForegroundColorSpan(moreTextColor), newText.length() - 2, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanned.setSpan(new StyleSpan(Typeface.BOLD), newText.length() - 2, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spanned);
            // The label view is hidden here because the label is part of the text itself.
            moreView.setVisibility(View.GONE);

        } else {
            // Full text with no line limit and the collapse label shown below.
            contentView.setText(fullText);
            contentView.setMaxLines(Integer.MAX_VALUE);
            moreView.setVisibility(View.VISIBLE);
        }

        contentView.setGravity(Gravity.TOP | Gravity.LEFT);

        // 10 dp of right padding, converted to pixels.
        moreView.setPadding(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 10.0f), 0);

        moreView.setText(this.expanded ? expandText : collapseText);
    }

    /**
     * Width is this layout's width minus its own padding, with a 1.5 spacing multiplier and no
     * extra spacing.
     */
    private Layout createLayout(String text) {
        return new StaticLayout(text, contentView.getPaint(), getWidth()
                - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                1.5f, 0f, false
        );
    }

    /**
     * 隐藏收起
     */
    private void hideExpandButton() {
        // Shows every line and removes the label; moreView must already exist.
        contentView.setMaxLines(Integer.MAX_VALUE);
        moreView.setOnClickListener(null);
        moreView.setVisibility(View.GONE);
    }

    private void scheduleTruncationCheck() {
        // Registered on this view's observer and removed through contentView's observer when it
        // first runs.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = contentView.getLineCount();
                // Needs a positive trimLines and strictly more lines than that.
                if (trimLines > 0 && trimLines < lineCount) {
                    truncated = true;
                    // The label is made once, placed at the bottom right and reused by later
                    // checks.
                    if (moreView == null) {
                        moreView = new TextView(getContext());
                        moreView.setTextSize(moreTextSize);
                        moreView.setTextColor(moreTextColor);
                        moreView.setTypeface(moreView.getTypeface(), Typeface.BOLD);  // 字体加粗

                        moreView.setText(expandText);
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        moreView.setLayoutParams(layoutParams);
                        addView(moreView, layoutParams);
                    }
                    moreView.setText(expandText);
                    moreView.setVisibility(View.VISIBLE);
                    // Applies the current flag, trimming the text or showing it in full.
                    applyExpandState(expanded);
                } else if (moreView != null) {
                    truncated = false;
                    moreView.setVisibility(View.GONE);
                }
                // True lets the pending draw go ahead.
                return true;
            }
        });
    }

    /**
     * 设置监听
     */
    public interface OnExpandStateChangeListener {
        /**
         * Receives the expanded flag as it stands after the click.
         */
        void onExpandStateChanged(boolean expandableFlag);
    }

    public OnExpandStateChangeListener getOnExpandStateChangeListener() {
        return expandListener;
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener onExpandStateChangeListener) {
        this.expandListener = onExpandStateChangeListener;
    }

}
