package com.fenvolin.qualator.buyer.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.EvaluationResponse;
import com.fenvolin.qualator.buyer.mvp.view.EvaluationDetailView;
import com.fenvolin.qualator.buyer.request.GetSpuDetailRequest;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.Map;

/**
 * Loads a goods' evaluation (ares item.getSpuDetail, by the page's spuId and sellerId) and makes
 * the page's header: the evaluation's name, average score and rank.
 */
public class EvaluationDetailPresenter extends MvpBasePresenter<EvaluationDetailView> {

    public void loadEvaluation(Map<String, String> params) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        GetSpuDetailRequest request = new GetSpuDetailRequest();
        if (params != null) {
            request.spuId = params.get("spuId");
            request.sellerId = params.get("sellerId");
        }
        ThorManager.getInstance().getService(AresService.class).getGoodsEvaluateDetail(request, new ThorCallback<EvaluationResponse>() {
            @Override
            public void onSuccess(ThorStatus status, EvaluationResponse result) {
                if (isViewAttached()) {
                    getView().showDetail(result);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (isViewAttached()) {
                    getView().onLoadFailed(e);
                }
            }
        });
    }

    /** The header above the ranked goods; null when the result has no evaluation. */
    public View createHeaderView(Context context, EvaluationResponse result, WdRecyclerView recyclerView) {
        EvaluationResponse.SafeEvaluation evaluation = result.safeEvaluation;
        if (evaluation == null) {
            return null;
        }
        View header = LayoutInflater.from(context).inflate(R.layout.wdb_view_evaluation_headerview,
                (ViewGroup) recyclerView.getContentView(), false);
        ((TextView) header.findViewById(R.id.txt_eva_name)).setText(evaluation.evaName);
        ((TextView) header.findViewById(R.id.txt_eva_score)).setText(TextUtils.isEmpty(evaluation.aveScore) ? "" : evaluation.aveScore);
        ((TextView) header.findViewById(R.id.txt_eva_rank)).setText(
                context.getString(R.string.wdb_evaluation_rank, evaluation.ranking));
        return header;
    }
}
