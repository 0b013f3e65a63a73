/*
 * Lists one shop's gift cards in a vertical RecyclerView that fills this FrameLayout, with 12dp
 * margins on the left and right. updateDiscount passes a ShopDiscount to the adapter, which keeps
 * either its option list or its un-option list, depending on the mode, and rebinds every row. In
 * option mode, entries with isDiscountLine 0 become header tabs and the rest become selectable
 * cards; outside option mode, every entry becomes an unusable card that can show a reason. Tapping
 * a header or a usable card changes nothing locally: it posts an "update_gift_card" message
 * through WDMessager with the shop index and an ItemDiscount, and the list changes only when a new
 * discount arrives through updateDiscount.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.ui.RoundedShapeFactory;
import com.jalnelix.transaction.vap.buy.model.ItemDiscount;
import com.jalnelix.transaction.vap.buy.model.Option;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * 礼品卡
 */
public class GiftCardRecycleView extends FrameLayout {
    private static final String TAG = "GiftCardRecycleView";
    private GiftCardAdapter adapter;
    /**
     * View type ids returned by getItemViewType and mapped to layouts in onCreateViewHolder.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_USABLE = 1;
    private static final int TYPE_UNUSABLE = 2;

    public GiftCardRecycleView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GiftCardRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftCardRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * shopIndex is not used for display; it is carried into every click message so the receiver
     * knows which shop the card belongs to.
     */
    public void updateDiscount(ShopDiscount discount, boolean isOptionMode, int shopIndex) {
        adapter.setDiscount(discount, isOptionMode, shopIndex);
    }

