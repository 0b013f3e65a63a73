package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.expcommunity.R;

/**
 * Loading状态栏
 */

public class LoadingInfoView extends LinearLayout implements View.OnClickListener {


    private RefreshListener refreshListener;
    private boolean supportRefresh = true;
    private LayoutInflater inflater;
    private ViewGroup loadingParent;

    public LoadingInfoView(Context context) {
        this(context, null);
    }

    public LoadingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(getContext());
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.wd_lib_exp_lce_widget, this);
        loadingParent = findViewById(R.id.loadingparent);
    }

    public void showLoading() {
        showLoadingMessage("");
        loadingParent.setVisibility(View.VISIBLE);
    }


    public void showLoadingMessage(String message) {
    }


    public void hideLoading() {
    }

    public void setTipImage(int resid) {
    }

    public void setMessage(String msg) {
    }

    @Override
    public void onClick(View v) {
        triggerRefresh();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setSupportRefresh(boolean support) {
        supportRefresh = support;
    }

    public void triggerRefresh() {
        if (refreshListener != null && supportRefresh) {
            refreshListener.onRefresh();
        }
    }

    public interface RefreshListener {
        public void onRefresh();
    }
}
