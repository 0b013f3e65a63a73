package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

/**
 * Where a tab title lies in the navigator: its box, and the box of its text.
 */
public class TabPosition {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentTop;
    public int contentRight;
    public int contentBottom;

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public int contentWidth() {
        return contentRight - contentLeft;
    }

    public int horizontalCenter() {
        return left + width() / 2;
    }

    void set(TabPosition other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        contentLeft = other.contentLeft;
        contentTop = other.contentTop;
        contentRight = other.contentRight;
        contentBottom = other.contentBottom;
    }
}
