/*
 * Shows the gifts sent with an order, plus an optional link line that opens a
 * PresentDialogFragment for the present area. bind sets up the link from presentArea and then
 * rebuilds the gift rows, hiding the whole list when there are none. The adapter passed to the
 * constructor is kept in orderListener.
 */
package melrelor.deliveryholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.dialog.PresentDialogFragment;
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.PresentArea;

import java.util.List;

public class FullSendingHolder extends RecyclerView.ViewHolder {

    public LinearLayout sendingLayout;

    public TextView presentNumText;

    private ConfirmOrderAdapter orderListener;

    public FullSendingHolder(View itemView, ConfirmOrderAdapter listener) {
        super(itemView);

        sendingLayout = itemView.findViewById(R.id.full_sending_item_ll);
        presentNumText = itemView.findViewById(R.id.present_num_tv);

        orderListener = listener;
    }

    public void bind(List<ItemOrderModel> giftItems, final PresentArea presentArea,
                     final String finalShopId) {
        // The link line is hidden when there is no present area or its linkDesc is empty.
        if (presentArea == null || TextUtils.isEmpty(presentArea.linkDesc)) {
            presentNumText.setVisibility(View.GONE);
        } else {
            presentNumText.setVisibility(View.VISIBLE);
            presentNumText.setText(presentArea.linkDesc);
            presentNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog fragment is created on each tap, loaded with the area and shop
                    // id captured at bind time.
                    PresentDialogFragment fragment = new PresentDialogFragment();
                    fragment.setPresentData(presentArea, finalShopId);
                    PresentDialogFragment.showDialog(fragment, v.getContext());
                }
            });
        }
        // Rows are removed first so that rebinding does not stack duplicates.
        sendingLayout.removeAllViews();
        // A null or empty list hides the container instead of showing an empty block.
        if (giftItems != null && giftItems.size() > 0) {
            sendingLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < giftItems.size(); i++) {
                View itemLayout = LayoutInflater.from(sendingLayout.getContext()).inflate(R.layout.lib_transaction_send_item_view, sendingLayout, false);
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
                    skuNameTv.setVisibility(View.INVISIBLE);
                }
                priceTv.setText("¥" + PriceUtil2.formatPriceString(item.price));
                // Unlike FullGivingHolder, the original price is always shown, even when empty,
                // and is struck through.
                oriPriceTv.setText("¥" + PriceUtil2.formatPriceString(item.oriPrice));
                // These paint flags replace any existing ones with strike-through plus
                // anti-aliasing.
                oriPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                numTv.setText("×" + item.quantity);

                sendingLayout.addView(itemLayout);
            }
        } else {
            sendingLayout.setVisibility(View.GONE);
        }
    }
}
