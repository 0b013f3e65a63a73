/*
 * Turns recommend-feed items into RecyclerView view holders and decides which items the feed can
 * show. A replaceable TypeConvert maps each raw item view type to an adapter view type.
 * getViewHolder matches an adapter view type against the converted codes to pick a holder class,
 * so a holder is only found when the adapter's view types come from the same converter.
 * filterUnknownItem drops items that no holder handles before they reach the adapter, and setData
 * forwards a bound item to its holder.
 */
package com.jalnelix.android.wdb.business.common.recommend.util;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.FilterViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.GameAdVideoViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.LiveRoomViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.LiveViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendADViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendBannerViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendCouponViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendFeedViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecommendHolderFactory {
    /**
     * Offset the default converter adds to recommend view types, e.g. raw type 3 becomes adapter
     * type 27462.
     */
    private static final int MAGIC_NUM = 27459;
    public static final RecommendHolderFactory DEFAULT_HOLDER_FACTORY = new RecommendHolderFactory();
    /**
     * Shifts only the types isRecommendType accepts and passes every other type through unchanged,
     * so 10007 maps to 37466 while 1 stays 1.
     */
    public static final TypeConvert DEFAULT_TYPE_CONVERT = new TypeConvert() {
        @Override
        public int typeConvert(int viewType) {
            if (isRecommendType(viewType)) {
                return viewType + MAGIC_NUM;
            }
            return viewType;
        }
    };

    /**
     * Subclasses supply typeConvert; isRecommendConvertType is built on it, so it follows any
     * override.
     */
    public static abstract class TypeConvert {
        public abstract int typeConvert(int viewType);
        /**
         * Accepts exactly the ten raw view types for which getViewHolder has a holder class.
         */
        public boolean isRecommendType(int viewType) {
            return viewType == 0
                    || viewType == 3
                    || viewType == 4
                    || viewType == 2
                    || viewType == 5
                    || viewType == 10005
                    || viewType == 10006
                    || viewType == 10007
                    || viewType == 6
                    || viewType == 7;
        }
        /**
         * Works on values that are already converted: true when viewType equals the converted code
         * of any of the same ten raw types, e.g. 27459 under the default converter.
         */
        public boolean isRecommendConvertType(int viewType) {
            return typeConvert(0) == viewType
                    || typeConvert(3) == viewType
                    || typeConvert(2) == viewType
                    || typeConvert(4) == viewType
                    || typeConvert(5) == viewType
                    || typeConvert(10005) == viewType
                    || typeConvert(10006) == viewType
                    || typeConvert(10007) == viewType
                    || typeConvert(6) == viewType
                    || typeConvert(7) == viewType;
        }

        /**
         * Item-level check: the listed types count only when cardType is 0, while viewType 6
         * counts for any cardType, so viewType 3 with cardType 1 is rejected.
         */
        public boolean isRecommendType(RecommendItemModel recommendItemModel) {
            int viewType = recommendItemModel.viewType;
            int cardType = recommendItemModel.cardType;
            return ((viewType == 0
                    || viewType == 3
                    || viewType == 4
                    || viewType == 2
                    || viewType == 5
                    || viewType == 10005
                    || viewType == 10006
                    || viewType == 10007
                    || viewType == 7) && cardType == 0)
                    || viewType == 6;
        }
    }

    /**
     * Replace it through setTypeConvert before any holder is created, since view types produced by
     * one converter will not match the codes of another.
     */
    public TypeConvert typeConvert = DEFAULT_TYPE_CONVERT;

    @SuppressWarnings("unchecked")
    public BaseViewHolder getViewHolder(int viewType, ViewGroup parent, LayoutInflater inflater, String guessSocialItemRecClusterNew) {
        // Every branch compares against a converted code, so the incoming viewType must already be
        // converted; raw types 0 and 2 share one holder class.
        if (viewType == typeConvert.typeConvert(0)
                || viewType == typeConvert.typeConvert(2)) {
            return new StaggeredRecommendV1ViewHolder(parent, inflater);
        } else if (viewType == typeConvert.typeConvert(3)) {
            return new RecommendBannerViewHolder(parent, inflater);
        } else if (viewType == typeConvert.typeConvert(4)) {
            //广告
            return new RecommendADViewHolder(parent, inflater);
        } else if (viewType == typeConvert.typeConvert(5)) {
            //直播间
            return new LiveRoomViewHolder(parent, inflater);
        } else if (viewType == typeConvert.typeConvert(10005)) {
            //直播间
            return new LiveViewHolder(parent, inflater);
        }else if (viewType == typeConvert.typeConvert(10006)) {
        // Only this holder receives guessSocialItemRecClusterNew.
        return new FilterViewHolder(parent, inflater, guessSocialItemRecClusterNew);
        }else if (viewType == typeConvert.typeConvert(10007)) {//优惠券
            return new RecommendCouponViewHolder(parent, inflater);
        } else if(viewType == typeConvert.typeConvert(6)) {//推微详
            return new RecommendFeedViewHolder(parent, inflater);
        } else if(viewType == typeConvert.typeConvert(7)) {//游戏中心广告卡片
            return new GameAdVideoViewHolder(parent, inflater);
        }
        // Unmatched types yield null, including raw unconverted recommend types under the default
        // converter.
        return null;
    }

    /**
     * Returns a new list of renderable items in their original order; a null or empty argument is
     * returned as the same object, not a copy.
     */
    public <T extends RecommendItemModel> List<T> filterUnknownItem(List<T> list) {
        if (list == null || list.size() == 0) {
            return list;
        } else {
            List<T> tempList = new ArrayList<>();
            for (int index = 0; index < list.size(); ++index) {
                if (list.get(index) != null) {
                    // A non-zero cardType keeps an item whatever its viewType; otherwise the raw
                    // viewType must pass DEFAULT_TYPE_CONVERT's check, whichever converter is
                    // installed. Example: cardType 0 with viewType 99 is dropped, and cardType 1
                    // with viewType 99 is kept.
                    if (list.get(index).cardType != 0 || DEFAULT_TYPE_CONVERT.isRecommendType((list.get(index)).viewType)) {
                        // Items of viewType 6 are dropped, even with a non-zero cardType, unless
                        // their feed is present and its feedType is 101, 61 or 0.
                        if ((list.get(index)).viewType == 6 &&
                                (list.get(index).feed == null || !(list.get(index).feed.feedType == 101 || list.get(index).feed.feedType == 61 || list.get(index).feed.feedType == 0))) {
                            continue;
                        }
                        tempList.add(list.get(index));
                    }
                }
            }
            return tempList;
        }
    }

    @SuppressWarnings("unchecked")
    public void setData(BaseRecommendViewHolder holder, RecommendItemModel recommendItemModel, boolean hasRedEnvelopeAnim) {
        holder.setData(recommendItemModel, hasRedEnvelopeAnim);
    }

    public void setTypeConvert(TypeConvert typeConvert) {
        this.typeConvert = typeConvert;
    }
}
