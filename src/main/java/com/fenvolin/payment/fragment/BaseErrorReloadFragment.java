/*
 * Base for fragments that switch between their own content and a shared error view. onCreateView
 * inflates a wrapper layout, adds the subclass view from onCreateContentView to its content
 * container and starts with the content visible. Subclasses call showErrorView when loading fails.
 * A tap on the error view switches back to the content and calls onReload so the subclass can load
 * again.
 */
package com.fenvolin.payment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.fenvolin.payment.R;

/**
 * 加载错误，展示视图（需重写onReload，重新触发加载请求）
 *
 */
public abstract class BaseErrorReloadFragment extends BaseFragment {

    protected View errorView;
    protected ViewGroup contentViewContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_fragment_error_reload, container, false);
        contentViewContainer = view.findViewById(R.id.container_fragment_content);
        errorView = view.findViewById(R.id.container_fragment_error);
        View contentView = onCreateContentView(inflater, contentViewContainer, savedInstanceState);
        // -1 for both sizes is MATCH_PARENT, so the subclass view fills the container.
        contentViewContainer.addView(contentView, new RelativeLayout.LayoutParams(-1, -1));
        showContentView();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is shown before onReload runs, so a reload that fails again must call
                // showErrorView itself.
                showContentView();
                onReload();
            }
        });
    }

    protected void showErrorView() {
        // INVISIBLE rather than GONE hides a view but keeps its layout space.
        errorView.setVisibility(View.VISIBLE);
        contentViewContainer.setVisibility(View.INVISIBLE);
    }

    protected void showContentView() {
        errorView.setVisibility(View.INVISIBLE);
        contentViewContainer.setVisibility(View.VISIBLE);
    }

    protected abstract void onReload();

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
