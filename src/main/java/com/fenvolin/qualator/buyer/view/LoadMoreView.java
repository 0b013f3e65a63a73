/*
 * A footer view that inflates load_more_layout, binds its three state views through ButterKnife
 * and starts hidden. A click on the error view asks the listener to retry. resetState clears the
 * state object and hides the inflated content.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class LoadMoreView extends RelativeLayout {

    @InjectView(R.id.load_more)
    View viewLoadMore;
    @InjectView(R.id.load_finished)
    View viewLoadFinished;
    @InjectView(R.id.load_error)
    View viewLoadError;

    private View rootView;
    private LoadMoreState state = new LoadMoreState();

    private LoadMoreListener listener;


    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_layout, null);
        // Injection uses rootView as its source, so the ids are found there before it is attached
        // to this view.
        ButterKnife.inject(this, rootView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(rootView, params);
        // Every new instance starts with a reset state and hidden content.
        resetState();
    }

    public void resetState() {
        state.reset();
        this.hide();
    }

    public void hide() {
        // Only the inflated content is hidden; this view itself keeps its visibility and takes up
        // no visible content.
        this.rootView.setVisibility(GONE);
    }

    @OnClick(R.id.load_error)
    void onClickLoadError() {
        // Without a listener, a tap on the error view does nothing.
        if(listener != null) {
            listener.onRetry();
        }
    }

}
