/*
 * Shows a paged forecast list with pull-to-refresh, a tinted back button and a loading overlay.
 * onCreate wires the toolbar, finds the views, then builds the list, which also shows the overlay.
 * Requests go through LiveApi twenty items at a time. pageNum and isLoadingMore are
 * package-private, so same-package callbacks given this activity can reach them.
 */
package com.jalnelix.live.pull.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import com.jalnelix.live.base.tools.DrawableTinter;
import com.jalnelix.live.base.tools.LiveLoadingLayout;
import com.jalnelix.live.pull.LiveConfig;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.adapter.ForecastAdapter;
import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.bean.req.ReqLiveForecastBean;
import com.jalnelix.live.pull.func.ptr.PtrHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class LiveForecastActivity extends LiveBaseActivity {

    private Toolbar toolbar;

    LiveLoadingLayout loadingLayout;
    PtrFrameLayout ptrLayout;
    private RecyclerView recyclerView;

    ForecastAdapter adapter;

    LinearLayoutManager layoutManager;

    /**
     * Set true by loadNextPage just before its request goes out.
     */
    boolean isLoadingMore = false;

    /**
     * One-based page index; loadFirstPage resets it to 1.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_pull_activity_live_forecast);
        initToolbar();
        initLoadingViews();
        // Views are found in initLoadingViews first, because initList uses recyclerView, ptrLayout
        // and loadingLayout.
        initList();
    }

    private void initToolbar() {
        toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setTextColor(LiveConfig.getInstance().getThemeColor());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The back icon is tinted with the configured theme color, matching the title text.
            Drawable navDrawable = DrawableTinter.tint(
                    getResources().getDrawable(R.drawable.live_pull_icon_back),
                    LiveConfig.getInstance().getThemeColor());
            toolbar.setNavigationIcon(navDrawable);
            toolbar.setNavigationOnClickListener(new ForecastNavClickListener(this));
        }
    }

    private void initLoadingViews() {
        loadingLayout = findView(R.id.loading_layout);
        ptrLayout = findView(R.id.ptr_layout);
        recyclerView = findView(R.id.recycler_view);
    }

    private void initList() {
        adapter = new ForecastAdapter();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh gestures on ptrLayout go to a PtrRefreshListener holding this activity.
        PtrHelper.init(ptrLayout, new PtrRefreshListener(this));

        // showLoading calls the retry listener synchronously, so ForecastRetryListener runs here
        // during onCreate, after the adapter and refresh handling are in place.
        loadingLayout.showLoading(new ForecastRetryListener(this));

        recyclerView.addOnScrollListener(new ForecastScrollListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the visible rows each time the activity comes to the foreground, using whatever
        // data the adapter already holds.
        refreshAdapter();
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    final void loadFirstPage() {
        // A first-page load always restarts at page 1 with a page size of 20.
        pageNum = 1;
        ReqLiveForecastBean reqBean = new ReqLiveForecastBean();
        reqBean.setPageNum(pageNum);
        reqBean.setPageSize(20);
        LiveApi.getInstance().getLiveForecast(reqBean, new ForecastFirstPageCallback(this, this));
    }

    final void loadNextPage() {
        // Requests the page pageNum currently holds, without changing it; the flag is raised
        // before the request is sent.
        isLoadingMore = true;
        ReqLiveForecastBean reqBean = new ReqLiveForecastBean();
        reqBean.setPageNum(pageNum);
        reqBean.setPageSize(20);
        LiveApi.getInstance().getLiveForecast(reqBean, new ForecastNextPageCallback(this, this));
    }
}
