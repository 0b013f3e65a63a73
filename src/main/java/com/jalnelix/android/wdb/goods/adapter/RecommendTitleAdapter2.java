/*
 * Builds a single RecommendItemModel card in a new one-element list and passes it to the inherited
 * setItems, inside a linear layout. The card type for addStateCard depends on the noMoreData flag
 * of the adapter given to the constructor. That adapter must be non-null, and its flag must be up
 * to date, before addStateCard is called.
 */
package com.jalnelix.android.wdb.goods.adapter;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

import java.util.ArrayList;
import java.util.List;

public class RecommendTitleAdapter2 extends GuessYouLikeAdapter {
    private GuessYouLikeAdapter parentAdapter;

    public RecommendTitleAdapter2(GuessYouLikeAdapter adapter) {
        try {
            parentAdapter = adapter;
        } finally {
            // Registration sits in finally, so it runs after the field assignment whatever happens
            // there.
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper(0);
    }

    public void addTitleBackgroundCard(String url) {
        List<RecommendItemModel> recommendItemModels = new ArrayList<>();
        RecommendItemModel recommendItemModel = new RecommendItemModel();
        recommendItemModel.cardType = 101;
        recommendItemModel.titleBackgroudPicUrl = url;
        recommendItemModels.add(recommendItemModel);
        setItems(recommendItemModels);
    }

    public void addStateCard() {
        List<RecommendItemModel> recommendItemModels = new ArrayList<>();
        // Type 104 is chosen while the parent's noMoreData is false, and 105 once it is true.
        if (!parentAdapter.noMoreData) {
            RecommendItemModel recommendItemModel = new RecommendItemModel();
            recommendItemModel.cardType = 104;
            recommendItemModels.add(recommendItemModel);
        } else {
            RecommendItemModel recommendItemModel = new RecommendItemModel();
            recommendItemModel.cardType = 105;
            recommendItemModels.add(recommendItemModel);
        }
        setItems(recommendItemModels);
    }
}
