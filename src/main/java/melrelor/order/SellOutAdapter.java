/*
 * Displays the goods in a partly sold-out order, one row per commodity with its name and head
 * image. setItems swaps in the list but does not refresh the adapter.
 */
package melrelor.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.BuyerCheckOrderResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

public class SellOutAdapter extends RecyclerView.Adapter {
    /**
     * Empty by default, so the count is 0 until setItems is called.
     */
    ArrayList<BuyerCheckOrderResponse.CommodityItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((SellOutViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SellOutViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent but attach set to false, so the root's layout parameters are
        // resolved against the RecyclerView while the RecyclerView does the attaching.
        return new SellOutViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_order_partly_order_sell_out_item, parent, false));
    }

    /**
     * Only the name and head image are bound; the other fields of the item are not displayed.
     */
    public void bindHolder(SellOutViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).item_name);
        holder.imageView.showImgWithUri(items.get(position).img_head);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sends no change notification, so it should be called before the adapter is attached or
     * followed by a notify call.
     */
    public void setItems(ArrayList<BuyerCheckOrderResponse.CommodityItem> items) {
        this.items = items;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    class SellOutViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        WdImageView imageView;

        public SellOutViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_goods_name);
            imageView = itemView.findViewById(R.id.img_good_pic);
        }
    }
}
