package com.jalnelix.android.lib.popmenu;

/**
 * Counts what a menu entry shows a badge for (unread messages): asked to fetch the number, it
 * announces the result itself.
 */
public interface ICounter {
    void toGetMsgNum(WDBPopMenuHelper.WDBMenu.MenuType type);
}
