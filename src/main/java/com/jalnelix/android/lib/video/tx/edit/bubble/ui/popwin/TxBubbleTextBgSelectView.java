/*
 * A panel of bubble background choices, with one tappable tile per entry in BubbleInfoManager's
 * bubble list, each showing that bubble's icon. Tapping a tile marks it selected by swapping its
 * background and reports its index to the listener. Selection state is the single selectedIndex,
 * where -1 means none. Tile order follows the list order at construction, so a reported index maps
 * back into that list.
 */
package com.jalnelix.android.lib.video.tx.edit.bubble.ui.popwin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.common.utils.DensityUtil;
import com.jalnelix.android.lib.video.tx.edit.bubble.utils.BubbleInfoManager;
import com.jalnelix.android.lib.video.tx.edit.bubble.utils.TCBubbleInfo;

/**
 * 气泡背景选择面板
 */

public class TxBubbleTextBgSelectView extends LinearLayout {

    private LinearLayout contentLayout;

    /**
     * Index of the highlighted tile, or -1 when none is selected.
     */
    private int selectedIndex = -1;

    private OnBgSelectListener bgSelectListener;

    public TxBubbleTextBgSelectView(Context context) {
        super(context);
        initView();
    }

    public TxBubbleTextBgSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TxBubbleTextBgSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wd_video_bubble_select_layout, this);
        setOrientation(VERTICAL);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // Builds the tiles once from the list as it stands now; later changes to the list add no
        // tiles.
        for (int i = 0; i < BubbleInfoManager.getInstance().getBubbleInfos().size(); i++) {
            contentLayout.addView(createItemView(i));
        }
    }

    private View createItemView(final int position) {
        // Each entry must be a TCBubbleInfo because of the cast.
        final int drawableResourceId = ((TCBubbleInfo) BubbleInfoManager.getInstance().getBubbleInfos().get(position)).getIconDrawableResourceId();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.wd_video_bubble_bg_unselected_text);
        // Tiles are 64 by 36 dp with a 5 dp gap on the right, and they start with the unselected
        // background.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 64),
                DensityUtil.dip2px(getContext(), 36));
        layoutParams.setMargins(0, 0, DensityUtil.dip2px(getContext(), 5), 0);
        layout.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(drawableResourceId);
        layout.addView(imageView);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectIndex(position);
                // The listener is called even when this tile was already selected, because
                // setSelectIndex only skips the background change.
                if (bgSelectListener != null) {
                    bgSelectListener.onBgSelect(selectedIndex);
                }
            }
        });
        return layout;
    }

    public void setOnBgSelectCallBack(OnBgSelectListener listener) {
        bgSelectListener = listener;
    }

    public OnBgSelectListener getOnBgSelectCallBack() {
        return bgSelectListener;
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    public int getSelectIndex() {
        return selectedIndex;
    }

    /**
     * The same index does nothing; otherwise the old tile is reset and the new one highlighted.
     * Passing -1 clears the selection, while an index beyond the tiles is stored but highlights
     * nothing, so hasSelection still reports true.
     */
    public void setSelectIndex(int currentId) {
        if (selectedIndex == currentId)
            return;
        // clean old state
        if (selectedIndex != -1) {
            updateItemBackground(selectedIndex, false);
        }
        // set new state
        updateItemBackground(currentId, true);
        selectedIndex = currentId;
    }

    private void updateItemBackground(int index, boolean selected) {
        // Ignores -1 and any index past the last tile, leaving backgrounds unchanged.
        if (contentLayout.getChildCount() <= index || index == -1)
            return;

        if (selected) {
            contentLayout.getChildAt(index).setBackgroundResource(R.drawable.wd_video_bubble_bg_selected_text);
            return;
        }

        contentLayout.getChildAt(index).setBackgroundResource(R.drawable.wd_video_bubble_bg_unselected_text);
    }

    public interface OnBgSelectListener {
        void onBgSelect(int index);
    }
}
