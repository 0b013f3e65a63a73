/*
 * Item proxy for recommendation rows whose conversations wrap either a RecommendItemModel or a
 * shop bean. getItemViewType sorts the payload into title, shop-title and shop types and leaves
 * all other data to the default type. onCreateViewHolder always builds a RecommendV1ViewHolder,
 * which onBindViewHolder fills with the item model.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMGUFConversation;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;

public class CBottomADSItemView extends AbsContactItemViewProxy {
    /**
     * These ids are returned only by getItemViewType; this proxy's own onCreateViewHolder ignores
     * viewType.
     */
    public static final int TITLE_VIEW_TYPE = 9899;
    public static final int SHOP_TITLE_VIEW_TYPE = 9849;
    public static final int SHOP_VIEW_TYPE = 9799;

    @Override
    public boolean isFullSpan(int position, IMConversation cvs) {
        // Returns false so recommended items take a single span, unlike the full-width shop and
        // title rows.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, View contentView, int viewType) {
        return new RecommendV1ViewHolder(parent, LayoutInflater.from(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, IMConversation cvs, int position) {
        if(holder instanceof RecommendV1ViewHolder){
            final RecommendV1ViewHolder viewHolder = (RecommendV1ViewHolder) holder;
            RecommendItemModel data = (RecommendItemModel) getItemData(cvs);
            viewHolder.setData(data, true);
        }
    }

    @Override
    public void onItemClick(Context context, IMConversation cvs) {

    }

    /**
     * Checks run in order: an item model with an empty itemId is a title, a shop bean with an
     * empty shopId is a shop title, and any other shop bean is a shop. Shop title must be tested
     * first, since every shop-title bean also passes isShopData. For example, a bean with an empty
     * shopId gives 9849, and one with a non-empty shopId gives 9799.
     */
    @Override
    public int getItemViewType(IMConversation cvs) {
        Object objectData = getItemData(cvs);
        if (isTitleData(objectData)) {
            return TITLE_VIEW_TYPE;
        } else if (isShopTitleData(objectData)) {
            return SHOP_TITLE_VIEW_TYPE;
        } else if (isShopData(objectData)) {
            return SHOP_VIEW_TYPE;
        } else {
            // 默认不处理
            return super.getItemViewType(cvs);
        }
    }

    private boolean isShopData(Object objectData) {
        return objectData instanceof RecommendShopResponse.ShopItemListBean;
    }

    private boolean isShopTitleData(Object objectData) {
        if (objectData instanceof RecommendShopResponse.ShopItemListBean) {
            RecommendShopResponse.ShopItemListBean data = (RecommendShopResponse.ShopItemListBean) objectData;
            return TextUtils.isEmpty(data.shopId);
        }

        return false;
    }

    private boolean isTitleData(Object objectData) {
        if (objectData instanceof RecommendItemModel) {
            RecommendItemModel data = (RecommendItemModel) objectData;
            return TextUtils.isEmpty(data.itemId);
        }

        return false;
    }

    private Object getItemData(IMConversation cvs) {
        return ((IMGUFConversation) cvs).getData();
    }
}
