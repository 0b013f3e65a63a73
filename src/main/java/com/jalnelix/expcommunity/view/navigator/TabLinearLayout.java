/*
 * A row of channel title tabs that a scrolling navigator fills, restyles and reads positions from.
 * setTabItem replaces every child with a single-line, centred TabTextView per channel in the given
 * style; selectTab and resetTabs only switch a tab's text colour and fake-bold flag between the
 * selected and normal styles.
 */
package com.jalnelix.expcommunity.view.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.vap.community.model.RecommendedIndexData;

import java.util.List;

public class TabLinearLayout extends LinearLayout {


    /**
     * Style given to every tab that createTab builds; the four margins become each tab's
     * LayoutParams margins.
     */
    private int selectedTextColor ;
    private int normalTextColor ;
    private float textSize;
    private int itemMarginBottom;
    private int itemMarginTop;
    private int itemMarginLeft;
    private int itemMarginRight;
    /**
     * Holds the list passed to setTabItem itself, not a copy.
     */
    private List<RecommendedIndexData.Channel> channels;


    public TabLinearLayout(Context context,int selectedColor,int normalColor, float textSize, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        super(context);
         applyStyle(selectedColor,normalColor,textSize,leftMargin,rightMargin,topMargin,bottomMargin);
    }

    private void applyStyle( int selectedTextColor,int normalTextColor, float textSize, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        this.selectedTextColor = selectedTextColor;
        this.normalTextColor = normalTextColor;
        this.textSize = textSize;
        this.itemMarginLeft = leftMargin;
        this.itemMarginRight = rightMargin;
        this.itemMarginTop = topMargin;
        this.itemMarginBottom = bottomMargin;

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * A tab wraps its text's width and fills the row's height. It starts in the normal colour
     * without fake bold, so a freshly built row has no selected tab.
     */
    private TabTextView createTab(RecommendedIndexData.Channel data) {
        TabTextView tabView = new TabTextView(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT
        );
        params.bottomMargin = itemMarginBottom;
        params.topMargin = itemMarginTop;
        params.leftMargin = itemMarginLeft;
        params.rightMargin = itemMarginRight;
        tabView.setGravity(Gravity.CENTER);
        tabView.setChannelId(Integer.valueOf(data.circleId));
        tabView.setChannelName(data.circleName);
        tabView.setText(data.circleName);
        tabView.setTextSize(textSize);
        tabView.setTextColor(normalTextColor);
        tabView.getPaint().setFakeBoldText(false);
        tabView.setLayoutParams(params);
        tabView.setSingleLine();

        return tabView;
    }


    /**
     * Only the tab at index is styled and the others are left as they are, so callers call
     * resetTabs first to keep a single selected tab. If index is out of range, getChildAt yields
     * null, the instanceof check fails and nothing changes.
     */
    public void selectTab(int index) {
        View childtab = getChildAt(index);
        if(childtab instanceof TextView){
            ((TextView) childtab).setTextColor(selectedTextColor);
            ((TextView) childtab).getPaint().setFakeBoldText(true);
        }
    }

    public void resetTabs() {
        for(int i = 0 ; i < getChildCount() ; i ++ ) {
            View childTab = getChildAt(i);
            if(childTab instanceof TextView) {
                ((TextView)childTab).setTextColor(normalTextColor);
                ((TextView)childTab).getPaint().setFakeBoldText(false);
            }
        }
    }

    /**
     * A null or empty list returns early and keeps the current tabs; any other list replaces them
     * all, one tab per channel in list order.
     */
    public void setTabItem(List<RecommendedIndexData.Channel> indexDatas) {
        if(indexDatas == null || indexDatas.size() <= 0){
            return ;
        }
        // Clearing first keeps repeated calls from appending a second set of tabs.
        removeAllViews();
        this.channels = indexDatas;
        for(RecommendedIndexData.Channel data:channels) {
            TabTextView tab =  createTab(data);
            addView(tab);
        }

    }


}
