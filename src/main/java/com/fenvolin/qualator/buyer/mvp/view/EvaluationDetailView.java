package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.EvaluationResponse;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;

/**
 * A goods evaluation's detail page: the ranked goods of its category and its report.
 */
public interface EvaluationDetailView extends MvpView {

    void showLoading();

    void showDetail(EvaluationResponse result);

    void onLoadFailed(ThorException exception);
}
