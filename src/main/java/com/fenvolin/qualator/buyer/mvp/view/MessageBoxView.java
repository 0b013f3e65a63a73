package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.box.MessageArea;
import com.jalnelix.android.lib.mvp.base.MvpView;

import java.util.ArrayList;

/**
 * The message box page: its areas (transactions, community, activity...) above the chats.
 */
public interface MessageBoxView extends MvpView {

    void showLoading();

    void showMessageAreas(ArrayList<MessageArea> messages);

    /** Loads the areas again (after an error or a change). */
    void reload();
}
