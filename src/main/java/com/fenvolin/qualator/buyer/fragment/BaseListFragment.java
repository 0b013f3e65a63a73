/*
 * Base fragment for screens that show one list with a loading or error view over it; subclasses
 * supply the adapter, and the show methods switch which of the two views is visible.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;

public abstract class BaseListFragment extends BaseFragment {

    @InjectView(R.id.listView)
    ListView listView;

    @InjectView(R.id.loadingInfoView)
    LoadingInfoView loadingInfoView;

    /**
     * Starts true and is cleared only by showContent, so subclasses can tell whether content has
     * been shown yet.
     */
    protected boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2130903070, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views were injected in onCreateView, so the list exists here; a new adapter is
        // requested from the subclass each time the view is created.
        listView.setAdapter(createAdapter());
    }

    protected abstract BaseAdapter createAdapter();

    protected void showErrorInfo(boolean showButton, String errMsg) {
        listView.setVisibility(View.INVISIBLE);
        loadingInfoView.showError(showButton, new String[]{errMsg});
        loadingInfoView.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        loading = false;
        listView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the list's visibility unchanged, so the loading view appears over whatever the list
     * currently shows.
     */
    protected void showLoading() {
        loadingInfoView.showLoading();
        loadingInfoView.setVisibility(View.VISIBLE);
    }


}
