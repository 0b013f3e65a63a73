/*
 * Shows text in a vertical LinearLayout whose first child is a TextView capped at trimLines lines.
 * A clickable label is added below it once the text needs more lines than that. Setting text
 * stores the wanted state and registers a one-shot pre-draw listener. When that listener runs, the
 * line count is known, so it creates or hides the label and applies the state. Clicking the label
 * flips the shared expanded flag, switches maxLines between trimLines and unlimited, swaps the
 * label between expandedText and collapsedText, and then informs the listener.
 */
package com.jalnelix.expcommunity.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

/**
 * Desc: 当文字超过一定长度显示全文收起等字样
 */
public class MoreTextView extends LinearLayout {
    private TextView showTextView;
    private TextView moreTextView;
    private OnExpandStateChangeListener expandStateChangeListener;
    /**
     * When true the body is cut to trimLines and the label reads expandedText; when false the body
     * has no line limit and the label reads collapsedText.
     */
    private boolean expanded = true;
    /**
     * Read from the trimLines attribute, default 4; zero or less disables trimming, and the label
     * is then never shown.
     */
    private int trimLines;
    private int showTextColor;
    private int showTextSize;
    private int moreTextColor;
    private int moreTextSize;
    private String expandedText;
    private String collapsedText;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        showTextView = new TextView(context);
        this.setOrientation(LinearLayout.VERTICAL);
        // Each attribute falls back to a default when absent: gray and 15sp for the body, blue and
        // 15sp for the label, and 4 trim lines. The built-in label strings are used when their
        // attribute is missing or empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreTextView);
        showTextColor = a.getColor(R.styleable.MoreTextView_showTextColor, Color.GRAY);
        showTextSize = a.getDimensionPixelSize(R.styleable.MoreTextView_showTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
        moreTextColor = a.getColor(R.styleable.MoreTextView_moreTextColor, Color.BLUE);
        moreTextSize = a.getDimensionPixelSize(R.styleable.MoreTextView_moreTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
        expandedText = a.getString(R.styleable.MoreTextView_expandedText);
        if (TextUtils.isEmpty(expandedText)) {
            expandedText = "全文";
        }
        collapsedText = a.getString(R.styleable.MoreTextView_collapsedText);
        if (TextUtils.isEmpty(collapsedText)) {
            collapsedText = "收起";
        }
        trimLines = a.getInt(R.styleable.MoreTextView_trimLines, 4);
        // Recycled right after the last read, since every value has already been copied into a
        // field.
        a.recycle();

        //初始化默认状态
        showTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showTextSize);
        showTextView.setTextColor(showTextColor);
        // A trimLines of zero or less maps to Integer.MAX_VALUE, so the text is never cut.
        showTextView.setMaxLines(trimLines > 0 ? trimLines : Integer.MAX_VALUE);
        addView(showTextView);
    }

    public void setText(CharSequence text) {
        setTextAndExpandState(text, expanded);
    }

    /**
     * The state is stored at once but only applied when the pre-draw listener has the new line
     * count, so right after this call the flag is set while the label and maxLines still reflect
     * the old text.
     */
    public void setTextAndExpandState(CharSequence text, boolean expanded) {
        this.expanded = expanded;
        // Registered before the text changes so that the next draw pass, which lays out the new
        // text, is the one that reports the count.
        observeLineCount();//计算行数
        showTextView.setText(text);
    }

    public String getText() {
        return showTextView.getText().toString();
    }

    public TextView getTextView() {
        return showTextView;
    }

    /**
     * Does nothing until the label exists, so calls before any overflowing text was measured leave
     * the body's maxLines untouched.
     */
    private void updateExpandState(boolean expanded) {
        if (moreTextView != null) {
            this.expanded = expanded;
            if (this.expanded) {
                showTextView.setMaxLines(trimLines);
            } else {
                showTextView.setMaxLines(Integer.MAX_VALUE);
            }
            moreTextView.setText(this.expanded ? expandedText : collapsedText);
        }
    }

    public TextView getShowTextView() {
        return showTextView;
    }

    /*************************点击效果*******************************/
    //切换是否应该折叠
    private OnClickListener toggleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            // The state flips before the listener is called, so the listener receives the new
            // value.
            updateExpandState(!expanded);
            v.setEnabled(true);
            if (expandStateChangeListener != null) {
                expandStateChangeListener.onExpandStateChanged(expanded);
            }
        }
    };

    //测量文本行数
    private void observeLineCount() {
        // Each call adds a new listener, and each one removes itself on its first run, so it fires
        // once per setText.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //得到行数后移除监听
                showTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Example: with trimLines 4, text laid out in 6 lines shows the label; text laid
                // out in 3 lines hides an existing label or never creates one.
                int lineCount = showTextView.getLineCount();
                if (trimLines > 0 && trimLines < lineCount) {
                    // The label is built once and reused for every later text; it sits at the
                    // bottom right, below the body.
                    if (moreTextView == null) {
                        moreTextView = new TextView(getContext());
                        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreTextSize);
                        moreTextView.setTextColor(moreTextColor);
                        moreTextView.setText(expandedText);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        moreTextView.setLayoutParams(lp);
                        moreTextView.setOnClickListener(toggleClickListener);
                        addView(moreTextView);
                    }
                    // Reset to expandedText first; updateExpandState then picks the label that
                    // matches the stored flag.
                    moreTextView.setText(expandedText);
                    moreTextView.setVisibility(VISIBLE);
                    updateExpandState(expanded);//当数据显示改变时需要更新后面按钮的状态
                } else if (moreTextView != null) {
                    moreTextView.setVisibility(GONE);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    /*************************点击回调*******************************/
    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(boolean expanded);
    }

    public OnExpandStateChangeListener getOnExpandStateChangeListener() {
        return expandStateChangeListener;
    }

    /**
     * Called only from the label's click handler, after the state has changed; may be null.
     */
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener onExpandStateChangeListener) {
        this.expandStateChangeListener = onExpandStateChangeListener;
    }
}
