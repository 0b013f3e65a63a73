package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.view.ShrinkFlowLayout;

import java.util.List;

/**
 * Head of the comment list: the filter tabs (all, good, medium, bad, pictures, appended, videos,
 * then the item's tags; two lines, expandable) and, for items with several SKUs, the button that
 * filters the comments by a chosen SKU.
 */
public class CommentHeadLayout extends LinearLayout {

    public interface IconClickListener {
        void iconClick(int position);
    }

    public interface ChooseBtnClickListener {
        void btnClick();
    }

    private final ShrinkFlowLayout tabsLayout;
    private final LinearLayout chooseSkuLl;
    private final TextView chooseSkuBtn;
    private final GradientDrawable chooseSkuBackground = new GradientDrawable();
    private ChooseBtnClickListener chooseBtnClickListener;

    public CommentHeadLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        chooseSkuLl = new LinearLayout(context);
        chooseSkuLl.setGravity(Gravity.CENTER_VERTICAL);
        chooseSkuLl.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), 0);
        chooseSkuBtn = new TextView(context);
        chooseSkuBtn.setText("选择款式");
        chooseSkuBtn.setTextSize(13);
        chooseSkuBtn.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        chooseSkuBackground.setCornerRadius(12 * density);
        chooseSkuBtn.setBackground(chooseSkuBackground);
        chooseSkuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseBtnClickListener != null) {
                    chooseBtnClickListener.btnClick();
                }
            }
        });
        chooseSkuLl.addView(chooseSkuBtn);
        chooseSkuLl.setVisibility(GONE);
        setChooseSkuSelected(false);
        addView(chooseSkuLl);

        tabsLayout = new ShrinkFlowLayout(context, 2);
        addView(tabsLayout);
    }

    public void setIconItemClick(final IconClickListener listener) {
        tabsLayout.setIconItemClick(new ShrinkFlowLayout.IconClickListener() {
            @Override
            public void iconClick(int position) {
                listener.iconClick(position);
            }
        });
    }

    public void setChooseBtnClick(ChooseBtnClickListener listener) {
        chooseBtnClickListener = listener;
    }

    /** While a tab's comments load, further tab taps are ignored; false lets them through again. */
    public void setIconIsClicked(boolean clicked) {
        tabsLayout.setIconIsClicked(clicked);
    }

    public void setChooseSkuLlShow(boolean show) {
        chooseSkuLl.setVisibility(show ? VISIBLE : GONE);
    }

    /** selectedTab: the name of the tab shown selected; none matching selects the first. */
    public void setTabs(List<String> tabs, String selectedTab) {
        tabsLayout.setTags(tabs, selectedTab);
    }

    /** A tab with nothing behind it (no pictures, no appended comments, no videos) is not offered. */
    public void disableTab(int position) {
        tabsLayout.hideItem(position);
    }

    public void setChooseSkuBtnContent(String content) {
        chooseSkuBtn.setText(content);
    }

    public void setChooseSkuSelected(boolean selected) {
        chooseSkuBtn.setSelected(selected);
        chooseSkuBtn.setTextColor(selected ? Color.WHITE : Color.rgb(0x37, 0x3C, 0x43));
        chooseSkuBackground.setColor(selected ? Color.rgb(0xD0, 0x2B, 0x2B) : Color.rgb(0xF2, 0xF2, 0xF2));
    }
}
