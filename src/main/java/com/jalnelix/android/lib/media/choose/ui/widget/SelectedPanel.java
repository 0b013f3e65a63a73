/*
 * Shows the bar of chosen media: a horizontal thumbnail list backed by AssetPanelAdapter, a count
 * tip, an order tip and two action buttons. Taps on thumbnails, taps on delete, and drag reorders
 * from an ItemTouchHelper go to the registered item listeners, while button taps go to a
 * SelectDoneListener. Adding, replacing or removing assets shows the panel, updates the adapter,
 * scrolls to a thumbnail and recomputes the tips from PickerConfig and the SelectionItemCollection
 * singleton, so those must already reflect the current selection. Button state can change at once
 * or after a delay on a main-thread handler.
 */
package com.jalnelix.android.lib.media.choose.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.ut.UtEvent;
import com.jalnelix.android.lib.media.base.ut.UtReporter;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.PickerItemTouchCallback;
import com.jalnelix.android.lib.media.choose.ui.adapter.AssetPanelAdapter;

import java.util.List;

import melrelor.listener.OnItemClickListener;
import melrelor.listener.OnItemMoveListener;
import melrelor.listener.OnItemOperationListener;

@SuppressLint("ViewConstructor")
public class SelectedPanel extends FrameLayout {

    private AssetPanelAdapter thumbAdapter;

    private RecyclerView thumbList;

    private OnItemOperationListener itemOperationListener;

    private TextView countTips;
    private TextView orderTips;
    private Button doneButton;
    private Button oneFilmButton;

    private OnItemClickListener itemClickListener;

    private SelectDoneListener doneListener;

    /**
     * Bound to the main looper, so the delayed button update runs on the UI thread whichever
     * thread posts it.
     */
    private final Handler clickableHandler = new Handler(Looper.getMainLooper());

    public SelectedPanel(Context context) {
        super(context);
        initViews(context);
    }

