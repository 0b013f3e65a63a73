/*
 * Feeds a staggered product recommendation list of ProductCard items, where each card's view type
 * decides which holder is built and how it is bound. getDefItemViewType maps card type 7 through
 * the recommend type converter and uses any other card type as it is. onCreateDefViewHolder and
 * bindCard then branch on that same type. A coupon card (type 14) is filled only once per
 * setCoupon call: the showCoupon flag arms the next bind and that bind clears it, and a card with
 * no coupons is removed from the list instead.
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

public class GuessYouLikeAdapter extends BaseQuickAdapter<ProductCard> {
    /**
     * One-shot switch: set to true by setCoupon and reset after the next bind of a type 14 card.
     */
    private boolean showCoupon = false;
    private CouponResp couponResp;
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    private WeexItemModel weexItemModel;
    private int pendingPosition;
    /**
     * Handed to the red envelope holder when a coupon card is loaded.
     */
    private View.OnClickListener clickListener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ProductCard card, int position) {
        bindCard(baseViewHolder, card, position);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected void bindCard(final BaseViewHolder holder, final ProductCard card, final int position) {
        if (holder == null) {
            return;
        }

        // Recommend view types come only from card type 7 entries, so the cast of the list entry
        // to RecommendItemModel relies on that mapping.
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder) holder, (RecommendItemModel) mData.get(position), false);
            return;
        }

        // card type 14: red envelope coupon card
        if (card.getCardType() == 14) {
            if (showCoupon) {
                if (couponResp == null || CollectionUtil.isEmpty(couponResp.cashCouponDetailList)) {
                    // The removal is posted to run after the current bind, because RecyclerView
                    // rejects adapter changes while it is binding or laying out. The card is
                    // looked up again because its position may have moved in the meantime.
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
                } else {
                    ((NewRedEnvelopeViewHolder) holder).load("mine", couponResp, clickListener);
                }
                // Cleared whether the card was loaded or removed, so later rebinds leave the card
                // as it is until setCoupon is called again.
                showCoupon = false;
            }
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "wd_mypage_glike");
        }
        switch (viewType) {
            case 14:
                return new NewRedEnvelopeViewHolder(parent, mLayoutInflater);
            default:
                return new StaggeredRecommendV1ViewHolder(parent, mLayoutInflater);
        }
    }

    @Override
    public int getDefItemViewType(int position) {
        // Example: a type 7 card whose viewType the converter maps to a recommend type is built by
        // the factory, while a type 14 card keeps 14 and gets the red envelope holder.
        if (mData.get(position).getCardType() == 7) {
            RecommendItemModelV2 itemModel = (RecommendItemModelV2) mData.get(position);
            return holderFactory.typeConvert.typeConvert(itemModel.viewType);
        } else {
            return mData.get(position).getCardType();
        }
    }


    public void setCards(List<? extends ProductCard> cards) {
        setNewData((List) cards);
    }

    public void addCards(List<? extends ProductCard> cards) {
        addData((List) cards);
    }

    /**
     * Arms the coupon flag and refreshes every row so the coupon card binds again with the new
     * response.
     */
    public void setCoupon(CouponResp couponResp) {
        this.showCoupon = true;
        this.couponResp = couponResp;
        notifyDataSetChanged();
    }

    @Override
    protected boolean isFullSpan(int position) {
        // No row spans all columns of the staggered grid.
        return false;
    }

}
