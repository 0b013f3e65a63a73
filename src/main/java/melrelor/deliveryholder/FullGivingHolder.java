/*
 * Lists free gift items as inflated rows, each with image, name, SKU title, price, original price
 * and quantity. bind clears the container and rebuilds every row, so it can safely run again on
 * rebind.
 */
package melrelor.deliveryholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;

import java.util.List;

public class FullGivingHolder extends RecyclerView.ViewHolder {

    public LinearLayout giftLayout;

    public FullGivingHolder(View itemView) {
        super(itemView);

        giftLayout = itemView.findViewById(R.id.full_giving_item_ll);
    }

    public void bind(List<ItemOrderModel> giftItems) {
        // giftItems must be non-null; an empty list just leaves the container empty.
        giftLayout.removeAllViews();
        for (int i = 0; i < giftItems.size(); i++) {
            View itemLayout = LayoutInflater.from(giftLayout.getContext()).inflate(R.layout.lib_transaction_send_item_view, giftLayout, false);
            WDImageView headImg = itemLayout.findViewById(R.id.commodity_logo);
            TextView commodityNameTv = itemLayout.findViewById(R.id.commodity_name_tv);
            TextView skuNameTv = itemLayout.findViewById(R.id.sku_name_tv);
            TextView priceTv = itemLayout.findViewById(R.id.price_tv);
            TextView oriPriceTv = itemLayout.findViewById(R.id.original_price_tv);
            TextView numTv = itemLayout.findViewById(R.id.commodity_num_tv);
            ItemOrderModel item = giftItems.get(i);
            headImg.load(item.getItemHeadImg());
            commodityNameTv.setText(item.itemName);
            if (!TextUtils.isEmpty(item.itemSkuTitle)) {
                skuNameTv.setVisibility(View.VISIBLE);
                skuNameTv.setText(item.itemSkuTitle);
            } else {
                // INVISIBLE keeps the row height steady when there is no SKU title.
                skuNameTv.setVisibility(View.INVISIBLE);
            }
            priceTv.setText("¥" + PriceUtil2.formatPriceString(item.price));
            // The original price is hidden when empty and, unlike in FullSendingHolder, is not
            // struck through.
            if (!TextUtils.isEmpty(item.oriPrice)) {
                oriPriceTv.setVisibility(View.VISIBLE);
                oriPriceTv.setText("¥" + PriceUtil2.formatPriceString(item.oriPrice));

            } else {
                oriPriceTv.setVisibility(View.GONE);
            }
            // Quantity shows as a multiplication sign followed by the count.
            numTv.setText("×" + item.quantity);

            giftLayout.addView(itemLayout);
        }
    }
}
