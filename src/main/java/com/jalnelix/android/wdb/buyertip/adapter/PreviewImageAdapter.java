/*
 * Feeds a RecyclerView with zoomable preview images, one per pair; only each pair's String, used
 * as the image URL, is read when binding. replaceItems and appendItems change the backing list and
 * then refresh every row. Each view holder connects its zoomable view's gesture helper to the
 * adapter's TapListener when the holder is built, so setTapListener must be called before holders
 * are created; holders built while it is null get no tap or pinch handling. Binding turns on
 * top-focused cropping for some URLs, then formats the URL and loads it.
 */
package com.jalnelix.android.wdb.buyertip.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.R;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableGestureHelper;

import java.util.ArrayList;
import java.util.List;

import melrelor.utils.UiUtils;

public class PreviewImageAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, also returned as-is by getItems; the Integer half of each pair is not read by
     * this adapter.
     */
    private List<Pair<String, Integer>> items;
    private TapListener tapListener;

    public PreviewImageAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a PreviewImageVH for every view type.
        bindItem((PreviewImageVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the argument, so later
     * changes to the caller's list do not reach the adapter.
     */
    public void replaceItems(List<Pair<String, Integer>> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<Pair<String, Integer>> items) {
        this.items.addAll(items);
        // Refreshes all rows rather than reporting an inserted range, so every visible item
        // rebinds.
        notifyDataSetChanged();
    }

    public PreviewImageVH inflateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_buyer_tips_preview_item, parent, false);
        return new PreviewImageVH(view);
    }

    public void bindItem(PreviewImageVH holder, int position) {
        holder.bindImage(items.get(position).first);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy; changing it without a notify call leaves the shown rows
     * out of step with the data.
     */
    public List<Pair<String, Integer>> getItems() {
        return items;
    }

    public class PreviewImageVH extends RecyclerView.ViewHolder {
        private RegionDecodeZoomableDrawee imageView;

        public PreviewImageVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.preview_item);
            // Checked once here, so a listener set afterwards never reaches this holder.
            if (null != tapListener) {
                imageView.getZoomableGestureHelper().setDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return tapListener.onSingleTapConfirmed2(e);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return tapListener.onDoubleTap2(e);
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Reports every event inside a double-tap gesture as handled.
                        return true;
                    }
                });
                imageView.getZoomableGestureHelper().setScaleGestureListener(new ZoomableGestureHelper.OnScaleListener() {
                    @Override
                    public void onScaleBegin(ScaleGestureDetector detector) {

                    }

                    @Override
                    public void onScale(ScaleGestureDetector detector) {

                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // Only the end of a pinch is tracked, so one event is logged per zoom
                        // gesture.
                        WDUT.trackClickEvent("pic_enlarge");
                    }
                });
            }
        }

        public void bindImage(String url) {
            if (UiUtils.needsTopCrop(url)) {
                imageView.setFocusCrop(true);
                // Focus point (0.5, 0.0) is centred horizontally and on the top edge, so the crop
                // keeps the top of the image.
                imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
            } else {
                imageView.setFocusCrop(false);
            }
            // Formatting comes after the crop check, so needsTopCrop sees the URL as stored in the
            // list.
            url = UiUtils.formatImageUrl(url);
            UiUtils.loadImage(imageView, url);
        }
    }

    /**
     * Callbacks forwarded from each holder's double-tap listener; their return values become the
     * gesture helper's results.
     */
    public interface TapListener {
        boolean onSingleTapConfirmed2(MotionEvent e);

        boolean onDoubleTap2(MotionEvent e);
    }
}
