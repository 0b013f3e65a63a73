/*
 * Shows a list of image URLs as thumbnails. A tap on any thumbnail routes to the large-image
 * viewer with the full URL list and the tapped index. The list is replaced wholesale through
 * setPicUrls, which refreshes the adapter.
 */
package melrelor.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list, so the adapter shows nothing before setPicUrls.
     */
    ArrayList<String> picUrls = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPicHolder((PicViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPicHolder(parent, viewType);
    }

    public PicViewHolder createPicHolder(ViewGroup parent, int viewType) {
        return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_order_custom_info_pic_layout, null));
    }

    /**
     * Position is final because the click listener captures the index from bind time.
     */
    public void bindPicHolder(PicViewHolder holder, final int position) {
        holder.picView.load(picUrls.get(position));
        holder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到查看大图
                Bundle bundle = new Bundle();
                // The viewer receives the whole list under "listUrl" and the starting index under
                // "position".
                bundle.putStringArrayList("listUrl", picUrls);
                bundle.putInt("position", position);
                WDBRoute.commentImage(v.getContext(), bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return picUrls.size();
    }


    public List<String> getPicUrls() {
        return picUrls;
    }

    /**
     * The list must be non-null, because getItemCount calls size on it. The same reference is
     * stored, so later changes to it show after a refresh.
     */
    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
        notifyDataSetChanged();
    }

    public static class PicViewHolder extends RecyclerView.ViewHolder {

        private WdImageView picView;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.pic);
        }
    }
}
