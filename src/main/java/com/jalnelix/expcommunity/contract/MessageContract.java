package com.jalnelix.expcommunity.contract;

import com.jalnelix.expcommunity.mvpbase.view.LceView;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.MessageInfo;

import java.util.List;

/**
 * The group messages page (MessageFragment) and what its presenter tells it.
 */
public interface MessageContract {

    interface MessageView extends LceView {
        /** Ends the pull indicator. */
        void finishRefresh();

        /** The first page replaces the list. */
        void showData(List<MessageInfo> messages, int page);

        /** A later page is added to the list. */
        void appendData(List<MessageInfo> messages, int page);

        /** The messages were read: the group page's unread count goes. */
        void clearUnread();

        /** No more pages: pulling up loads nothing more. */
        void pauseLoading();
    }
}
