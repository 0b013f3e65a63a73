/*
 * Binds recommendation cards in a staggered list where every card takes one column.
 * getDefItemViewType maps type-7 cards through the holder factory's converter using the item's
 * viewType, and uses the card type for all others. onCreateDefViewHolder builds factory holders
 * for converted types, a red envelope holder for 14 and a staggered holder for everything else.
 * showCoupon arms a one-time load: the next bind of a type-14 card fills it from the response, or
 * removes the card when the response has no cash coupons.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.wdb.business.common.recommend.envelope.CouponResp;
import com.jalnelix.android.wdb.business.common.recommend.envelope.NewRedEnvelopeViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductCard;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.WeexItemModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class RecommendCardAdapter extends BaseQuickAdapter<ProductCard> {

    /**
     * Set by showCoupon and cleared after the first type-14 bind, so later binds of that card
     * leave the holder as it was.
     */
    private boolean awaitingCoupon = false;
    private CouponResp couponResp;
    private WeexItemModel weexItemModel;
    private View.OnClickListener clickListener;
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    private int cachedType;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected boolean isFullSpan(int position) {
        return false;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ProductCard item, final int
            position) {
        bindCard(viewHolder, item, position);
    }

    protected void bindCard(BaseViewHolder holder, final ProductCard card, final int position) {
        if (holder == null) {
            return;
        }
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            // Types produced by the factory's converter are bound by the factory itself, using the
            // item taken from mData at this position.
            holderFactory.setData((BaseRecommendViewHolder) holder, (RecommendItemModel) mData.get(position), false);
        } else if (card.getCardType() == 14 && awaitingCoupon) {
            // 14: 红包卡片
            if (couponResp != null && !CollectionUtil.isEmpty(couponResp.cashCouponDetailList)) {
                ((NewRedEnvelopeViewHolder) holder).load("mine", couponResp, clickListener);
            } else {
                // The removal is posted to run after the current layout pass, because data cannot
                // change while a row is being bound. The card's index is looked up again at run
                // time in case positions shifted, and if the card is already gone nothing happens.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = mData.indexOf(card);
                        if (index >= 0) {
                            remove(index);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            awaitingCoupon = false;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            // Factory holders are created with the "wd_mypage_glike" tag.
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "wd_mypage_glike");
        } else {
            switch (viewType) {
                case 14:
                    return new NewRedEnvelopeViewHolder(parent, mLayoutInflater);
                default:
                    // Any unconverted type other than 14 gets the staggered holder.
                    return new StaggeredRecommendV1ViewHolder(parent, mLayoutInflater);
            }
        }
    }

    @Override
    public int getDefItemViewType(int position) {
        // A type-7 card must be a RecommendItemModelV2, or this cast throws.
        if (mData.get(position).getCardType() == 7) {
            RecommendItemModelV2 mode = (RecommendItemModelV2) mData.get(position);
            return holderFactory.typeConvert.typeConvert(mode.viewType);
        } else {
            return mData.get(position).getCardType();
        }
    }

    public void setCards(List<? extends ProductCard> cards) {
        // The cast is unchecked; it compiles only because generic types are erased at run time.
        setNewData(((List<ProductCard>) cards));
    }

    public void appendCards(List<? extends ProductCard> cards) {
        addData(((List<ProductCard>) cards));
    }

    public void showCoupon(CouponResp couponResp) {
        awaitingCoupon = true;
        this.couponResp = couponResp;
        // Rebinds every row so the type-14 card picks up the response; if no such card is bound,
        // the flag stays set until one is.
        notifyDataSetChanged();
    }
}
