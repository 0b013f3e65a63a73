/*
 * Shows a block of text in an HttpTextView that is trimmed to trimLines lines and, when the text
 * runs longer, adds a right-aligned toggle TextView below it to expand the text or trim it again.
 * initView builds the text view from the styled attributes. Each setText registers a pre-draw
 * callback through globalLayout before handing over the text, so the line count is read only after
 * the new text has been laid out. That callback creates the toggle the first time it is needed,
 * shows or hides it, and applies the collapsed flag through changeCollapsed. Clicks go through
 * collapseListener, which either toggles the state or, when canCollapse is false, expands the text
 * once and hides the toggle.
 */
package com.jalnelix.android.wdb.business.ui.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 竖直方向LinearLayout
 */
public class MoreTextView extends LinearLayout {
    //收起(Collapsed),展开(Expanded)
    private boolean         collapsed     = true;
    /**
     * Number of lines shown while collapsed; a value of 0 or less turns off both trimming and the
     * toggle.
     */
    private int             trimLines;
    private HttpTextView    showTextView;
    /**
     * Toggle button, null until the first pre-draw that finds more lines than trimLines;
     * changeCollapsed does nothing while it is null.
     */
    private TextView        collapseTextView;
    /**
     * Label shown on the toggle while the text is trimmed, since clicking it then expands the
     * text; collapsedText is shown while the text is expanded.
     */
    private String          expandedText;
    private String          collapsedText;
    private Typeface        moreTextStyle;
    /**
     * Sizes are stored in pixels and converted with px2dip before they are passed to setTextSize.
     */
    private int             textSize;
    private int             textColor;
    private int             moreTextSize;
    private int             moreTextColor;
    private float           lineSpace;
    /**
     * Resource ids for the toggle's right-hand drawable, or -1 when the attribute is absent;
     * expandedDrawable belongs to the trimmed state, like expandedText.
     */
    private int             expandedDrawable;
    private int             collapsedDrawable;
    private static final String EXPANDEDTEXT  = "展开全文";
    private static final String COLLAPSEDTEXT = "收起";
    private static final int    DEFAULT_LINES = 4;

