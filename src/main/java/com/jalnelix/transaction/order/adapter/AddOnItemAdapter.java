/*
 * Lists add-on goods from a coupon item search. Each row shows the image, a sales count, the name,
 * the final price, a struck-through original price when it differs, and an in-cart mark. convert
 * casts each data item to SearchCouponItemsResponse.ItemBaseVO, and bindItem fills the
 * AddOnItemViewHolder built by onCreateDefViewHolder. Tapping the row opens the goods detail page,
 * while the cart button either opens a SKU dialog or adds the item straight to the cart. Both
 * paths send click events through TransactionUtil.commitClickEvent.
 */
package com.jalnelix.transaction.order.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.promotion.model.response.SearchCouponItemsResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class AddOnItemAdapter extends BaseQuickAdapter {

    public static final int ITEM_LIMIT = 100;

    /**
     * Used to read the sales-count string resource while binding.
     */
    private Context context;
    private String source;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // Data items must be ItemBaseVO; anything else fails this cast.
        bindItem(helper, (SearchCouponItemsResponse.ItemBaseVO) item, position);
    }

    public AddOnItemAdapter(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_view_add_on_item_from_order, parent, false);
        return new AddOnItemViewHolder(view);
    }

    protected void bindItem(BaseViewHolder helper, final SearchCouponItemsResponse.ItemBaseVO item, int position) {

        // The cast holds because onCreateDefViewHolder builds only AddOnItemViewHolder rows.
        AddOnItemViewHolder holder = (AddOnItemViewHolder) helper;

        holder.imageView.showImgWithUri(item.imgHead);

        // A sales count of zero hides the label, and counts above 99999 are capped in the text.
        // For example, 123456 is shown as "99999+" while 8000 is shown as is; both are formatted
        // into the sales string resource.
        if (item.sold != 0) {
            String salesStr = String.format(context.getResources().getString(R.string.lib_transaction_recommend_sales), item.sold > 99999 ? "99999+" : item.sold);
            holder.salesView.setVisibility(View.VISIBLE);
            holder.salesView.setText(salesStr);
        } else {
            holder.salesView.setVisibility(View.GONE);
        }

        holder.descView.setText(item.itemName);
        holder.finalPriceView.setPrice(TransactionUtil.doublePrecision(item.promotionPriceStr));

        // The original price appears only when it is non-empty and differs from the promotion
        // price. A promotion price of 59.00 against a price of 79.00 shows "￥79.00" struck
        // through, while equal prices hide the view.
        if (!TextUtils.isEmpty(item.priceStr) && !item.promotionPriceStr.equals(item.priceStr)) {
            holder.originalPriceView.setText("￥" + item.priceStr);
            holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPriceView.setVisibility(View.VISIBLE);
        } else {
            holder.originalPriceView.setVisibility(View.GONE);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts first, then the go_item click event is sent with the item and
                // shop ids.
                NavHelper.openGoodsDetail(item.itemId);
                //点击商品
                HashMap<String, String> clickParams = new HashMap<>();
                clickParams.put("itemId", item.itemId);
                clickParams.put("shopId", item.shopId);
                TransactionUtil.commitClickEvent("go_item", clickParams);
            }
        });

        // Visibility is set in both branches so a reused row does not keep the mark from another
        // item.
        if (item.inCart) {
            holder.inCartView.setVisibility(View.VISIBLE);
        } else {
            holder.inCartView.setVisibility(View.GONE);
        }

        holder.cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped before anything is opened, added or logged.
                if (TransactionUtil.isFastClick()) {
                    return;
                }
                // Items with SKUs open the SKU dialog instead of being added directly. Only the
                // direct add, with an empty second argument and "1" as the last, also sends the
                // together_joincart event.
                if (item.hasSku) {
                    WdTransaction.getInstance().showSkuDialog(item.itemId, "1");
                } else {
                    HashMap<String, String> clickParams = new HashMap<>();
                    clickParams.put("itemId", item.itemId);
                    TransactionUtil.commitClickEvent("together_joincart", clickParams);
                    WdTransaction.getInstance().addCart(item.itemId, "", "1");
                }
                //点击加购
                HashMap<String, String> clickParams = new HashMap<>();
                // The go_add event is sent on both paths, after the SKU dialog or the direct add.
                clickParams.put("itemId", item.itemId);
                clickParams.put("shopId", item.shopId);
                TransactionUtil.commitClickEvent("go_add", clickParams);
            }
        });

    }

    public static class AddOnItemViewHolder extends BaseViewHolder {

        public RelativeLayout rootLayout;
        public WdImageView imageView;
        public TextView salesView;
        public TextView descView;
        public TransactionPriceTextView finalPriceView;
        public TextView originalPriceView;
        public TextView inCartView;
        public ImageView cartButton;

        public AddOnItemViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.add_on_item);
            imageView = itemView.findViewById(R.id.item_img);
            salesView = itemView.findViewById(R.id.item_sales_txt);
            descView = itemView.findViewById(R.id.item_des_txt);
            finalPriceView = itemView.findViewById(R.id.final_price);
            originalPriceView = itemView.findViewById(R.id.original_prize);
            inCartView = itemView.findViewById(R.id.item_already_in_cart_txt);
            cartButton = itemView.findViewById(R.id.add_cart);
        }
    }
}
