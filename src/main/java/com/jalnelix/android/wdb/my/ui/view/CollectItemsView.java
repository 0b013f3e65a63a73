package com.jalnelix.android.wdb.my.ui.view;

import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.my.thor.model.collect.CountItemFeedResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.DownPriceProductBean;
import com.jalnelix.android.wdb.my.thor.model.collect.FavProductBean;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendRespV2;

import java.util.HashSet;
import java.util.List;

/** The collections page as its presenter drives it. */
public interface CollectItemsView extends MvpView {
    void onLoadSuccess(int mode, FavProductBean bean);

    void onLoadFail(int mode, ThorException e);

    void onCancelSuccess(HashSet<String> ids, CollectCommodityRecordBean bean, int cancelType);

    void onCancelFail(ThorException e);

    void onLoadDownPriceSuccess(DownPriceProductBean bean);

    void onLoadDownPriceFail(ThorException e);

    void onLoadGussSuccess(RecommendRespV2 recommendRespV2);

    void onLoadGussError(ThorException e);

    void loadCountItemFeedSuccess(CountItemFeedResponse result);

    void loadCountItemFeedError(ThorException e);

    void removeRecords(List<String> removedIds);
}