    private void initView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Width and height match the parent, and the 12dp side margins are converted to pixels for
        // the current density.
        MarginLayoutParams params = new MarginLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        params.rightMargin = AppUtil.DensityUtil.dip2px(getContext(), 12);
        params.leftMargin = AppUtil.DensityUtil.dip2px(getContext(), 12);
        recyclerView.setLayoutParams(params);
        adapter = new GiftCardAdapter();
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    public static class GiftCardAdapter extends RecyclerView.Adapter {
        /**
         * Holds the list that setDiscount picks from the discount; item count, view types and
         * binding all index into it.
         */
        private List<Option> options;
        private boolean isOptionMode;
        private int shopIndex;
        private ShopDiscount discount;

        /**
         * The whole list is replaced on each call, so notifyDataSetChanged rebinds every row
         * instead of updating single items.
         */
        public void setDiscount(ShopDiscount discount, boolean isOptionMode, int shopIndex) {
            this.discount = discount;
            this.isOptionMode = isOptionMode;
            this.shopIndex = shopIndex;
            // For example, isOptionMode true shows getOptionList(), and false shows
            // getUnOptionList().
            options = isOptionMode ? discount.getOptionList() : discount.getUnOptionList();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each view type inflates its own layout; any other value falls back to the usable
            // card layout.
            if (viewType == TYPE_HEAD) {
                View headView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_gift_card_head_tab, parent, false);
                return new HeadTabViewHolder(headView);
            } else if (viewType == TYPE_USABLE) {
                View headView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_gift_card_useful, parent, false);
                return new UsableCardViewHolder(headView);
            } else if (viewType == TYPE_UNUSABLE) {
                View headView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_gift_card_unuseful, parent, false);
                return new UnusableCardViewHolder(headView);
            } else {
                View headView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_gift_card_useful, parent, false);
                return new UsableCardViewHolder(headView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Dispatch is by holder class; the usable holder receives the whole list and the
            // position and looks the option up itself.
            if (holder instanceof HeadTabViewHolder) {
                ((HeadTabViewHolder) holder).bind(options.get(position), shopIndex, discount);
            } else if (holder instanceof UsableCardViewHolder) {
                ((UsableCardViewHolder) holder).bind(options, position, shopIndex, discount);
            } else if (holder instanceof UnusableCardViewHolder) {
                ((UnusableCardViewHolder) holder).bind(options.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: in option mode, an entry with isDiscountLine 0 is a header and one with 1
            // is a usable card; outside option mode, every entry is unusable whatever its
            // isDiscountLine.
            if (isOptionMode) {
                if (options.get(position).isDiscountLine == 0) {
                    //header
                    return TYPE_HEAD;
                }
                return TYPE_USABLE;
            } else {
                return TYPE_UNUSABLE;
            }
        }
    }

    public static class HeadTabViewHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckBox selectorIcon;
        public View rootView;
        public TextView titleTv;

        public HeadTabViewHolder(@NonNull View itemView) {
            super(itemView);
            selectorIcon = itemView.findViewById(R.id.selector_icon);
            titleTv = itemView.findViewById(R.id.title_tv);
            rootView = itemView;
        }

        public void bind(Option option, int shopIndex, ShopDiscount discount) {
            // Any non-zero isChecked shows the box as checked.
            selectorIcon.setChecked(option.getIsChecked() == 0 ? false : true);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request always carries isChecked 1, so tapping a row that is already
                    // checked asks to select it again rather than toggling it off.
                    ItemDiscount itemDiscount = new ItemDiscount();
                    itemDiscount.setLogo(discount.getLogo());
                    itemDiscount.setId(option.getId());
                    itemDiscount.setIsChecked(1);
                    itemDiscount.setTitle(option.getTitle());
                    itemDiscount.setExtend(option.getExtend());
                    // The message goes to the WDMessager singleton on the "update_gift_card"
                    // route; whatever handles that route applies the selection.
                    WDMessage requestMessage = WDMessage.builder()
                            .extra("shop_index", shopIndex)
                            .extra("item_discount", itemDiscount)
                            .route("update_gift_card")
                            .build();
                    WDMessager.getInstance().post(requestMessage);
                }
            });
        }
    }

    public static class UsableCardViewHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckBox selectorIcon;
        public View rootView;
        public TextView cardNameTv;
        public TextView priceTv;
        public TextView endTimeTv;
        public WdImageView cardBgIv;

        public UsableCardViewHolder(@NonNull View itemView) {
            super(itemView);
            selectorIcon = itemView.findViewById(R.id.selector_icon);
            cardNameTv = itemView.findViewById(R.id.card_name_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            endTimeTv = itemView.findViewById(R.id.endTime_tv);
            cardBgIv = itemView.findViewById(R.id.card_bg_iv);
            rootView = itemView;
        }

        public void bind(List<Option> options, int position, int shopIndex, ShopDiscount discount) {
            Option option = options.get(position);
            cardNameTv.setText(option.desc);
            // The balance is shown as received, prefixed with the ￥ sign, with no formatting of
            // digits.
            priceTv.setText("￥" + option.balance);
            endTimeTv.setText(option.endTime);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDiscount itemDiscount = new ItemDiscount();
                    itemDiscount.setLogo(discount.getLogo());
                    itemDiscount.setId(option.getId());
                    itemDiscount.setIsChecked(1);
                    itemDiscount.setTitle(option.getTitle());
                    itemDiscount.setExtend(option.getExtend());
                    WDMessage requestMessage = WDMessage.builder()
                            .extra("shop_index", shopIndex)
                            .extra("item_discount", itemDiscount)
                            .route("update_gift_card")
                            .build();
                    WDMessager.getInstance().post(requestMessage);
                }
            });
            selectorIcon.setChecked(option.getIsChecked() == 0 ? false : true);
            // gift_card_type 2 stretches the gift_card_url image with FIT_XY; otherwise the
            // background is a rounded shape in gift_card_color, or a fixed default color when that
            // is empty.
            try {
                if (option.gift_card_type == 2) {
                    cardBgIv.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    cardBgIv.load(option.gift_card_url);
                } else if (!TextUtils.isEmpty(option.gift_card_color)) {
                    // The image is cleared because a recycled holder may still hold a card image
                    // loaded for an earlier row, which would cover the colored background.
                    cardBgIv.setImageDrawable(null);
                    cardBgIv.setBackground(RoundedShapeFactory.createRoundedDrawable(itemView.getContext(), Color.parseColor(option.gift_card_color), 6));
                } else {
                    cardBgIv.setImageDrawable(null);
                    cardBgIv.setBackground(RoundedShapeFactory.createRoundedDrawable(itemView.getContext(), Color.parseColor("#69799D"), 6));
                }
            } catch (Exception e) {
                cardBgIv.setBackground(RoundedShapeFactory.createRoundedDrawable(itemView.getContext(), Color.parseColor("#69799D"), 6));
            }
        }
    }

    public static class UnusableCardViewHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckBox selectorIcon;
        public TextView cardNameTv;
        public TextView priceTv;
        public TextView endTimeTv;
        public TextView unableReasonTv;
        public WdImageView cardBgIv;

        public UnusableCardViewHolder(@NonNull View itemView) {
            super(itemView);
            selectorIcon = itemView.findViewById(R.id.selector_icon);
            cardNameTv = itemView.findViewById(R.id.card_name_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            endTimeTv = itemView.findViewById(R.id.endTime_tv);
            unableReasonTv = itemView.findViewById(R.id.unable_reason_tv);
            cardBgIv = itemView.findViewById(R.id.card_unused_bg_iv);
        }

        public void bind(Option option) {
            cardNameTv.setText(option.desc);
            priceTv.setText("￥" + option.balance);
            endTimeTv.setText(option.endTime);
            // The reason line is hidden when unableReason is empty; otherwise it is shown behind a
            // fixed label.
            if (!TextUtils.isEmpty(option.unableReason)) {
                unableReasonTv.setVisibility(VISIBLE);
                unableReasonTv.setText("不可用原因：" + option.unableReason);
            } else {
                unableReasonTv.setVisibility(GONE);
            }
            // Same background rules as a usable card, but with a lighter fallback color.
            try {
                if (option.gift_card_type == 2) {
                    cardBgIv.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    cardBgIv.load(option.gift_card_url);
                } else if (!TextUtils.isEmpty(option.gift_card_color)) {
                    cardBgIv.setImageDrawable(null);
                    cardBgIv.setBackground(RoundedShapeFactory.createRoundedDrawable(itemView.getContext(), Color.parseColor(option.gift_card_color), 6));
                } else {
                    cardBgIv.setImageDrawable(null);
                    cardBgIv.setBackground(RoundedShapeFactory.createRoundedDrawable(itemView.getContext(), Color.parseColor("#F6F6F6"), 6));
                }
            } catch (Exception e) {
                cardBgIv.setBackground(RoundedShapeFactory.createRoundedDrawable(itemView.getContext(), Color.parseColor("#F6F6F6"), 6));
            }
        }

    }
}
