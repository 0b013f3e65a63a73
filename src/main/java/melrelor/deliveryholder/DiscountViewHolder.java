/*
 * Binds one shop discount row in a RecyclerView. bind decodes a "shop,discount" index string and
 * looks up the ShopDiscount in the shop list, then shows it in the DiscountItemView. When the
 * discount offers a real choice, tapping the row opens a GiftCardDialogFragment carrying the
 * discount and the shop index.
 */
package melrelor.deliveryholder;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.dialog.GiftCardDialogFragment;
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.order.DiscountItemView;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.List;

public class DiscountViewHolder extends RecyclerView.ViewHolder {

    public DiscountItemView discountItemView;

    public DiscountViewHolder(View itemView) {
        super(itemView);
        discountItemView = itemView.findViewById(R.id.discount_item);
    }

    public void bind(final List<ShopInfo> shops, String indexStr, final ConfirmOrderAdapter.ConfirmOrderCallback callback){
        // indexStr is read as "shopIndex,discountIndex", so "1,0" picks the first discount of the
        // second shop; with fewer than two parts the method returns and the view keeps what it
        // showed before.
        String[] indexes = indexStr.split(",");
        if(indexes.length < 2) return;
        final int shopIndex = Integer.parseInt(indexes[0]);
        int discountIndex = Integer.parseInt(indexes[1]);
        final ShopInfo shopInfo = shops.get(shopIndex);
        final ShopDiscount discount = shopInfo.getDiscountList().get(discountIndex);
        discountItemView.setData(discount);

        // The row is clickable only when some options are unavailable or more than one option is
        // available; one available option and no unavailable ones leaves nothing to choose.
        if (CollectionUtil.isEmpty(discount.getUnOptionList()) && (CollectionUtil.isEmpty(discount.getOptionList()) || discount.getOptionList().size() <= 1)) {
            discountItemView.setClickable(false);
        } else {
            discountItemView.setClickable(true);
            discountItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftCardDialogFragment fragment = new GiftCardDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("discount_item", discount);
                    bundle.putInt("shop_index", shopIndex);
                    fragment.setArguments(bundle);
                    BaseDialogFragment.showFragment(fragment, v.getContext());
                }
            });
        }
    }

}
