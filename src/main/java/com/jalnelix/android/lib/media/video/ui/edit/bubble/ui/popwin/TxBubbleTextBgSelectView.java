/*
 * Lists one tappable item per bubble style from BubbleInfoRepository and tracks a single
 * selection. Each item shows the style's icon on an unselected background. A tap moves the
 * selected background to that item through setSelectIndex, then reports its index to
 * BgSelectListener. selectIndex is -1 while nothing is selected.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.common.utils.DimenUtils;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.BubbleInfoRepository;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.TCBubbleInfo;

public class TxBubbleTextBgSelectView extends LinearLayout {
    private LinearLayout contentLayout;
    private BgSelectListener onBgSelectListener;
    private int selectIndex = -1;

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
        LayoutInflater.from(getContext()).inflate(R.layout.wdv_video_bubble_select_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // Child position i matches list position i, which the selection code relies on when it
        // looks up children by index.
        for (int index = 0; index < BubbleInfoRepository.getInstance().getBubbleInfoList(getContext()).size(); ++index) {
            contentLayout.addView(createItemView(index));
        }
    }

    private View createItemView(final int index) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.wdv_video_bubble_bg_unselected_text);
        // Each item is 64 by 36 dp with a 5 dp gap on its right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(getContext(), 64.0f), DimenUtils.dpToPx(getContext(), 36.0f));
        layoutParams.setMargins(0, 0, DimenUtils.dpToPx(getContext(), 5.0f), 0);
        linearLayout.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(((TCBubbleInfo) BubbleInfoRepository.getInstance().getBubbleInfoList(getContext()).get(index)).getIconDrawable());
        linearLayout.addView(imageView);
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called on every tap, even on the item already selected, since
                // only the background update is skipped for it.
                setSelectIndex(index);
                if (onBgSelectListener != null)
                    onBgSelectListener.onBgSelect(selectIndex);
            }
        });
        return linearLayout;
    }

    public BgSelectListener getOnBgSelectCallBack() {
        return onBgSelectListener;
    }

    public void setOnBgSelectCallBack(BgSelectListener callBack) {
        this.onBgSelectListener = callBack;
    }

    public boolean hasSelection() {
        return selectIndex != -1;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * 设置第{@code selectIndex}的子view被选择中
     *
     * @param selectIndex 要刷新的view的index
     */
    public void setSelectIndex(int selectIndex) {
        // Reselecting the current index changes nothing. Otherwise the old item is reset before
        // the new one is marked, so only the current index shows the selected background.
        if(this.selectIndex==selectIndex) return;
        if(this.selectIndex!=-1){
            updateItemBackground(this.selectIndex,false);
        }
        updateItemBackground(selectIndex,true);
        // An index of -1 clears the selection; an index with no matching child is still stored,
        // though no background changes.
        this.selectIndex = selectIndex;
    }

    private void updateItemBackground(int index,boolean isSelected){
        // Ignores -1 and any index at or beyond the child count.
        if (contentLayout.getChildCount() > index && index != -1) {
            if(isSelected){
                contentLayout.getChildAt(index).setBackgroundResource(R.drawable.wdv_video_bubble_bg_selected_text);
            }else {
                contentLayout.getChildAt(index).setBackgroundResource(R.drawable.wdv_video_bubble_bg_unselected_text);
            }
        }
    }

    public interface BgSelectListener {
        void onBgSelect(int pos);
    }
}
