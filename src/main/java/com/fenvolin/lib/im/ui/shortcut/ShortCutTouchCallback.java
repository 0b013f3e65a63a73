package com.fenvolin.lib.im.ui.shortcut;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 快捷回复列表的拖动排序：拖过一行时 onDragMove（两行的 holder 和位置），松手时 onDragFinish
 */
public class ShortCutTouchCallback {

    public interface ItemTouchAdapter {
        void onDragMove(RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder toHolder, int from, int to);

        void onDragFinish();
    }
}
