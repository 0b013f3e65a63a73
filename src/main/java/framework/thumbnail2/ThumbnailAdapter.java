/*
 * Shows a list of bitmaps as thumbnails in a RecyclerView, each in an ImageView forced to one
 * shared rounded width and height. The framework's create and bind callbacks forward to
 * createHolder and bindHolder, which do the work.
 */
package framework.thumbnail2;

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

/**
 * 视频Cover适配器
 *
 */
public class ThumbnailAdapter extends RecyclerView.Adapter {

  private List<Bitmap> bitmaps;

  float width, height;

  class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbnail;

    public ThumbnailViewHolder(View itemView, float width, float height) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.iv_video_progress_thumbnail);
      // Any existing params are cast to FrameLayout.LayoutParams, which needs the ImageView's
      // parent in the item layout to be a FrameLayout; Math.round turns 88.5 into 89.
      if (thumbnail.getLayoutParams() == null) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(width), Math.round(height));
        thumbnail.setLayoutParams(layoutParams);
      } else {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
        layoutParams.width = Math.round(width);
        layoutParams.height = Math.round(height);
        thumbnail.setLayoutParams(layoutParams);
      }
    }
  }

  public ThumbnailAdapter(List<Bitmap> bitmaps, float width, float height) {
    // A null list becomes an empty one, so getItemCount returns 0 instead of throwing; otherwise
    // the given list itself is kept.
    if (bitmaps == null) {
      this.bitmaps = new ArrayList<>();
    } else {
      this.bitmaps = bitmaps;
    }
    this.width = width;
    this.height = height;
  }


  public ThumbnailViewHolder createHolder(ViewGroup parent, int viewType) {
    // Inflating with a null parent drops the item root's XML layout params.
    return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdv_item_cover_img, null), width, height);
  }


  public void bindHolder(ThumbnailViewHolder holder, int position) {
    // position must lie between 0 and bitmaps.size() − 1; a recycled holder simply has its bitmap
    // replaced.
    Bitmap bitmap = bitmaps.get(position);
    holder.thumbnail.setImageBitmap(bitmap);
  }


  @Override
  public int getItemCount() {
    return bitmaps.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((ThumbnailViewHolder) holder, position);
  }
}
