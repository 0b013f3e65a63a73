/*
 * Shows the cart's "others also bought" cards in a vlayout list, one card per PurchaseItem,
 * stacked vertically. setItems stores the list and refreshes it. Each bind fills a card's head
 * image and reason text, then rebuilds its grid of recommended items from scratch, three per row.
 * The "more" text expands a card by raising that PurchaseItem's showNum to 9 and refreshing the
 * whole adapter, so the expanded state lives in the model rather than in the view. Tapping the
 * head image or a recommended item opens goods detail, and item taps also send a click event
 * carrying the source cart item's id.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.vap.cart.model.PurchaseItem;
import com.jalnelix.transaction.widget.TransactionFlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OthersBuyAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; a null list reads as zero cards.
     */
    public List<PurchaseItem> purchaseItems;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One column of full-width cards.
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_cart_new_others_buy, viewGroup, false);
        return new OthersBuyViewHolder(view);
    }

    /**
     * Casts without checking, so every holder here must come from onCreateViewHolder; the adapter
     * itself is passed along so the "more" click can refresh it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((OthersBuyViewHolder) viewHolder).bind(purchaseItems.get(i), this);
    }

    @Override
    public int getItemCount() {
        return purchaseItems == null ? 0 : purchaseItems.size();
    }

    /**
     * Replaces the list reference and rebinds everything with no diffing, so every card's item
     * grid is rebuilt.
     */
    public void setItems(List<PurchaseItem> items) {
        purchaseItems = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public static class OthersBuyViewHolder extends RecyclerView.ViewHolder {
        private WDImageView headImage;
        private TextView recommendReasonText;
        private LinearLayout itemsContent;
        private TextView moreItemsText;
        /**
         * Set on every bind and read only when a recommended item is tapped, so the tracking event
         * reports the cart item this holder currently shows.
         */
        private String sourceItemId;

        public OthersBuyViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.wdiv_head);
            itemsContent = itemView.findViewById(R.id.items_content);
            moreItemsText = itemView.findViewById(R.id.more_items_content);
            // Enlarges the touch target of the small "more" text; done once at construction
            // because the same view is reused across binds.
            TouchUtil.expendTouchArea(moreItemsText, 10);
            recommendReasonText = itemView.findViewById(R.id.tv_recommend_reason);
        }

        public void bind(final PurchaseItem purchaseItem, final OthersBuyAdapter adapter) {
            sourceItemId = purchaseItem.itemId;
            headImage.load(purchaseItem.headImg);
            recommendReasonText.setText(purchaseItem.text);

            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavHelper.openGoodsDetail(purchaseItem.itemId);
                }
            });

            // Old rows must be removed first, because a recycled holder still contains the rows of
            // the card it showed before.
            itemsContent.removeAllViews();

            // rows of three recommended items, up to showNum and at most nine in total
            if (!CollectionUtil.isEmpty(purchaseItem.recommendItems)) {
                // Rows start at i = 0, 3, 6 while i < showNum. So showNum 4 with ten items gives
                // two rows (items 0 to 5), and showNum 9 gives three rows. No index beyond the
                // list size is read.
                for (int i = 0; i < purchaseItem.recommendItems.size() && i < purchaseItem.showNum;) {
                    if (i >= 9) {
                        break;
                    }
                    // A row starts only when at least two items remain from i. With four items,
                    // the fourth is not shown. A row with exactly two items leaves its third slot
                    // unbound.
                    if (i + 1 >= purchaseItem.recommendItems.size() ) {
                        break;
                    }
                    // Inflated without a parent and then added; the row layout must have three
                    // child slots at indexes 0 to 2.
                    ViewGroup container = (ViewGroup) LayoutInflater.from(itemView.getContext()).inflate(R.layout.lib_transaction_cart_new_double_sub_others_buy, null);
                    itemsContent.addView(container);
                    bindRecommendItem(purchaseItem.recommendItems.get(i), (ViewGroup) container.getChildAt(0));
                    if (purchaseItem.recommendItems.size() > i + 1 ) {
                        bindRecommendItem(purchaseItem.recommendItems.get(i + 1 ), (ViewGroup) container.getChildAt(1));
                    }
                    if (purchaseItem.recommendItems.size() > i + 2 ){
                        bindRecommendItem(purchaseItem.recommendItems.get(i + 2 ), (ViewGroup) container.getChildAt(2));
                    }
                    i += 3;

                }
            }

            // The "more" text appears only while some items are hidden and the card is not yet
            // expanded. For example, twelve items with showNum 3 shows it; after the tap, showNum
            // 9 hides it even though three items stay hidden.
            if (CollectionUtil.isEmpty(purchaseItem.recommendItems)) {
                moreItemsText.setVisibility(View.GONE);
            } else if (purchaseItem.recommendItems.size() > purchaseItem.showNum && purchaseItem.showNum < 9) {
                moreItemsText.setVisibility(View.VISIBLE);
            } else {
                moreItemsText.setVisibility(View.GONE);
            }

            moreItemsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes to the shared model so the expansion survives recycling;
                    // notifyDataSetChanged then rebinds every card, not just this one.
                    purchaseItem.showNum = 9;
                    adapter.notifyDataSetChanged();
                    WDUT.commitClickEvent("cart_view_more");
                }
            });
        }

        /**
         * A null item hides its slot with INVISIBLE rather than GONE, so the row keeps its three
         * positions.
         */
        private View bindRecommendItem(PurchaseItem.RecommendItem item, ViewGroup decorView) {

            if (item == null) {
                decorView.setVisibility(View.INVISIBLE);
            } else {
                // A new holder is made for each slot on each bind; the slot views themselves are
                // recreated with every bind, so nothing is cached.
                RecommendItemViewHolder recommendItemViewHolder = new RecommendItemViewHolder(decorView);
                recommendItemViewHolder.bind(item);
            }

            return decorView;

        }

        /**
         * Non-static so its click handler can read the outer holder's itemView and sourceItemId.
         */
        private class RecommendItemViewHolder {
            private View rootView;
            private WDImageView image;
            private TextView titleText;
            private TextView priceText;
            private TextView originalPriceText;
            private TransactionFlowLayout priceLayout;

            public RecommendItemViewHolder(View rootView) {
                this.rootView = rootView;
                image = rootView.findViewById(R.id.image);
                titleText = rootView.findViewById(R.id.item_des_txt);
                priceText = rootView.findViewById(R.id.price_tv);
                originalPriceText = rootView.findViewById(R.id.original_price);
                priceLayout = rootView.findViewById(R.id.price_layout);
                // Keeps the price and the struck-through original price on one line.
                priceLayout.setSingleLine(true);
            }

            public void bind(final PurchaseItem.RecommendItem item) {
                image.load(item.headImg);

                Typeface priceTypeface = AppUtil.getmPriceTypeface();
                priceText.setTypeface(priceTypeface);

                // prices are in cents
                if (!TextUtils.isEmpty(item.promotionPrice) && !item.promotionPrice.equals(item.price)) {
                    // Shows the promotion price as the current price and the regular price struck
                    // through. For example, promotionPrice "1990" and price "2990" become 19.9 and
                    // 29.9 before PriceUtil2 formatting. Both strings must parse as numbers, or
                    // Double.parseDouble throws.
                    priceText.setText("\u00a5" + PriceUtil2.formatNumber(Double.parseDouble(item.promotionPrice) / 100.0));
                    // ORs the strike flag into the existing paint flags instead of replacing them.
                    originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originalPriceText.setVisibility(View.VISIBLE);
                    originalPriceText.setText("\u00a5" + PriceUtil2.formatNumber(Double.parseDouble(item.price) / 100.0));
                } else {
                    priceText.setText("\u00a5" + PriceUtil2.formatNumber(Double.parseDouble(item.price) / 100.0));
                    // Hidden when there is no distinct promotion, including when the promotion
                    // string equals the price string.
                    originalPriceText.setVisibility(View.GONE);
                }
                titleText.setText(item.itemTitle);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation parameters: the item id goes under two keys, and the optional
                        // fields are added only when non-empty.
                        Map<String, String> map = new HashMap<>();
                        map.put("product_id", item.itemId);
                        map.put("itemId", item.itemId);
                        map.put("shopId", item.shopId);
                        if (!TextUtils.isEmpty(item.adsk)) {
                            map.put("adsk", item.adsk);
                        }
                        if (!TextUtils.isEmpty(item.spoor)) {
                            map.put("spoor", item.spoor);
                        }
                        WDBRoute.goodsDetail(itemView.getContext(), map);

                        // Concatenating with an empty string turns a null field into the text
                        // "null" in the tracking parameters. sourceItemId and contentId are put as
                        // they are.
                        Map<String, String> utParams = new HashMap<>();
                        utParams.put("shopId", item.shopId + "");
                        utParams.put("itemId", item.itemId + "");
                        utParams.put("adsk", item.adsk + "");
                        utParams.put("spoor", item.spoor + "");
                        utParams.put("sourceItemId", sourceItemId);
                        utParams.put("contentId", item.commentId);
                        utParams.put("cardType", "0");
                        WDUT.commitClickEvent("cart_recitem", utParams);
                    }
                });
            }
        }
    }
}
