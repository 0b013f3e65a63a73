/*
 * Binds a list of Video items to grid cells, each showing a thumbnail loaded from the video path
 * and a formatted duration, and reports taps through Listener. The adapter keeps its own list and
 * copies items in from callers' lists. Later changes to a caller's list therefore do not reach the
 * grid without another call.
 */
package com.fenvolin.videolib.gallery;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.videolib.R;
import com.fenvolin.videolib.gallery.utils.SmartTimeUtils;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.frescohunter.FrescoHunterFactory;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    private Context context;
    private List<Video> datas = new ArrayList<>();
    private VideoAdapter.Listener mListener;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    public void addDatas(List<Video> datas){
        if(datas!=null){
            // Takes the old size before appending so the inserted range starts at the first new
            // position; for example, 6 existing items plus 3 new ones notify positions 6 to 8.
            final int size = this.datas.size();
            this.datas.addAll(datas);
            notifyItemRangeInserted(size,datas.size());
        }
    }

    public void setNewDatas(List<Video> datas){
        // A null list is ignored and the current items stay; an empty list clears them.
        if(datas!=null){
            this.datas.clear();
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void clearDatas(){
        datas.clear();
        notifyDataSetChanged();
    }

    public void setListener(VideoAdapter.Listener listener) {
        this.mListener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_item_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        final Video video = datas.get(position);
        holder.text_duration.setText(SmartTimeUtils.getTimeStr(video.duration));
        // Initializes the image loader on the first bind if it is not yet initialized.
        if(!ImageHunter.isInitialized()){
            ImageHunter.init(new FrescoHunterFactory());
        }
        ImageHunter.with(context)
            .load(video.path)
            .into(holder.image);
        // A fresh listener on each bind captures the video for this position, so a recycled holder
        // reports the item last bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onItemClick(video);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public final class VideoHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView text_duration;

        VideoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text_duration = itemView.findViewById(R.id.text_duration);
        }
    }

    public interface Listener {
        void onItemClick(Video video);
    }
}
