/*
 * Footer view that reflects a PageLoader's state. The loader's calls to the show methods toggle a
 * progress view and a message view, both inflated from a configurable layout. The end message
 * comes from a styled attribute or from setEndText. When keepHeight is off, the footer measures to
 * zero height while both views are hidden.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.loader.page.PageLoadStateView;
import com.fenvolin.lib.design.utils.loader.page.PageLoader;

public class PageLoadFooterView extends RelativeLayout implements PageLoadStateView {

    private boolean keepHeight = true;

    /** 页面加载器 */
    private PageLoader pageLoader;

    /** 进度条 */
    protected final View progressView;
    /** 下提示文字 */
    protected final TextView messageView;

    private CharSequence endText;

    public PageLoadFooterView(Context context) {
        this(context, null);
    }

    public PageLoadFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.pageLoadFooterView);
    }

    /**
     * The inflated layout must contain views with the ids android.R.id.progress and
     * android.R.id.message. Both start hidden through showDefault.
     */
    public PageLoadFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageLoadFooterView, defStyle, 0);
        endText = a.getString(R.styleable.PageLoadFooterView_ld_pageLoadEndText);

        int footerViewLayout = a.getResourceId(R.styleable.PageLoadFooterView_ld_pageLoadFooterLayout, R.layout.design_footer_view_default);
        a.recycle();
        inflate(context, footerViewLayout, this);

        progressView = findViewById(android.R.id.progress);
        messageView = findViewById(android.R.id.message);

        showDefault();
    }

    /**
     * The message updates at once only when a loader is attached and in state 0. An empty text
     * leaves the message's visibility as it was.
     */
    public void setEndText(CharSequence text) {
        this.endText = text;
        if(pageLoader != null && pageLoader.isState(0)){
            messageView.setText(endText);
            if(!TextUtils.isEmpty(endText)) {
                messageView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setPageLoader(PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void showDefault() {
        // INVISIBLE rather than GONE keeps the space the views take, so with keepHeight on the
        // footer height stays the same across states.
        progressView.setVisibility(INVISIBLE);
        messageView.setVisibility(INVISIBLE);
    }

    @Override
    public void showIdle() {
        progressView.setVisibility(INVISIBLE);
        messageView.setVisibility(INVISIBLE);
    }

    @Override
    public void showLoading() {
        messageView.setVisibility(INVISIBLE);
        progressView.setVisibility(VISIBLE);
    }

    @Override
    public void showEnd() {
        progressView.setVisibility(INVISIBLE);
        messageView.setText(endText);
        // An empty end text hides the message rather than showing a blank line.
        if(!TextUtils.isEmpty(endText)) {
            messageView.setVisibility(VISIBLE);
        }else{
            messageView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showLoadMore() {
        progressView.setVisibility(INVISIBLE);
        messageView.setVisibility(VISIBLE);
        messageView.setText("点击查看更多");
    }

    public void setKeepHeight(boolean keepHeight){
        // Layout is requested only when the flag actually changes, because onMeasure reads it.
        if(this.keepHeight != keepHeight){
            requestLayout();
        }
        this.keepHeight = keepHeight;
    }

    public boolean isKeepHeight(){
        return this.keepHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 0 when the footer is GONE, or when keepHeight is false
        // and neither child is VISIBLE. The && terms bind tighter than ||, so GONE collapses the
        // footer whatever keepHeight is.
        super.onMeasure(widthMeasureSpec, (getVisibility() == GONE
                || !keepHeight
                && progressView.getVisibility() != VISIBLE
                && messageView.getVisibility() != VISIBLE)
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY): heightMeasureSpec);
    }

}
