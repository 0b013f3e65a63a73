/*
 * Shows a list of bitmaps as fixed-size thumbnails in a RecyclerView. Each holder is inflated from
 * a layout and has its image view forced to the given size. The adapter binds items by looking up
 * the same position in the list and setting that bitmap on the holder's image view.
 */
package melrelor.thumbnail;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.video.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private List<Bitmap> bitmaps;
    float thumbWidth;
    float thumbHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBitmap((ThumbnailHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public ThumbnailAdapter(List<Bitmap> bitmaps, float thumbWidth, float thumbHeight) {
        // A null list becomes an empty one, so getItemCount returns 0 and no item is bound.
        if (bitmaps == null){
            this.bitmaps = new ArrayList<>();
        } else {
            // The caller's list is kept as is, not copied, so its later changes show up after the
            // usual notify calls.
            this.bitmaps = bitmaps;
        }
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the root view without layout params, and these are
        // set below instead.
        return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdv_item_cover_img,null),
                thumbWidth,thumbHeight);
    }

    public void bindBitmap(ThumbnailHolder holder,int position){
        // The position must lie within the list, or get throws.
        Bitmap bitmap = bitmaps.get(position);
        holder.thumbnail.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        public ThumbnailHolder(View itemView,float thumbWidth,float thumbHeight) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_video_progress_thumbnail);
            // Sizes are rounded to whole pixels, so 45.5 becomes 46.
            if (thumbnail.getLayoutParams() == null){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(thumbWidth),Math.round(thumbHeight));
                thumbnail.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
                params.width = Math.round(thumbWidth);
                params.height = Math.round(thumbHeight);
                thumbnail.setLayoutParams(params);
                }
            }
        }

    }
