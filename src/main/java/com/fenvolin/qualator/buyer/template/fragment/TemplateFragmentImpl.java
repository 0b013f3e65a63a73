/*
 * Supplies the views for TemplateFragment: inflates wdb_template_fragment, finds the content
 * container and the loading view, and registers this fragment as the loading view's retry
 * listener, so subclasses must implement that retry callback.
 */
package com.fenvolin.qualator.buyer.template.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.template.TemplateItem;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;

public abstract class TemplateFragmentImpl<T extends TemplateItem, S> extends TemplateFragment<T, S> implements LoadingInfoView.RetryListener {

    private LoadingInfoView loadingView;
    private ViewGroup contentLayout;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's XML layout params are not applied against the container.
        return inflater.inflate(R.layout.wdb_template_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = view.findViewById(R.id.layout_content);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setRetryListener(this);
    }

    @Override
    public void onDestroyView() {
        // super runs first, so TemplateFragment saves the position and detaches the adapter before
        // the child views of contentLayout are removed.
        super.onDestroyView();
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
    }
}
