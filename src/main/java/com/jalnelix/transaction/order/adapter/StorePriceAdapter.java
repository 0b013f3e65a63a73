/*
 * Binds stored-value recharge options (VCardActivityInfo) as selectable cards. The size of the
 * whole data list picks the layout. One option becomes a single wide 70dp-tall card with the gift
 * amount inline. Two options become two equal half-width cards. Three or more become fixed 150dp
 * cards with a gap after every card but the last. The selection state lives in each info's
 * selected field. Tapping the selection icon flips that field and reports it to the
 * StorePriceListener. The card's colours change only when the row is bound again. Tapping the card
 * forwards its activity URL to the listener.
 */
package com.jalnelix.transaction.order.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.VCardActivityInfo;

/**
 * @Description: 储值金额选择列表适配器
 */
public class StorePriceAdapter extends BaseQuickAdapter {

    /**
     * May be null. Selection toggling and activity clicks are skipped without it.
     */
    public StorePriceListener listener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // The data list must contain only VCardActivityInfo objects for this cast to succeed.
        bindItem(baseViewHolder, (VCardActivityInfo) o, i);
    }

    /**
     * The total item count is passed along with the position so each card can choose its width
     * mode and margins on its own.
     */
    protected void bindItem(BaseViewHolder holder, VCardActivityInfo activityInfo, int position) {
        ((StorePriceItemHolder) holder).bindCard(activityInfo, mData.size(), position, listener);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(final ViewGroup parent, int viewType) {
        return new StorePriceItemHolder(getItemView(R.layout.lib_transaction_view_item_store_price, parent));
    }

    /**
     * One recharge card row. Its views are looked up once, and bindCard restyles every
     * state-dependent view on each bind.
     */
    public static class StorePriceItemHolder extends BaseViewHolder {

        RelativeLayout cardLayout; // 卡片
        LinearLayout giftLayout; // 额外送礼品布局
        TextView recommendText; // 推荐
        TextView rechargeText; // 充值
        TextView givenText; // 送
        TextView giftText; // 赠送礼品 充值送*项储值礼
        VIcon selectedIcon; // 选择
        VIcon arrowIcon; // 箭头

        public StorePriceItemHolder(final View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.store_card_rl);
            giftLayout = itemView.findViewById(R.id.stored_value_gift_ll);
            recommendText = itemView.findViewById(R.id.recommend_item_tv);
            rechargeText = itemView.findViewById(R.id.recharge_amount_tv);
            givenText = itemView.findViewById(R.id.given_amount_tv);
            giftText = itemView.findViewById(R.id.stored_value_gift);
            selectedIcon = itemView.findViewById(R.id.selected_status_icon);
            arrowIcon = itemView.findViewById(R.id.gift_arrow_icon);
            // The arrow glyph never varies, so it is set once here; only its colour changes per
            // bind.
            arrowIcon.setIconData("&#xe739;");
            // Enlarges the tap target of the small selection icon through TouchUtil, using 70 as
            // the expansion amount.
            TouchUtil.expendTouchArea(selectedIcon, 70);
        }

        public void bindCard(final VCardActivityInfo info, int count, int position, final StorePriceListener listener) {
            // INVISIBLE rather than GONE keeps the label's space, so cards with and without the
            // tag line up.
            if (info.recommend) {
                recommendText.setVisibility(View.VISIBLE);
            } else {
                recommendText.setVisibility(View.INVISIBLE);
            }
            // For a single card, a positive gift value is appended to the recharge text and
            // givenText is removed entirely. storeCardGiftValue must be a numeric string here and
            // in the other branches, because Double.valueOf throws on null or non-numeric text.
            if (count == 1) {
                if (Double.valueOf(info.storeCardGiftValue) > 0) {
                    rechargeText.setText("充值" + info.capital + "元 送" + info.storeCardGiftValue + "元");
                } else {
                    rechargeText.setText("充值" + info.capital + "元");
                }
                givenText.setVisibility(View.GONE);
                if (info.otherGiftNum == 0) {
                    giftLayout.setVisibility(View.INVISIBLE);
                } else {
                    giftLayout.setVisibility(View.VISIBLE);
                    giftText.setText("充值送" + info.otherGiftNum + "项储值礼");
                }
                // Width is the screen minus four 12dp insets. On a 1080px screen at density 3,
                // 12dp is 36px, so the width is 1080 - 144 = 936px and the height is 70dp = 210px.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = AppUtil.getScreenWidth(AppUtil.getAppContext())
                        - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12) * 2
                        - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12) * 2;
                params.height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 70);
                itemView.setLayoutParams(params);
            } else if (count == 2) {
                rechargeText.setText("充值" + info.capital + "元");
                if (Double.valueOf(info.storeCardGiftValue) > 0) {
                    givenText.setVisibility(View.VISIBLE);
                    givenText.setText("送" + info.storeCardGiftValue + "元");
                } else {
                    givenText.setVisibility(View.INVISIBLE);
                }
                if (info.otherGiftNum == 0) {
                    giftLayout.setVisibility(View.INVISIBLE);
                } else {
                    giftLayout.setVisibility(View.VISIBLE);
                    giftText.setText("充值送" + info.otherGiftNum + "项储值礼");
                }

                // The cast relies on the row's layout params supporting margins, which
                // RecyclerView's own LayoutParams do.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                // Two cards share the width left after the four 12dp insets and one 9dp gap. At
                // density 3 on 1080px this is (1080 - 144 - 27) / 2 = 454px, after integer
                // division.
                params.width = (AppUtil.getScreenWidth(AppUtil.getAppContext())
                        - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12) * 2
                        - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12) * 2
                        - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9)) / 2;
                params.height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 90);

                // Only the first of the two cards carries the 9dp right margin that forms the gap
                // between them.
                if (position == 0) {
                    params.rightMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
                } else {
                    params.rightMargin = 0;
                }
                itemView.setLayoutParams(params);
            } else {
                rechargeText.setText("充值" + info.capital + "元");
                if (Double.valueOf(info.storeCardGiftValue) > 0) {
                    givenText.setVisibility(View.VISIBLE);
                    givenText.setText("送" + info.storeCardGiftValue + "元");
                } else {
                    givenText.setVisibility(View.INVISIBLE);
                }
                if (info.otherGiftNum == 0) {
                    giftLayout.setVisibility(View.INVISIBLE);
                } else {
                    giftLayout.setVisibility(View.VISIBLE);
                    giftText.setText("充值送" + info.otherGiftNum + "项储值礼");
                }

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                // With three or more cards the width is fixed, so the row scrolls rather than
                // fitting the screen.
                params.width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 150);
                params.height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 90);

                // Every card except the last gets a 9dp right margin; with four cards, positions 0
                // to 2 get the gap.
                if (position != count - 1) {
                    params.rightMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
                } else {
                    params.rightMargin = 0;
                }
                itemView.setLayoutParams(params);
            }


            // Both branches set every colour, background and icon so a recycled row never keeps
            // the previous card's selected look.
            if (info.selected) {
                cardLayout.setBackground(AppUtil.getAppContext().getDrawable(R.drawable.lib_transaction_bg_activity_item_store_price_selected));
                rechargeText.setTextColor(Color.parseColor("#ff1f50"));
                givenText.setTextColor(Color.parseColor("#ff1f50"));
                giftText.setTextColor(Color.parseColor("#ff1f50"));
                selectedIcon.setIconData("&#xe709;");
                selectedIcon.setColor(Color.parseColor("#ff1f50"));
                arrowIcon.setColor(Color.parseColor("#ff1f50"));
            } else {
                cardLayout.setBackground(AppUtil.getAppContext().getDrawable(R.drawable.lib_transaction_bg_activity_item_store_price_un_selected));
                rechargeText.setTextColor(Color.parseColor("#333333"));
                givenText.setTextColor(Color.parseColor("#333333"));
                giftText.setTextColor(Color.parseColor("#999999"));
                selectedIcon.setIconData("&#xe765;");
                selectedIcon.setColor(Color.parseColor("#999999"));
                arrowIcon.setColor(Color.parseColor("#999999"));
            }

            // The flag is flipped before the callback, so the listener receives the new state. The
            // card is not restyled here; its appearance follows info.selected on the next bind.
            selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 通知选中切换
                    if (listener != null) {
                        info.selected = !info.selected;
                        listener.onItemSelected(info.selected, info);
                    }
                }
            });
            // 活动跳转
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the card does nothing unless the option has a non-empty activity
                    // URL.
                    if (!TextUtils.isEmpty(info.activityUrl) && listener != null) {
                        listener.onActivityClick(info.activityUrl);
                    }
                }
            });
        }
    }

    /**
     * bindCard captures the listener at bind time, so a listener set after rows are bound reaches
     * only rows bound later.
     */
    public void setListener(StorePriceListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the recharge cards: an activity URL to open, and a selection toggle that
     * carries the already-updated flag.
     */
    public interface StorePriceListener {
        void onActivityClick(String url);

        void onItemSelected(boolean select, VCardActivityInfo activityInfo);
    }

}
