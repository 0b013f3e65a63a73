/*
 * Renders add-on item suggestions as list rows on top of a quick-adapter base class, where each
 * data element is a ReItemModel. The base class asks onCreateDefViewHolder for a row, which
 * inflates the add-on item layout into a ViewHolder that looks up its child views once. Each later
 * bind goes through convert into bindAddOnItem, which fills image, sales count, name, prices and
 * the in-cart marker. It also attaches click handlers that log an event and either open the item
 * detail or start the add-to-cart flow.
 */
package com.jalnelix.transaction.cart.adapter;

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
import com.jalnelix.transaction.vap.cart.model.ReItemModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddOnItemAdapter extends BaseQuickAdapter {

    /**
     * The list is handed straight to the base class, and every element must be a ReItemModel or
     * the cast in convert fails.
     */
    public AddOnItemAdapter(List data) {
        setNewData(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_add_on_item, parent, false);
        // Every row uses the same layout, so viewType is passed along but not used by the holder.
        return new ViewHolder(rootView,viewType);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        bindAddOnItem(holder, (ReItemModel) item, position);
    }

    public static class ViewHolder extends BaseViewHolder {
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

    /**
     * Every visibility is set in both branches because recycled rows keep whatever state the
     * previous item left behind.
     */
    protected void bindAddOnItem(BaseViewHolder baseViewHolder, final ReItemModel item , final int position) {
        final ViewHolder holder = (ViewHolder)baseViewHolder;
        holder.itemImage.showImgWithUri(item.itemImg);
        // Sales text shows only for a non-empty, non-zero count, and a count that is not an
        // integer makes parseInt throw. Large counts are capped in the text: "123456" shows as
        // "99999+" while "500" stays "500", then fills the sales string resource.
        if (!TextUtils.isEmpty(item.sold)) {
            if (Integer.parseInt(item.sold) != 0) {
                int salesNum = Integer.parseInt(item.sold);
                String sold = salesNum > 99999 ? "99999+" : item.sold;
                String salesStr = String.format(mContext.getResources().getString(R.string.lib_transaction_recommend_sales),sold);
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
        // The struck-through original price shows only when it is present and differs from the
        // final price as a string, so "10" and "10.00" count as different.
        if (TextUtils.isEmpty(item.oriPrice) || TextUtils.equals(item.oriPrice,item.price)) {
            holder.originalPrice.setVisibility(View.GONE);
        } else {
            holder.originalPrice.setText("\uffe5" + item.oriPrice);
            holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPrice.setVisibility(View.VISIBLE);
        }
        // Listeners are reattached on each bind so the captured item matches the row's current
        // data after recycling.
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
                // Rapid repeat taps are dropped so one press cannot add the item twice.
                if (TransactionUtil.isFastClick()) return;
                // Items without SKUs (hasSku 0) are logged and added directly with an empty SKU
                // and quantity "1". Any other value opens the SKU picker so the user chooses a
                // variant first.
                if (item.hasSku == 0 ) {
                    Map<String,String> map = new HashMap<>();
                    map.put("itemId",item.itemId);
                    TransactionUtil.commitClickEvent("together_joincart",map);
                    WdTransaction.getInstance().addCart(item.itemId,"","1");
                } else {
                    WdTransaction.getInstance().showSkuDialog(item.itemId,"1");
                }
            }
        });
    }


}
