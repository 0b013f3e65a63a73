/*
 * Backs a full-screen image preview list in which each item is a pair whose first value, an image
 * URL, is what the row displays in a zoomable drawee. setItems replaces and appendItems extends
 * the adapter's own list, each followed by a full refresh. Tap and pinch callbacks go to the
 * PreviewListener, which must be set before rows are created because each holder reads it once, in
 * its constructor.
 */
package melrelor.buyertips;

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

import melrelor.buyertip.AppUtil2;

public class PreviewAdapter extends RecyclerView.Adapter {

    private PreviewListener listener;
    /**
     * Owned by the adapter: setItems copies entries in, so later changes to the caller's list do
     * not reach it.
     */
    private List<Pair<String, Integer>> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds PreviewViewHolder.
        bindItem((PreviewViewHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Pair<String, Integer>> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<Pair<String, Integer>> items) {
        this.items.addAll(items);
        // Refreshes the whole list rather than only the appended range.
        notifyDataSetChanged();
    }

    public PreviewViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_preview_item, parent, false);
        return new PreviewViewHolder(view);
    }

    public void bindItem(final PreviewViewHolder holder, int position) {
        holder.bindImage(items.get(position).first);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<Pair<String, Integer>> getItems() {
        // Returns the live internal list; changing it without a notify call leaves the
        // RecyclerView out of step.
        return items;
    }

    /**
     * Declared as an inner class so the holder can read the adapter's listener field.
     */
    public class PreviewViewHolder extends RecyclerView.ViewHolder {

        private RegionDecodeZoomableDrawee image;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.preview_item);
            // A holder created while no listener is set gets no tap or scale listeners from this
            // adapter, and keeps it that way when RecyclerView reuses it.
            if (listener != null) {
                image.getZoomableGestureHelper().setDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return listener.onSingleTapConfirmed2(e);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return listener.onDoubleTap2(e);
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Returning true consumes every event that makes up a double tap.
                        return true;
                    }
                });
                image.getZoomableGestureHelper().setScaleGestureListener(new ZoomableGestureHelper.OnScaleListener() {
                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // Only the end of a pinch is tracked, so each gesture counts once.
                        WDUT.trackClickEvent("pic_enlarge");
                    }

                    @Override
                    public void onScale(ScaleGestureDetector detector) {

                    }

                    @Override
                    public void onScaleBegin(ScaleGestureDetector detector) {

                    }
                });
            }
        }

        public void bindImage(String url) {
            // Long images are cropped around the focus point (0.5, 0), horizontal centre and top
            // edge, so the top of the image shows first; other images are not focus-cropped.
            if (AppUtil2.isLongImage(url)) {
                image.setFocusCrop(true);
                image.getHierarchy().setActualImageFocusPoint(new PointF(0.5F, 0));
            } else {
                image.setFocusCrop(false);
            }
            // The size parameters are appended after the long-image check, so that check sees the
            // URL as passed in.
            url = AppUtil2.appendImageSizeParams(url);

            AppUtil2.showRegionPhoto(image, url);
        }
    }

    public interface PreviewListener {
        /**
         * Both return values go back to the gesture detector as whether the tap was consumed.
         */
        boolean onSingleTapConfirmed2(MotionEvent event);

        boolean onDoubleTap2(MotionEvent event);
    }
}
