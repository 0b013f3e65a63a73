package melrelor.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.vap.cart.model.SeperateBuyResp;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods' pictures of one separate-buy group, in a row.
 */
public class SeparateBuyItemAdapter extends RecyclerView.Adapter<SeparateBuyItemAdapter.PicHolder> {

    private final List<SeperateBuyResp.Item> items = new ArrayList<>();

    public void setData(List<SeperateBuyResp.Item> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        WdImageView image = new WdImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 8;
        image.setLayoutParams(params);
        return new PicHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull PicHolder holder, int position) {
        ((WdImageView) holder.itemView).showImgWithUri(items.get(position).itemImg);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        PicHolder(WdImageView itemView) {
            super(itemView);
        }
    }
}
