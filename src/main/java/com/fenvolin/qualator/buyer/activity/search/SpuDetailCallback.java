package com.fenvolin.qualator.buyer.activity.search;

import android.view.View;

import com.fenvolin.qualator.buyer.model.SpuEvaluationResponse;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.vap.android.Status;

/**
 * The SPU evaluation's answer for its page: the summary, the evaluated types and their details;
 * a failure or an answer without an evaluation shows the page's error.
 */
final class SpuDetailCallback extends ActivityVapCallback<SpuEvaluationResponse> {
    private final SpuEvaluateDetailActivity activity;

    SpuDetailCallback(SpuEvaluateDetailActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onActivityResponse(SpuEvaluationResponse response) {
        if (response == null || response.safeEvaluation == null || response.safeEvaluation.evaTypes == null) {
            activity.loadingView.showNoData();
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        activity.showSummary(response);
        activity.showEvaluateTypes(response);
        activity.showEvaluateInfo(response);
    }

    @Override
    protected void onActivityError(Status status) {
        activity.loadingView.showStatus(status);
    }
}
