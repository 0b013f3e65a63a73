package com.jalnelix.android.wdb.shop.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;

/**
 * The shop's tab strip: the app's sliding tab strip, whose tabs are described by TabContent
 * entries handed out by the pager adapter (a TabContentProvider).
 */
public class ShopPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public ShopPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public ShopPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Marks the tab at position as selected, with the selected and normal typeface styles. */
    public void refreshTabState(int selectedStyle, int normalStyle, int position) {
        setTabStyle(selectedStyle, normalStyle, position);
    }

    /** One tab: its kind, what it shows (a title, or an image) and whether it wears a red dot. */
    public static class TabContent {
        public int type;
        public String content;
        public boolean showRedIcon;

        public TabContent(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /** Implemented by a pager adapter that describes its pages as TabContent. */
    public interface TabContentProvider {
        Object getTabContent(int position);

        int getTabType(int position);

        boolean isShowRedIcon(int position);
    }
}