    public SelectedPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SelectedPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.choose_selected_panel, this);

        thumbList = findViewById(R.id.create_selected_thumb_list);
        // Thumbnails run left to right in one row.
        thumbList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        thumbList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = lp.getViewLayoutPosition();
                // Every thumbnail except the first gets a left gap of the divider size, so space
                // appears only between items.
                if(position==0){
                    outRect.left = 0;
                }else{
                    outRect.left = view.getResources().getDimensionPixelSize(R.dimen.choose_select_panel_list_item_div);
                }

            }
        });

        orderTips = findViewById(R.id.create_selected_order_tips);
        countTips = findViewById(R.id.create_capture_count_tips);
        doneButton = findViewById(R.id.create_capture_done);
        oneFilmButton = findViewById(R.id.create_one_film);

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneListener!=null) {
                    doneListener.onDoneClick(v);
                }

            }
        });

        oneFilmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneListener!=null) {
                    doneListener.onOneFilmClick(v);
                }
            }
        });

        thumbAdapter = new AssetPanelAdapter();
        thumbList.setAdapter(thumbAdapter);
        thumbAdapter.setListener(new AssetPanelAdapter.PanelListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemView, position);
                }
            }

            @Override
            public void onDeleteClick(View itemView, int position) {
                // Only the position is passed on; the adapter's data is not changed here.
                if (itemOperationListener != null) {
                    itemOperationListener.onItemDelete(position);
                }
            }
        });

        ItemTouchHelper help = new ItemTouchHelper(new PickerItemTouchCallback(new OnItemMoveListener() {
            @Override
            public void onItemMove(RecyclerView recyclerView, int oldPosition, int newPosition) {
                // notifyItemMoved only moves the row on screen; reordering the underlying list is
                // left to the listener.
                thumbAdapter.notifyItemMoved(oldPosition,newPosition);
                if(itemOperationListener != null){
                    itemOperationListener.onItemMove(recyclerView,oldPosition,newPosition);
                }
            }

            @Override
            public void onItemMoveEnd(int oldPosition, int newPosition) {
                if(itemOperationListener != null){
                    itemOperationListener.onItemMoveEnd(oldPosition,newPosition);
                }
            }
        }));
        help.attachToRecyclerView(thumbList);

        // Setting a click listener makes the panel clickable, so taps on its background are
        // consumed here and do not reach views behind it.
        setOnClickListener(v -> onPanelClick(v));
        // A null asset sets the starting count tip for the current config.
        updateCountTips(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops this panel's own pending setDoneClickableDelayed work, so it does not run after
        // detach. Work that other views posted to the window's handler is left alone.
        clickableHandler.removeCallbacksAndMessages(null);
    }
    private static void onPanelClick(View view) {

    }

    public void hideOneFilm(){
        oneFilmButton.setVisibility(GONE);
    }

    public void showOneFilm(String source){
        oneFilmButton.setVisibility(VISIBLE);
        // Each call reports a click event with the given source, including calls made while the
        // button is already visible.
        UtReporter.reportClick(UtEvent.PAGE_ID,"one_film_button",source,null);
    }

    public boolean isOneFilmHidden(){
        return oneFilmButton.getVisibility() == GONE;
    }

    public void hidePanel() {
        // The adapter is emptied before hiding, so the panel shows no thumbnails until assets are
        // supplied again.
        thumbAdapter.clearAssets();
        setVisibility(GONE);

    }

    public void hideThumbList() {
        thumbAdapter.clearAssets();
        if (thumbList!=null) {
            thumbList.setVisibility(GONE);
        }
    }

    public boolean isThumbListEmpty() {
        // True only when the adapter has no items and the list is GONE; an empty list that is
        // still visible gives false.
        if (thumbAdapter.getItemCount() == 0 && thumbList!=null && thumbList.getVisibility() == GONE) {
            return true;
        }
        return false;
    }

    public void setCurrentItem(int position) {
        // scrollToThumb ignores positions outside the adapter's range, but the adapter is still
        // told to select the position.
        scrollToThumb(position);
        if (thumbAdapter != null) {
            thumbAdapter.setSelectedPosition(position);
        }
    }

    public void setSelectedItemList(final List<PickerAsset> assets) {
        showPanel();
        showThumbList();
        // The replacement runs on the next animation frame, after the show calls above, and reads
        // the assets list at that moment. It scrolls to the last index; an empty list gives -1,
        // which scrollToThumb ignores.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                thumbAdapter.replaceAssets(assets);
                scrollToThumb(assets.size() - 1);
            }
        });

    }


    private void showThumbList() {
        if (thumbList.getVisibility() == GONE) {
            thumbList.setVisibility(VISIBLE);
        }
    }

    private void showPanel() {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    public void setOnItemOperationListener(OnItemOperationListener listener) {
        this.itemOperationListener = listener;
    }

    public void setOnSelectDoneClickListener(SelectDoneListener listener) {
        this.doneListener = listener;
    }

    public void setDoneButtonText(String text) {
        doneButton.setText(text);
    }

    public void setDoneButtonEnable(boolean enable) {
        doneButton.setEnabled(enable);
    }

    /**
     * Sets both the clickable and the enabled flags on both buttons together, whereas
     * setDoneButtonEnable changes only the done button.
     */
    public void setDoneButtonClickable(boolean clickable) {
        doneButton.setClickable(clickable);
        doneButton.setEnabled(clickable);
        oneFilmButton.setClickable(clickable);
        oneFilmButton.setEnabled(clickable);
    }

    private void applyDoneClickable(boolean clickable) {
        setDoneButtonClickable(clickable);
    }

    /**
     * Negative delays are treated as 0. Each call queues its own update, so when several are
     * pending the one that runs last decides the state.
     */
    public void setDoneClickableDelayed(boolean clickable, int delay) {
        if (delay < 0) {
            delay = 0;
        }

        clickableHandler.postDelayed(() -> applyDoneClickable(clickable), delay);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public View findThumbView(int position) {
        // Returns null when no view is laid out for that position, for example when it is scrolled
        // off screen.
        return thumbList.getLayoutManager().findViewByPosition(position);
    }

    public void scrollToThumb(int position) {
        if (thumbList.getLayoutManager() == null) {
            return;
        }
        if (position < 0) {
            return;
        }

        // Example: with 3 items, positions 0 to 2 scroll; 3 and above return without scrolling, as
        // do negative positions.
        if (thumbList.getAdapter().getItemCount() <= position) {
            return;
        }
        thumbList.getLayoutManager().scrollToPosition(position);
    }

    public Point getThumbLocation(int position) {
        // A position with no bound view gives (0, 0), which callers cannot tell apart from an item
        // at the window origin.
        RecyclerView.ViewHolder viewHolder = thumbList.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return new Point(0, 0);
        }
        int[] locationArr = new int[2];
        viewHolder.itemView.getLocationInWindow(locationArr);
        return new Point(locationArr[0], locationArr[1]);
    }

    public void addAsset(PickerAsset asset) {
        showPanel();
        showThumbList();
        // The scroll waits for the next global layout, so the new last item is counted when
        // scrollToPosition runs; the listener removes itself on its first call.
        thumbAdapter.addAsset(asset);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToThumb(thumbAdapter.getItemCount() - 1);
            }
        });
        updateCountTips(asset);
        updateOrderTips();

        // Adding any asset that is not an image hides the one-film button; adding an image does
        // not show it again.
        if (!asset.isImage()) {
            hideOneFilm();
        }
    }

    /**
     * Picks the count tip text. Image-only and video-only configs choose one of three formats by
     * comparing min and max. Mixed configs pick the image limit or the video limit from the
     * current selection and from the asset just added or removed.
     */
    private void updateCountTips(PickerAsset asset) {
        if (PickerConfig.getDefault().isImageOnly()) {
            int max = SelectionItemCollection.getInstance().getMaxImageCount();
            int min = SelectionItemCollection.getInstance().getMinCount();
            // Example: min 1 and max 9 use the first format with 9; min 2 and max 9 use the second
            // with 2 and 9; min 9 and max 9 use the third with 9.
            if(min <= 1 && min!=max){
                countTips.setText(String.format(getResources().getString(R.string.choose_select_picture_count_tips), max));
            }else if(min >= 1 && min!=max){
                countTips.setText(String.format(getResources().getString(R.string.choose_select_picture_count_tips2), min,max));
            }else if(min == max){
                countTips.setText(String.format(getResources().getString(R.string.choose_select_picture_count_tips3), max));
            }
        } else if (PickerConfig.getDefault().isVideoOnly()) {
            int max = PickerConfig.getDefault().maxVideoCount;
            // Here min is read from maxTotalCount; when it is below 1 and differs from max, only
            // max is shown.
            int min = PickerConfig.getDefault().maxTotalCount;
            if(min < 1 && min!=max){
                countTips.setText(String.format(getResources().getString(R.string.choose_select_video_count_tips), max));
            }else if(min >= 1 && min!=max){
                countTips.setText(String.format(getResources().getString(R.string.choose_select_video_count_tips2), min,max));
            }else if(min == max){
                countTips.setText(String.format(getResources().getString(R.string.choose_select_video_count_tips3), max));
            }
        } else {
            // 未选视频、已选至少一项，且当前asset为空或是图片时，显示照片数量上限
            boolean showPhotoMaxCountText = SelectionItemCollection.getInstance().getVideoCount() == 0
                    && SelectionItemCollection.getInstance().getSelectedCount() >= 1
                    && (asset == null
                    || (asset != null && (asset.isGif() || asset.isImage()))
            );

            // 已选至少一项，且当前asset是视频时，显示视频数量上限
            boolean showVideoMaxCountText = SelectionItemCollection.getInstance().getSelectedCount() >= 1
                    && asset != null
                    && asset.isVideo();

            // Example: no videos, two items selected and a GIF just added gives the image limit; a
            // video just added gives the video limit; with nothing selected the general tip is
            // shown.
            if (showPhotoMaxCountText) {
                showCountText(String.format(getResources().getString(R.string.choose_select_picture_count_tips),
                        SelectionItemCollection.getInstance().getMaxImageCount()));
            } else if (showVideoMaxCountText) {
                showCountText(String.format(getResources().getString(R.string.choose_select_video_count_tips),
                        SelectionItemCollection.getInstance().getMaxVideoCount()));
            } else {
                showCountText((String) null);
            }
        }
    }

    public void showCountText(String countText) {
        if (countText != null) {
            countTips.setText(countText);
        } else {
            // Null text falls back to the general media tip, built from the image limit and
            // PickerConfig's maxVideoCount, and also refreshes the order tip.
            int max = SelectionItemCollection.getInstance().getMaxImageCount();
            int min = PickerConfig.getDefault().maxVideoCount;
            countTips.setText(
                    String.format(getResources()
                            .getString(R.string.choose_select_media_count_tips), max, min));
            updateOrderTips();
        }
    }

    private void updateOrderTips() {
        if (thumbAdapter.getItemCount() > 0) {
            orderTips.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the tip's space in the layout while the list is empty.
            orderTips.setVisibility(INVISIBLE);
        }
    }

    public void removeAsset(PickerAsset asset) {
        // The asset is removed first, so the tips are worked out from the selection that remains.
        thumbAdapter.removeAsset(asset);
        updateCountTips(asset);
        updateOrderTips();
    }

    public void setSelectedCount(int count){
        // The label is built from count. A count below 1 also hides the one-film button; a higher
        // count never shows it again.
        setDoneButtonText(String.format("下一步(%s)", count));
        if(count<1){
            hideOneFilm();
        }
    }

    public interface SelectDoneListener {

        void onDoneClick(View v);
        void onOneFilmClick(View v);


    }


}
