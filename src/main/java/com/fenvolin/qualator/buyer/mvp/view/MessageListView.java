package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.box.MessageList;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;

/**
 * A message box's list of one scope, loaded page by page.
 */
public interface MessageListView extends MvpView {

    void showLoading();

    void showEmpty();

    /** A page failed. */
    void showError(ThorException t);

    /** The list can't be shown at all. */
    void showErrorView(ThorException t);

    void showMessageList(MessageList messageList);
}
