package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content of a GuideView: it inflates its own views, and names the view a tap on which
 * passes the guide on and the view that closes it. By default the whole content takes the tap and
 * nothing else closes it.
 */
public abstract class GuideViewContent extends FrameLayout {

    public GuideViewContent(Context context) {
        super(context);
        inflateViews();
    }

    public GuideViewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public GuideViewContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    /**
     * Builds the content's views; by default through initViews.
     */
    public void inflateViews() {
        initViews();
    }

    /**
     * Builds the content's views, for contents that do not replace inflateViews.
     */
    public void initViews() {
    }

    public View getTouchEventView() {
        return this;
    }

    public View getCloseView() {
        return null;
    }
}
