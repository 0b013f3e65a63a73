/*
 * Adjusts toolbar-like views: one method sets an outline built with the given shadow alpha, and
 * the other grows top padding by the status bar height. Both do nothing for a null view or when
 * WDBVersionUtil.isAfterL() is false.
 */
package com.jalnelix.android.wdb.business.tool;

import android.view.View;
import android.view.ViewGroup;

/**
 * Toolbar适配工具
 */
public class WDBToolbarUtils {

    /**
     * 设置Toolbar阴影的透明度
     * @param alpha  透明度
     */
    public static void setupShadowAlpha(View view, float alpha) {
        if(view != null && WDBVersionUtil.isAfterL()) {
            view.setOutlineProvider(new WDBOutLine.OutlineRect(alpha));
        }
    }

    /**
     * 按StatusBar的高度增加顶部内边距
     */
    public static void setupStatusPadding(View view) {
        if(view != null && WDBVersionUtil.isAfterL()) {
            int statePadding = WDBStatusBarUtils.getStatusBarHeight(view.getContext());
            view.setPadding(view.getPaddingLeft(),view.getPaddingTop() + statePadding,
                    view.getPaddingRight(), view.getPaddingBottom());
            // Only a fixed positive height grows, since MATCH_PARENT and WRAP_CONTENT are
            // negative. Padding is added rather than set, so a second call doubles the offset.
            if(view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = lp.height + statePadding;
                view.requestLayout();
            }
        }
    }
}
