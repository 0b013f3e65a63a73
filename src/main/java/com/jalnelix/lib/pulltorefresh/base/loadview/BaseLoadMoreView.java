/*
 * Base for load-more footer views: every constructor builds the content view through the
 * subclass's initView and then passes it to the handChangeUi hook, which does nothing by default.
 * Because initView runs inside the superclass constructor, subclass field initializers have not
 * run yet when it is called.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.lib.pulltorefresh.base.loadmore.LoadMoreUIHandler;

public abstract class BaseLoadMoreView extends RelativeLayout implements LoadMoreUIHandler {
    protected View contentView;
    /**
     * Null until set and again after clearLoadMoreText(); how a null text is shown is up to
     * subclasses.
     */
    protected String loadMoreText;

    public abstract View initView(Context context);

    public BaseLoadMoreView(Context context) {
        super(context);
        doInit(context, null);
    }

    public BaseLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context, attrs);
    }

    public BaseLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInit(context, attrs);
    }

    private void doInit(Context context, AttributeSet attrs) {
        contentView = initView(context);
        handChangeUi(contentView);
    }

    protected void handChangeUi(View conterntView) {

    }

    public void clearLoadMoreText(){
        loadMoreText = null;
    }
    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }
}
