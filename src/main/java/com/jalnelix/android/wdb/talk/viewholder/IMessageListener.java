package com.jalnelix.android.wdb.talk.viewholder;

/**
 * What a message row asks of its list: whether to show the time above it, whether to play the
 * new-message animation (marked by setItemAnimator), and filling the input box (quote).
 */
public interface IMessageListener {

    boolean isShowTime(int position, long timestamp);

    boolean isShowAnimator(int position);

    /** Marks the row at position to play the new-message animation on its next bind. */
    void setItemAnimator(int position);

    void setInputText(String text);
}
