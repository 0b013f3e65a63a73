/*
 * Shows text in an HttpTextView capped at maxLines inside a vertical LinearLayout. Once layout
 * shows that the text needs more lines, it appends a TextView below that switches between the
 * capped and the full text. init reads the styling from XML attributes. setText and
 * setTextWithState store the state and register a one-shot pre-draw check, updateExpandButton,
 * which creates, relabels or hides that button. Its clicks go to toggleClickListener, which calls
 * setExpanded or, when expandable is false, showAllText; note that expanded being true means the
 * text is capped.
 */
package com.fenvolin.qualator.buyer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.HttpTextView;

public class MoreTextView extends LinearLayout {
    private HttpTextView showTextView;
    private TextView expandButton;

    private static final String EXPAND_TEXT = "全文";
    private static final String COLLAPSE_TEXT = "收起";
    private String expandText, collapseText;
    private int textColor;
    private int textSize;
    /**
     * true means the text is capped at maxLines and the button reads expandText; false means all
     * lines show and it reads collapseText.
     */
    private boolean expanded = true;
    private boolean expandable;
    private static final int DEFAULT_MAX_LINES = 4;
    /**
     * A value of zero or below never produces a button, because updateExpandButton requires
     * maxLines > 0.
     */
    private int maxLines;
    private int expandTextColor;
    private int expandTextSize;
    private float lineSpacingMultiplier;

    private OnExpandStateChangeListener expandStateListener;
    /**
     * With expandable false, the first click shows all lines and removes the button for good. The
     * listener is then told that the text is no longer trimmed.
     */
    private OnClickListener toggleClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setEnabled(false);
            if (expandable) {
                setExpanded(!expanded);
            } else {
                showAllText();
            }
            view.setEnabled(true);
            if (null != expandStateListener) {
                // The listener gets true only while an expandable view is still capped; after
                // showAllText it always gets false.
                expandStateListener.onExpandStateChanged(expandable && expanded);
            }
        }
    };

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        showTextView = new HttpTextView(context);
        setOrientation(LinearLayout.VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoreTextView);
        // Attributes are read by raw index, so each index must match its attribute's position in
        // R.styleable.MoreTextView: 0 expand label, 1 collapse label, 2 maxLines, 3 button text
        // size, 4 button colour, 5 text size, 6 text colour, 7 expandable, 8 line spacing, 9 link
        // text.
        textColor = typedArray.getColor(6, 0xff888888);
        textSize = typedArray.getDimensionPixelSize(5, AppUtil.DensityUtil.dip2px(context, 14f));
        expandTextColor = typedArray.getColor(4, 0xff0000ff);
        expandTextSize = typedArray.getDimensionPixelSize(3, AppUtil.DensityUtil.dip2px(context, 14f));
        lineSpacingMultiplier = typedArray.getFloat(8, 1.0f);
        expandText = typedArray.getString(0);
        expandable = typedArray.getBoolean(7, true);
        if (TextUtils.isEmpty(expandText)) {
            expandText = EXPAND_TEXT;
        }
        collapseText = typedArray.getString(1);
        if (TextUtils.isEmpty(collapseText)) {
            collapseText = COLLAPSE_TEXT;
        }
        maxLines = typedArray.getInt(2, DEFAULT_MAX_LINES);
        String linkText = typedArray.getString(9);
        showTextView.setLinkUrlText(linkText);
        typedArray.recycle();
        // Sizes are read in pixels, but setTextSize(float) takes scaled units, so pxToDp converts
        // them back: the 14dp default at density 2 is 28 px and returns to 14.
        showTextView.setTextSize(pxToDp(textSize));
        showTextView.setTextColor(textColor);
        showTextView.setMaxLines(maxLines);
        showTextView.setLineSpacing(0, lineSpacingMultiplier);
        showTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        // Both branches put any vertical scroll of the capped text view back at the top. Before
        // API 23 the view has no scroll listener of its own, so a tree-observer listener is added
        // on attach and removed on detach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showTextView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if(scrollY > 0){
                        showTextView.scrollTo(0,0);
                    }
                }
            });
        } else {
            final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    if(showTextView.getScrollY() != 0){
                        showTextView.scrollTo(0,0);
                    }
                }
            };
            showTextView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    showTextView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    showTextView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);

                }
            });
        }
        addView(showTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置普通文本
     * @param text
     */
    public void setText(CharSequence text) {
        setTextWithState(text, expanded);
    }

    /**
     * Divides by the screen density and rounds half up: 27 px at density 2 gives 13.5 + 0.5, which
     * truncates to 14.
     */
    public int pxToDp(int px){
        return (int) ((px / AppUtil.getAppContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * 设置普通文本，自定义折叠状态
     * @param text 内容
     * @param expand 是否折叠状态
     */
    public void setTextWithState(CharSequence text, boolean expand) {
        // The pre-draw check is registered before the text is set but runs at the next draw, so it
        // sees the new text's line count.
        expanded = expand;
        updateExpandButton();
        showTextView.setUrlText(text);
    }

    /**
     * 增加链接文本
     * @param linkText 链接集合字符串
     */
    public boolean applyLinkText(String linkText){
        showTextView.setLinkUrlText(linkText);
        return !TextUtils.isEmpty(linkText);
    }

    /**
     * Does nothing, not even store the state, until updateExpandButton has created the button, so
     * a call before the first overflowing layout has no effect.
     */
    public void setExpanded(boolean expanded) {
        if (expandButton != null) {
            this.expanded = expanded;
            if (this.expanded) {
                showTextView.setMaxLines(maxLines);
            } else {
                showTextView.setMaxLines(Integer.MAX_VALUE);
            }
            showTextView.setGravity(Gravity.LEFT | Gravity.TOP);
            expandButton.setPadding(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 10f), 0);
            expandButton.setText(this.expanded ? expandText : collapseText);
        }
    }

    /**
     * Reached only from a click on the button, so expandButton is set. The button loses its
     * listener and is hidden, so the full text stays.
     */
    private void showAllText() {
        showTextView.setMaxLines(Integer.MAX_VALUE);
        expandButton.setOnClickListener(null);
        expandButton.setVisibility(GONE);
    }

    public HttpTextView getShowTextView() {
        return showTextView;
    }

    private void updateExpandButton() {
        final ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // The listener removes itself, so the check runs once for each setText call.
                showTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = showTextView.getLineCount();
                // A button is needed only when the text has more lines than maxLines, e.g. 6 lines
                // with maxLines 4; with 4 or fewer lines, an existing button is hidden.
                if (maxLines > 0 && maxLines < lineCount) {
                    // Created once and then reused; it is added after the text view, so it sits
                    // below it on the right.
                    if (expandButton == null) {
                        expandButton = new TextView(getContext());
                        expandButton.setTextSize(pxToDp(expandTextSize));
                        expandButton.setTextColor(expandTextColor);
                        expandButton.setText(expandText);
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        expandButton.setLayoutParams(params);
                        MoreTextView.this.addView(expandButton);
                    }
                    expandButton.setText(expandText);
                    expandButton.setVisibility(View.VISIBLE);
                    expandButton.setOnClickListener(toggleClickListener);
                    // setExpanded then applies the line limit and the label for the current state,
                    // because the button now exists.
                    setExpanded(expanded);
                } else if (expandButton != null) {
                    expandButton.setVisibility(View.GONE);
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    public OnExpandStateChangeListener getOnExpandStateChangeListener() {
        return expandStateListener;
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener expandStateListener) {
        this.expandStateListener = expandStateListener;
    }

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(boolean isExpanded);
    }
}
