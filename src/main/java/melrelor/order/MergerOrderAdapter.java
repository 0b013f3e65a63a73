/*
 * Fills a ListView-style adapter with merged-order rows. Each row shows a shop name, item count,
 * price and an optional description. setOrders swaps the data and a single highlight flag together
 * and then refreshes. Every row reads that flag, which selects a red price and hides descriptions.
 * Row views are reused through the view tag, which holds the holder.
 */
package melrelor.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.BuyerPayUrlResponse;

import java.util.List;

public class MergerOrderAdapter extends BaseAdapter {
    private List<BuyerPayUrlResponse.MergerOrder> orders;
    /**
     * Applies to every row at once, not per order.
     */
    private boolean highlight;

    private Context context;

    public MergerOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so it is only valid for positions below getCount, which is 0
        // while orders is null.
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MergerOrderViewHolder holder = null;
        // A new view is inflated only when none is offered for reuse, and its holder is stored as
        // the tag. A reused view gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_order_item_list_merge_order, null);
            holder = new MergerOrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MergerOrderViewHolder) convertView.getTag();
        }

        holder.bind(orders.get(position), highlight);


        return convertView;
    }

    /**
     * Replaces both the list and the flag, then refreshes every visible row.
     */
    public void setOrders(List<BuyerPayUrlResponse.MergerOrder> orders, boolean highlight) {
        this.orders = orders;
        this.highlight = highlight;
        notifyDataSetChanged();
    }

    public static class MergerOrderViewHolder {
        private TextView nameView;
        private TextView countView;
        private TextView priceView;
        private TextView descView;

        public MergerOrderViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            priceView = itemView.findViewById(R.id.tv_price);
            descView = itemView.findViewById(R.id.tv_desc);
        }

        public void bind(BuyerPayUrlResponse.MergerOrder order, boolean highLight) {
            nameView.setText(order.getShop_name());
            // The count reads like "(共3件)" for total_items 3.
            countView.setText("(共" + order.getTotal_items() + "件)");
            // Highlighted prices use red (0xFFF2263F), and others use dark grey (0xFF333333).
            if (highLight) {
                priceView.setTextColor(0xFFF2263F);
            } else {
                priceView.setTextColor(0xFF333333);
            }

            String price = order.getTotal_price();
            // A non-empty wei_point is added on a second line. For example, total_price "12.50"
            // with wei_point "30" displays as "12.50", a line break, then "+30分".
            if (!TextUtils.isEmpty(order.getWei_point())) {
                price += "\n+" + order.getWei_point() + "分";
            }
            priceView.setText(price);

            // Descriptions appear only in non-highlighted mode and only when the text is
            // non-empty; otherwise the view is removed from layout.
            if (!highLight && !TextUtils.isEmpty(order.getDesc())) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(order.getDesc());
            } else {
                descView.setVisibility(View.GONE);
            }
        }
    }
}
