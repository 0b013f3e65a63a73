package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.box.MessageList;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;

/**
 * The interaction messages of one scope and area, loaded page by page.
 */
public interface MessageInteractView extends MvpView {

    void showLoading();

    void onMessagesLoaded(MessageList messageList);

    void onLoadError(ThorException e);
}
