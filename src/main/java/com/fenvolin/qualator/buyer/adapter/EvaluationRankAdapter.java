package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.EvaluationResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * The goods of an evaluation's ranking: rank, name and score of each.
 */
public class EvaluationRankAdapter extends BaseQuickAdapter<EvaluationResponse.EvaluationRankInfo> {

    public EvaluationRankAdapter(EvaluationResponse result) {
        super(R.layout.wdb_item_evaluation_rank, new ArrayList<EvaluationResponse.EvaluationRankInfo>());
    }

    @Override
    protected void convert(BaseViewHolder holder, EvaluationResponse.EvaluationRankInfo item, int position) {
        ((TextView) holder.getView(R.id.txt_rank)).setText(item.evaluationRank);
        ((TextView) holder.getView(R.id.txt_name)).setText(item.evaluationName);
        ((TextView) holder.getView(R.id.txt_score)).setText(item.evaluationScore);
    }
}
