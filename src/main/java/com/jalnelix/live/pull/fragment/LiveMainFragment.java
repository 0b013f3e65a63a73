/*
 * Fragment for the live main page: it inflates its layout, looks up the loading layout,
 * pull-to-refresh frame, list and end-of-list text, then wires them together. setupList gives the
 * list a vertical LinearLayoutManager and a LiveMainAdapter, registers pull-refresh, reload and
 * scroll helpers that each receive this fragment, and starts the loading display. loadData sends
 * an EmptyRequest through the LiveApi singleton and passes results to a MainDataCallback. The
 * views must be bound before setupList runs, because setupList uses them directly.
 */
package com.jalnelix.live.pull.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.live.base.tools.LiveLoadingLayout;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.adapter.LiveMainAdapter;
import com.jalnelix.live.pull.bean.req.EmptyRequest;
import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.func.ptr.PtrHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * <pre>
 * @desc : 直播首页
 * </pre>
 */

public class LiveMainFragment extends LiveBaseFragment {

    // view

    LiveLoadingLayout loadingLayout;
    /**
     * Filled by bindViews; null until onViewCreated has run.
     */
    PtrFrameLayout ptrLayout;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TextView endText; // 到底了提示
    LiveMainAdapter adapter;

    /**
     * Starts false; no shown code changes it.
     */
    boolean isLoaded = false;

    /**
     * Takes no arguments, so there is no Bundle to restore.
     */
    public static LiveMainFragment newInstance() {
        return new LiveMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.live_pull_fragment_live_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before setupList, which would otherwise hit null view fields.
        bindViews(view);
        setupList();
    }

    private void bindViews(View rootView) {
        // findView returns null for an ID missing from this layout, which would surface later as a
        // NullPointerException in setupList.
        loadingLayout = findView(rootView, R.id.loading_layout);

        ptrLayout = findView(rootView, R.id.ptr_layout);
        recyclerView = findView(rootView, R.id.recycler_view);
        endText = findView(rootView, R.id.tv_end);
    }

    private void setupList() {
        adapter = new LiveMainAdapter();
        // Vertical and not reversed, so items run from the top down.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The layout manager is set before the adapter, so the list is never bound to an adapter
        // without one.
        recyclerView.setAdapter(adapter);

        // Pull
        PtrHelper.init(ptrLayout, new MainRefreshHandler(this));
        // error loading
        loadingLayout.showLoading(new MainReloadListener(this));
        // scroll
        recyclerView.addOnScrollListener(new MainScrollListener(this));
    }

    /**
     * Package-private and final; it passes this fragment as both MainDataCallback arguments, and
     * results arrive through that callback, not as a return value.
     */
    final void loadData() {
        LiveApi.getInstance().getLiveMainData(new EmptyRequest(), new MainDataCallback(this, this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
