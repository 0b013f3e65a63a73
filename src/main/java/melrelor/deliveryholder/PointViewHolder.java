package melrelor.deliveryholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.vap.buy.model.Option;
import com.jalnelix.transaction.vap.buy.model.TransactionDiscount;

import java.util.List;

/**
 * An order-wide discount row (points, platform coupon) of the confirm-order list: its name, and a
 * tap that switches its first choice on or off.
 */
public class PointViewHolder extends RecyclerView.ViewHolder {

    public TextView logoText;
    public TextView valueText;

    public PointViewHolder(View itemView) {
        super(itemView);
        logoText = itemView.findViewById(R.id.point_logo);
        valueText = itemView.findViewById(R.id.point_value);
    }

    /**
     * key is the index of the discount in discountList.
     */
    public void bind(String key, List<TransactionDiscount> discountList, final ConfirmOrderAdapter.ConfirmOrderCallback callback) {
        final int index;
        try {
            index = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return;
        }
        if (discountList == null || index < 0 || index >= discountList.size()) {
            return;
        }
        final TransactionDiscount discount = discountList.get(index);
        logoText.setText(discount.getLogo());
        final Option option = discount.getOptionList() == null || discount.getOptionList().isEmpty() ? null : discount.getOptionList().get(0);
        valueText.setText(option == null ? "" : (option.getIsChecked() == 1 ? "✓ " : "") + (option.getTitle() == null ? "" : option.getTitle()));
        itemView.setOnClickListener(option == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.setIsChecked(option.getIsChecked() == 1 ? 0 : 1);
                if (callback != null) {
                    callback.onDiscountSelected(discount, index);
                }
            }
        });
    }
}
