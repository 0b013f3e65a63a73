package com.fenvolin.lib.im.ui.item;

import com.fenvolin.lib.im.IMMessage;

/**
 * A message row of the chat list.
 */
public class ChatItemView {

    /** A tap on a message row that the chat screen acts on. */
    public interface OnItemClickListener {
        void onItemClick(IMMessage message);
    }
}