    //能否收起，默认为true，true时可以多次点击“展开全文”/“收起”，false时只能点击一次“展开全文”
    private boolean canCollapse;
    /**
     * Called after every toggle click with the resulting collapsed state.
     */
    private OnExpandStateChangeListener onExpandStateChangeListener;

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(boolean isCollapsed);
    }


    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoreTextView(
            Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context, attrs);
    }


    private OnClickListener collapseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle is disabled while the state changes and enabled again afterwards, even in
            // the expandOnce path where it has just been hidden.
            v.setEnabled(false);
            if (canCollapse) {
                changeCollapsed(!collapsed);
            } else {
                expandOnce();
            }
            v.setEnabled(true);
            // expandOnce does not update collapsed, so in that path the listener is told directly
            // that the text is now expanded.
            if (onExpandStateChangeListener != null) {
                onExpandStateChangeListener.onExpandStateChanged(canCollapse && collapsed);
            }
        }
    };

    private void initView(Context context, AttributeSet attrs) {
        showTextView = new HttpTextView(context);
        setOrientation(VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wdb_ui_moreTextView);
        textColor = typedArray.getColor(R.styleable.wdb_ui_moreTextView_wdb_ui_showTextColor, Color.GRAY);
        // The default is 14dp in pixels; px2dip below turns it back into the number passed to
        // setTextSize, which treats it as sp.
        textSize = typedArray.getDimensionPixelSize(R.styleable.wdb_ui_moreTextView_wdb_ui_showTextSize, AppUtil.DensityUtil.dip2px(context, 14f));
        moreTextColor = typedArray.getColor(R.styleable.wdb_ui_moreTextView_wdb_ui_moreTextColor, Color.BLUE);
        moreTextSize = typedArray.getDimensionPixelSize(R.styleable.wdb_ui_moreTextView_wdb_ui_moreTextSize, AppUtil.DensityUtil.dip2px(context, 14f));
        moreTextStyle = Typeface.defaultFromStyle(Typeface.NORMAL);
        lineSpace = typedArray.getFloat(R.styleable.wdb_ui_moreTextView_wdb_ui_lineSpaceMuti, 1.0f);
        expandedText = typedArray.getString(R.styleable.wdb_ui_moreTextView_wdb_ui_expandedText);
        canCollapse = typedArray.getBoolean(R.styleable.wdb_ui_moreTextView_wdb_ui_canCollapse, true);
        if (TextUtils.isEmpty(expandedText)) {
            expandedText = EXPANDEDTEXT;
        }
        collapsedText = typedArray.getString(R.styleable.wdb_ui_moreTextView_wdb_ui_collapsedText);
        if (TextUtils.isEmpty(collapsedText)) {
            collapsedText = COLLAPSEDTEXT;
        }
        // -1 is the no-drawable marker that changeCollapsed and globalLayout check for.
        expandedDrawable = typedArray.getResourceId(R.styleable.wdb_ui_moreTextView_wdb_ui_expandedDrawable, -1);
        collapsedDrawable = typedArray.getResourceId(R.styleable.wdb_ui_moreTextView_wdb_ui_collapsedDrawable, -1);
        trimLines = typedArray.getInt(R.styleable.wdb_ui_moreTextView_wdb_ui_trimLines, DEFAULT_LINES);
        String linkUrlText = typedArray.getString(R.styleable.wdb_ui_moreTextView_wdb_ui_linkUrlText);
        showTextView.setLinkUrlText(linkUrlText);
        typedArray.recycle();
        showTextView.setTextSize(px2dip(textSize));
        showTextView.setTextColor(textColor);
        // Text always starts trimmed to trimLines (unlimited when trimLines is 0 or less); the real
        // state is applied on the first pre-draw after setText.
        showTextView.setMaxLines(trimLines > 0 ? trimLines : Integer.MAX_VALUE);
        showTextView.setLineSpacing(0, lineSpace);
        showTextView.setGravity(Gravity.TOP | Gravity.LEFT);
        //忽略showTextView内部的滑动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showTextView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onScrollChange(
                        View v, int scrollX, int scrollY, int oldScrollX,
                        int oldScrollY) {
                    // Any vertical scroll inside the text view is reset, so the text stays pinned
                    // at its first line.
                    if (scrollY > 0) { // 只在垂直方向滑动时复位
                        showTextView.scrollTo(0, 0);
                    }
                }
            });
        } else {
            // Before API 23 the window-wide scroll callback is used instead; it fires for any
            // scroll in the window, so it checks showTextView's own offset first.
            ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (showTextView.getScrollY() != 0) {
                        showTextView.scrollTo(0, 0);
                    }
                }
            };
            // The callback is added on attach and removed on detach, so it is registered only
            // while the view belongs to a window's tree observer.
            showTextView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    showTextView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    showTextView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                }
            });
        }
        addView(showTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence charSequence) {
        // Keeps the current collapsed flag, so new text opens trimmed or expanded, whichever state
        // the toggle last left.
        setText(charSequence, collapsed);
    }

    public int px2dip(int pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest integer; for example, at density 3 a 42px size gives (int)(14 +
        // 0.5) = 14.
        return (int) (pxValue / scale + 0.5f);
    }


    public void setText(CharSequence charSequence, boolean collapsed) {
        // The callback is registered before the text is set; it runs at the next pre-draw, after
        // layout, when getLineCount reflects the new text.
        this.collapsed = collapsed;
        globalLayout();
        showTextView.setUrlText(charSequence);
    }

    /**
     * 判断文本中是否包含可匹配的链接
     */
    public boolean hasWebUrl(String data) {
        return showTextView.hasMatchUrl(data);
    }

    /**
     * Sets maxLines and the toggle's label and drawable for the given state. Before the toggle
     * exists, the call changes nothing, not even the collapsed flag, so early state has to be
     * passed through setText instead.
     */
    public void changeCollapsed(boolean collapsed) {
        if (collapseTextView != null) {
            this.collapsed = collapsed;
            if (collapsed) {
                showTextView.setMaxLines(trimLines);
            } else {
                showTextView.setMaxLines(Integer.MAX_VALUE);
            }
            showTextView.setGravity(Gravity.LEFT | Gravity.TOP);
            collapseTextView.setText(this.collapsed ? expandedText : collapsedText);
            // A drawable is shown only when both ids are set; if either is missing, this branch
            // clears the drawable, including the one globalLayout set when it created the toggle.
            if (collapsedDrawable != -1 && expandedDrawable != -1) {
                int resId = this.collapsed ? expandedDrawable : collapsedDrawable;
                collapseTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, getContext().getResources().getDrawable(resId), null);
            } else {
                collapseTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
            }
        }
    }

    /**
     * Shows the full text, then detaches and hides the toggle. Because collapsed stays unchanged,
     * a later setText(CharSequence) trims long text again and brings the toggle back with its
     * click listener.
     */
    private void expandOnce() {
        showTextView.setMaxLines(Integer.MAX_VALUE);
        collapseTextView.setOnClickListener(null);
        collapseTextView.setVisibility(View.GONE);
    }

    public HttpTextView getShowTextView() {
        return showTextView;
    }

    private void globalLayout() {
        // 绘制前根据行数决定是否显示“展开全文”/“收起”按钮
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                showTextView.getViewTreeObserver().removeOnPreDrawListener(this);


                int lineCount = showTextView.getLineCount();
                // For example, trimLines 4 with 6 laid-out lines shows the toggle, while 4 lines
                // or fewer hide it; with trimLines 0 the toggle is never shown.
                if (trimLines > 0 && trimLines < lineCount) {
                    if (collapseTextView == null) {
                        // The toggle is built once and reused for later texts. Its size, colour
                        // and typeface are read only here, so setMoreTextStyle affects it only if
                        // called before the first long text is laid out.
                        collapseTextView = new TextView(getContext());
                        collapseTextView.setTextSize(px2dip(moreTextSize));
                        collapseTextView.setTextColor(moreTextColor);
                        collapseTextView.setText(expandedText);
                        collapseTextView.setTypeface(moreTextStyle);
                        if (expandedDrawable != -1) {
                            collapseTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    getContext().getResources().getDrawable(expandedDrawable), null);
                        } else {
                            collapseTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                        LayoutParams moreTextParams = new LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        moreTextParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        collapseTextView.setLayoutParams(moreTextParams);
                        addView(collapseTextView);
                    }
                    // This label is overwritten by changeCollapsed, which picks it from the
                    // collapsed flag; for example, setText(text, false) on long text leaves the
                    // full text with the collapsedText label. Setting the listener again undoes
                    // what expandOnce removed.
                    collapseTextView.setText(expandedText);
                    collapseTextView.setVisibility(View.VISIBLE);
                    collapseTextView.setOnClickListener(collapseListener);
                    changeCollapsed(collapsed);
                } else if (collapseTextView != null) {
                    collapseTextView.setVisibility(View.GONE);
                }
                // Returning true lets the current frame go on drawing.
                return true;
            }
        });
    }

    public void setMoreTextStyle(Typeface typeface) {
        this.moreTextStyle = typeface;
    }

    public OnExpandStateChangeListener getOnExpandStateChangeListener() {
        return onExpandStateChangeListener;
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener onExpandStateChangeListener) {
        this.onExpandStateChangeListener = onExpandStateChangeListener;
    }
}
