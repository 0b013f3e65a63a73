/*
 * Shows an evaluation ranking list for a product, loaded by EvaluationDetailPresenter with the
 * inherited mParams. The presenter reports back through showLoading, showDetail or onLoadFailed.
 * showDetail builds a new adapter with a header from the presenter and a report footer. Tapping a
 * ranked item logs a click event and opens the goods page when the item has an id. Tapping the
 * footer opens the report URL stored in the footer's tag and logs the category type that
 * createFooterView saved.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.EvaluationRankAdapter;
import com.fenvolin.qualator.buyer.model.EvaluationResponse;
import com.fenvolin.qualator.buyer.mvp.presenter.EvaluationDetailPresenter;
import com.fenvolin.qualator.buyer.mvp.view.EvaluationDetailView;
import com.fenvolin.qualator.buyer.view.EvaluationItemDecoration;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import java.util.HashMap;
import java.util.Map;

public class EvaluationDetailActivity extends BaseMVPActivity implements View.OnClickListener, EvaluationDetailView,
        LoadingInfoView.RefreshListener, BaseQuickAdapter.OnRecyclerViewItemClickListener {

    protected WdRecyclerView recyclerView;
    protected LoadingInfoView loadingInfoView;
    /**
     * Set only when a report footer is built, and read when that footer is clicked; it stays null
     * if the response has no report.
     */
    private String categoryType;


    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        return createDetailPresenter();
    }

    @NonNull
    public EvaluationDetailPresenter createDetailPresenter() {
        return new EvaluationDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_evaluation_detail);
        recyclerView = findViewById(R.id.recyclerview);
        // Pull-to-refresh is turned off, so the only reload path is the LoadingInfoView retry,
        // which calls onRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        loadingInfoView = findViewById(R.id.loading);
        loadingInfoView.setRefreshListener(this);
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void loadData() {
        ((EvaluationDetailPresenter) getPresenter()).loadEvaluation(mParams);
    }

    @Override
    public void onItemClick(View view, int position) {
        EvaluationRankAdapter adapter = (EvaluationRankAdapter) recyclerView.getAdapter();
        // The position indexes the adapter's data list, whose entries are EvaluationRankInfo
        // objects set by showDetail.
        EvaluationResponse.EvaluationRankInfo rankInfo = (EvaluationResponse.EvaluationRankInfo) adapter.getData().get(position);
        //本次宝贝不跳转
        if (rankInfo.currentSpu) return;

        // itemId is logged only when it is non-empty; supId and rank are always put in, even when
        // null.
        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(rankInfo.itemId)) {
            data.put("itemId", rankInfo.itemId);
        }
        data.put("supId", rankInfo.spuId);
        data.put("rank", rankInfo.evaluationRank);
        WDUT.commitClickEvent("item_evaluation_item", data);

        // Rows without an itemId are logged but open nothing.
        if (!TextUtils.isEmpty(rankInfo.itemId)) {
            HashMap<String,String> params = new HashMap<>(1);
            params.put("itemId", rankInfo.itemId);
            WDBRoute.goodsDetail(this,params);
        }
    }

    @Override
    public void showLoading() {
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    @Override
    public void showDetail(EvaluationResponse result) {
        // A null response closes the screen instead of showing an empty list.
        if (null == result) {
            finish();
            return;
        }

        loadingInfoView.setVisibility(View.GONE);
        // Each call builds a fresh adapter, so a reload replaces the list, header and footer
        // instead of appending to them.
        EvaluationRankAdapter adapter = new EvaluationRankAdapter(result);
        adapter.setOnRecyclerViewItemClickListener(this);
        recyclerView.setAdapter(adapter);

        initItemDecoration();

        adapter.setNewData(result.evaluationRankInfo);

        // The footer is added before the header; each one is added only when its builder returns a
        // view.
        View footerView = createFooterView(result);
        if (footerView != null) {
            adapter.addFooterView(footerView);
        }
        View headerView = createHeaderView(result);
        if (headerView != null) {
            adapter.addHeaderView(headerView);
        }
    }

    private void initItemDecoration() {
        EvaluationItemDecoration itemDecoration = new EvaluationItemDecoration(this);
        itemDecoration.setColors(getResources().getColor(R.color.wdb_white),getResources().getColor(R.color.wdb_line01));
        itemDecoration.setLineSize(getResources().getDimensionPixelSize(R.dimen.wdb_split_line_size));
        itemDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.wdb_dp08));
        recyclerView.setItemDecoration(itemDecoration);
    }

    private View createFooterView(EvaluationResponse result) {

        // Without a report there is no footer, and categoryType keeps its previous value.
        if (null == result.evaluationReport) {
            return null;
        }
        EvaluationResponse.EvaluationReport report = result.evaluationReport;

        ViewGroup inflate = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.wdb_view_evaluation_footerview, recyclerView.getContentView(), false);
        TextView txtEvl = inflate.findViewById(R.id.txt_evl);
        txtEvl.setText(report.reportTitle);
        inflate.setOnClickListener(this);
        // The tag carries the report detail URL that onClick reads back and passes to
        // HybridClient.
        inflate.setTag(report.reportDetail);

        categoryType = result.safeEvaluation.refCategoryType;

        return inflate;
    }

    private View createHeaderView(EvaluationResponse result) {
        return null == result ? null
                : ((EvaluationDetailPresenter) getPresenter()).createHeaderView(this, result, recyclerView);
    }

    @Override
    public void onLoadFailed(ThorException exception) {
        showError(exception);
    }

    private void showError(ThorException exception) {
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, exception);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the footer id are handled; the footer root registered in createFooterView
        // must carry ll_footerview for its tap to open the report.
        if (v.getId() == R.id.ll_footerview) {
            String url = (String) v.getTag();
            HybridClient.request(getApplicationContext(), url);

            Map<String, String> data = new HashMap<String, String>();
            data.put("spu", categoryType);
            WDUT.commitClickEvent("item_evaluation_report", data);
        }
    }
}
