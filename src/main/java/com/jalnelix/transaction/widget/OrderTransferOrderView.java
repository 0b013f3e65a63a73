/*
 * A RecyclerView row for a shop whose order is being transferred: a tip text, an optional button
 * that opens a route URL, an optional top image, and one row per item. create inflates the layout,
 * the constructor looks up the child views once, and bind fills them from a ShopInfo. bind resets
 * the tip, button and image before filling and rebuilds the item rows each time, so a recycled
 * holder does not keep the previous shop's tip or items. When a background image is present, its
 * height is worked out after layout from its width and ratio, and the info list is pushed down to
 * overlap it.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.vap.buy.model.TopTip;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.List;

/**
 * @description:订单转移信息view
 **/
public class OrderTransferOrderView extends RecyclerView.ViewHolder {
    /**
     * The last ShopInfo passed to bind.
     */
    ShopInfo shopInfo;
    WdImageView topImage;
    TextView tipText;
    TextView toText;
    LinearLayout transferInfoList;
    LinearLayout itemListLayout;

    public OrderTransferOrderView(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    public static OrderTransferOrderView create(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // used to build the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_order_transfer_info, parent, false);
        return new OrderTransferOrderView(itemView);
    }

    private void initViews(View itemView) {
        topImage = itemView.findViewById(R.id.iv_transfer_top_image);
        tipText = itemView.findViewById(R.id.tv_transfer_info);
        toText = itemView.findViewById(R.id.tv_to);
        itemListLayout = itemView.findViewById(R.id.ll_transfer_item_list);
        transferInfoList = itemView.findViewById(R.id.ll_transfer_info_list);
    }

    /**
     * shopInfo must be non-null, since its topTip is read without a check.
     */
    public void bind(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;

        // Clears the previous binding so a shop without a tip, button or image shows none.
        tipText.setText(null);
        toText.setText(null);
        toText.setOnClickListener(null);
        topImage.setVisibility(View.GONE);
        if (shopInfo.topTip != null) {
            TopTip topTip = shopInfo.topTip;
            if (!TextUtils.isEmpty(topTip.text)) {
                tipText.setText(topTip.text);
            }

            if (topTip.button != null) {
                TopTip.Button button = topTip.button;
                if (!TextUtils.isEmpty(button.text)) {
                    toText.setText(button.text);
                    toText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is checked at click time; an empty URL makes the button do
                            // nothing.
                            if (!TextUtils.isEmpty(button.url)) {
                                RouteUtils.route(itemView.getContext(), button.url);
                            }
                        }
                    });
                }
            }

            if (!TextUtils.isEmpty(topTip.bg_url)) {
                // The ratio is width over height, since the height below comes from the width
                // divided by it.
                float ratio = WdImageUrl.from(topTip.bg_url).getRatioInPath(1f);
                topImage.setAspectRatio(ratio);
                topImage.load(topTip.bg_url);
                topImage.setVisibility(View.VISIBLE);
                // Posted so it runs after layout, when getWidth returns the real width rather than
                // 0.
                topImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // set top images height
                        int tipHeight = (int) (topImage.getWidth() / ratio);
                        // Example: a width of 1080px and a ratio of 2.0 give a height of 540px;
                        // the cast assumes a RelativeLayout parent in the inflated layout.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
                        layoutParams.height = tipHeight;
                        topImage.setLayoutParams(layoutParams);
                        // set transferInfoList top margin
                        RelativeLayout.LayoutParams itemListLayoutParams = (RelativeLayout.LayoutParams) transferInfoList.getLayoutParams();
                        // The list's top margin is the image height minus 5dp, so the list
                        // overlaps the bottom of the image by 5dp.
                        itemListLayoutParams.setMargins(0, tipHeight - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5), 0, 0);
                        transferInfoList.setLayoutParams(itemListLayoutParams);
                    }
                });
            } else {
                topImage.setVisibility(View.GONE);
            }
        }

        // Removes the previous item rows before adding new ones.
        itemListLayout.removeAllViews();
        List<ItemOrderModel> itemOrders = shopInfo.getItemInfoList();
        // A null list leaves the item area empty.
        if (itemOrders != null) {
            for (ItemOrderModel item : itemOrders) {
                // Each row is a new view, added to the layout before it is bound.
                TransferOrderItemView itemView = new TransferOrderItemView(this.itemView.getContext());
                itemListLayout.addView(itemView);
                itemView.bind(item);
            }
        }

    }

    /**
     * One item row with a picture, name and original price, inflated from its own layout.
     */
    private static class TransferOrderItemView extends LinearLayout {
        ItemOrderModel orderItem;
        WdImageView picView;
        TextView descText;
        TransactionPriceTextView priceText;

        public TransferOrderItemView(Context context) {
            this(context, null);
        }

        public TransferOrderItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TransferOrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        private void initViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_order_transfer_item_info, this);
            picView = findViewById(R.id.iv_item_pic);
            descText = findViewById(R.id.tv_desc);
            priceText = findViewById(R.id.tv_price);
        }

        /**
         * orderItem must be non-null; name and price are only set when non-empty, otherwise the
         * freshly inflated row keeps its default text.
         */
        public void bind(ItemOrderModel orderItem) {
            this.orderItem = orderItem;
            picView.load(orderItem.itemHeadImg);
            if (!TextUtils.isEmpty(orderItem.itemName)) {
                descText.setText(orderItem.itemName);
            }
            if (!TextUtils.isEmpty(orderItem.oriPrice)) {
                priceText.setPrice(orderItem.oriPrice);
            }
        }
    }
}
