/*
 * Shows add-on item suggestions in a plain RecyclerView, with a footer row after the last item
 * whenever the list is non-empty. getItemCount and getItemViewType decide which positions are
 * items and which is the footer. onCreateViewHolder and onBindViewHolder hand off to
 * createItemHolder and bindItemHolder, which inflate and fill the matching layout. The adapter
 * keeps the list given to its constructor and changes it in place through replaceItems and
 * clearItems, so the caller's list and the adapter's rows stay the same object.
 */
package com.jalnelix.transaction.cart.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.ItemNavigator;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.cart.model.ReItemModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddOnItemFromOrderAdapter extends RecyclerView.Adapter {

    public static final int TYPE_ITEM = 100;
    public static final int TYPE_FOOTER = 101;

    private Context context;
    private List<ReItemModel> items;
    private String source;

    public AddOnItemFromOrderAdapter(Context context, List<ReItemModel> items, String source) {
        this.context = context;
        this.items = items;
        this.source = source;
    }

    /**
     * Returns null for any view type other than TYPE_ITEM or TYPE_FOOTER. Only those two come from
     * getItemViewType.
     */
    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_add_on_item, parent, false);
            viewHolder = new ViewHolder(rootView, viewType);
        } else if (viewType == TYPE_FOOTER) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_list_footer, parent, false);
            viewHolder = new ViewHolder(rootView, viewType);
        }
        return viewHolder;
    }

    /**
     * Footer rows get no binding because their holder's item fields are never looked up.
     */
    public void bindItemHolder(ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM) {
            final ReItemModel item = items.get(position);
            holder.itemImage.showImgWithUri(item.itemImg);
            // Sales and price display follow the same rules as the other add-on adapter: an empty
            // or zero count hides the line, and a count above 99999 shows "99999+".
            if (!TextUtils.isEmpty(item.sold)) {
                if (Integer.parseInt(item.sold) != 0) {
                    int salesNum = Integer.parseInt(item.sold);
                    String sold = salesNum > 99999 ? "99999+" : item.sold;
                    String salesStr = String.format(context.getResources().getString(R.string.lib_transaction_recommend_sales),sold);
                    holder.salesText.setVisibility(View.VISIBLE);
                    holder.salesText.setText(salesStr);
                } else {
                    holder.salesText.setVisibility(View.GONE);
                }
            } else {
                holder.salesText.setVisibility(View.GONE);
            }

            holder.desText.setText(item.itemName);
            holder.finalPrice.setPrice(TransactionUtil.doublePrecision(item.price));
            // The original price is shown whenever it is present, even when it equals the final
            // price.
            if (TextUtils.isEmpty(item.oriPrice)) {
                holder.originalPrice.setVisibility(View.GONE);
            } else {
                holder.originalPrice.setText("\uffe5" + item.oriPrice);
                holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.originalPrice.setVisibility(View.VISIBLE);
            }

            // Reattached on each bind so the captured item follows the row through recycling.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String>map=new HashMap<>(1);
                    map.put("itemId", item.itemId);
                    TransactionUtil.commitClickEvent("together_item", map);

                    ItemNavigator.openItemDetail(item.itemId);
                }
            });

            if (item.inCart) {
                holder.inCartText.setVisibility(View.VISIBLE);
            } else {
                holder.inCartText.setVisibility(View.GONE);
            }

            holder.addCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops rapid repeat taps before any cart action.
                    if (TransactionUtil.isFastClick()) return;
                    // Items with hasSku 0 are added with the item's own skuId and quantity "1".
                    // Other items open the SKU picker instead.
                    if (item.hasSku == 0 ) {
                        Map<String,String> map = new HashMap<>();
                        map.put("itemId",item.itemId);
                        TransactionUtil.commitClickEvent("together_joincart", map);
                        WdTransaction.getInstance().addCart(item.itemId, item.skuId, "1");
                    } else {
                        WdTransaction.getInstance().showSkuDialog(item.itemId,"1");
                    }
                }
            });

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public WdImageView itemImage ;
        public TextView salesText ;
        public TextView desText;
        public TransactionPriceTextView finalPrice;
        public TextView originalPrice;
        public TextView inCartText;
        public ImageView addCartButton;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // the footer view has none of these child views
            if (viewType == TYPE_ITEM) {
                itemLayout = itemView.findViewById(R.id.add_on_item);
                itemImage = itemView.findViewById(R.id.item_img);
                salesText = itemView.findViewById(R.id.item_sales_txt);
                desText = itemView.findViewById(R.id.item_des_txt);
                finalPrice = itemView.findViewById(R.id.final_price);
                originalPrice = itemView.findViewById(R.id.original_prize);
                inCartText = itemView.findViewById(R.id.item_already_in_cart_txt);
                addCartButton = itemView.findViewById(R.id.add_cart);
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ViewHolder)holder, position);
    }

    /**
     * With three items this returns 4, and position 3 is the footer. An empty list gives 0 rows,
     * so no footer appears on its own.
     */
    @Override
    public int getItemCount() {
        // one extra row for the footer
        return (items != null && items.size() > 0) ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions from 0 to size-1 are items, and the single position equal to size is the
        // footer.
        return ((position < items.size()) ? TYPE_ITEM: TYPE_FOOTER);
    }

    /**
     * Null or empty input is ignored and the current rows stay, so clearItems is the way to empty
     * the list. The new elements are copied into the list held since construction rather than
     * replacing the reference.
     */
    public void replaceItems(List<ReItemModel> items) {
        if (items!= null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the shared list, and getItemCount then reports 0 so the footer disappears too.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null for any index outside the list, including the footer position.
     */
    public ReItemModel getItem(int index) {
        if (items != null && index >= 0 && index < items.size())
            return items.get(index);
        return null;
    }
}
