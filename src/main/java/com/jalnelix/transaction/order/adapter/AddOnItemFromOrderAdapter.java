/*
 * Shows search-coupon items as tappable cards in an add-on list. onCreateDefViewHolder inflates
 * one row and wraps it in ViewHolder, which looks up the child views once. convert casts each data
 * entry to ItemBaseVO and passes it to bindItemView. bindItemView fills in the image, sales count,
 * name and prices and sets the in-cart label. It then attaches two click handlers. The card opens
 * the item detail page and logs "go_item". The cart icon either opens the SKU dialog or adds the
 * item directly, and then logs "go_add".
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
import com.jalnelix.transaction.util.nav.ItemNavigator;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.promotion.model.response.SearchCouponItemsResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class AddOnItemFromOrderAdapter extends BaseQuickAdapter {

    public static final int MAX_ITEM_COUNT = 100;

    private Context context;
    private String source;

    public AddOnItemFromOrderAdapter(Context mContext, String source) {
        this.context = mContext;
        this.source = source;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // The adapter's data list must hold only ItemBaseVO entries, or this cast throws
        // ClassCastException.
        bindItemView(baseViewHolder, (SearchCouponItemsResponse.ItemBaseVO) o, i);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_view_add_on_item_from_order, viewGroup, false);
        return new ViewHolder(view);
    }

    protected void bindItemView(BaseViewHolder holder, final SearchCouponItemsResponse.ItemBaseVO data, final int position) {
        // This cast holds because onCreateDefViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.itemImage.showImgWithUri(data.imgHead);
        // Zero sales hides the label. Larger counts are capped for display: sold 120000 passes the
        // string "99999+", while sold 42 passes the number 42, so the resource format must accept
        // both kinds of argument.
        if (data.sold == 0) {
            viewHolder.salesText.setVisibility(View.GONE);
        } else {
            String sold = String.format(context.getResources().getString(R.string.lib_transaction_recommend_sales), data.sold > 99999 ? "99999+" : data.sold);
            viewHolder.salesText.setVisibility(View.VISIBLE);
            viewHolder.salesText.setText(sold);
        }
        viewHolder.descText.setText(data.itemName);
        String promotionPriceStr = data.promotionPriceStr;
        // The promotion price string goes through TransactionUtil.doublePrecision before it
        // reaches the price view.
        viewHolder.finalPriceText.setPrice(TransactionUtil.doublePrecision(promotionPriceStr));

        // The struck-through original price is shown only when priceStr is non-empty and differs
        // from the promotion price. For example, price "59" with promotion "49" shows the 59 line,
        // while "49" with "49" hides it.
        if (!TextUtils.isEmpty(data.priceStr) && !data.promotionPriceStr.equals(data.priceStr)) {
            String originPriceStr = data.priceStr;
            viewHolder.originalPriceText.setText("\uFFE5" + originPriceStr);
            viewHolder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.originalPriceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.originalPriceText.setVisibility(View.GONE);
        }

        // Rows are recycled, so the listener is replaced on every bind and the closure captures
        // the data of the row being bound now.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemNavigator.openItemDetail(data.itemId);
                HashMap<String, String> params = new HashMap<>();
                params.put("itemId", data.itemId);
                params.put("shopId", data.shopId);
                TransactionUtil.commitClickEvent("go_item", params);
            }
        });
        // Both branches set visibility so that a recycled row does not keep the previous item's
        // in-cart state.
        if (data.inCart) {
            viewHolder.inCartText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.inCartText.setVisibility(View.GONE);
        }
        viewHolder.addCartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps are dropped here before any action or event is logged.
                if (TransactionUtil.isFastClick()) {
                    return;
                }
                // Items with SKUs go through the SKU dialog. Other items log "together_joincart"
                // and are added directly with an empty second argument. Either way the "go_add"
                // event below is logged.
                if (data.hasSku) {
                    WdTransaction.getInstance().showSkuDialog(data.itemId, "1");
                } else {
                    HashMap<String, String> p2 = new HashMap<>();
                    p2.put("itemId", data.itemId);
                    TransactionUtil.commitClickEvent("together_joincart", p2);
                    WdTransaction.getInstance().addCart(data.itemId, "", "1");
                }
                HashMap<String, String> p2 = new HashMap<>();
                p2.put("itemId", data.itemId);
                p2.put("shopId", data.shopId);
                TransactionUtil.commitClickEvent("go_add", p2);
            }
        });
    }

    /**
     * Holds the row's child views so that binding does no repeated findViewById calls.
     */
    public static class ViewHolder extends BaseViewHolder {
        public RelativeLayout itemLayout;
        public WdImageView itemImage;
        public TextView salesText;
        public TextView descText;
        public TransactionPriceTextView finalPriceText;
        public TextView originalPriceText;
        public TextView inCartText;
        public ImageView addCartIcon;

        public ViewHolder(View root) {
            super(root);
            itemLayout = root.findViewById(R.id.add_on_item);
            itemImage = root.findViewById(R.id.item_img);
            salesText = root.findViewById(R.id.item_sales_txt);
            descText = root.findViewById(R.id.item_des_txt);
            finalPriceText = root.findViewById(R.id.final_price);
            originalPriceText = root.findViewById(R.id.original_prize);
            inCartText = root.findViewById(R.id.item_already_in_cart_txt);
            addCartIcon = root.findViewById(R.id.add_cart);
        }
    }
}
