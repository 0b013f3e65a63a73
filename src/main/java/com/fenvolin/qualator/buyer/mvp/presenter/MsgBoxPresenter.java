package com.fenvolin.qualator.buyer.mvp.presenter;

import com.fenvolin.qualator.buyer.appconfig.MBoxConfigAgent;
import com.fenvolin.qualator.buyer.model.box.MessageArea;
import com.fenvolin.qualator.buyer.mvp.view.MessageBoxView;
import com.fenvolin.qualator.buyer.util.Counter;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;

import java.util.ArrayList;

/**
 * The message box: its areas come from the config center's "msgBoxConfig"; the title carries the unread
 * count of the box.
 */
public class MsgBoxPresenter extends MvpBasePresenter<MessageBoxView> {

    public static final int LOAD_FIRST = 0;
    public static final int LOAD_REFRESH = 1;

    private static final String TITLE = "消息";

    /**
     * Shows the areas. A first load (0) shows the loading state first; a refresh (1) replaces the
     * areas in place.
     */
    public void loadMessageAreas(int loadType) {
        MessageBoxView view = getView();
        if (view == null) {
            return;
        }
        if (loadType == LOAD_FIRST) {
            view.showLoading();
        }
        ArrayList<MessageArea> areas = MBoxConfigAgent.getAreas();
        view.showMessageAreas(areas == null ? new ArrayList<MessageArea>() : new ArrayList<>(areas));
    }

    /** "消息", with the box's unread count when there is one: "消息(3)". */
    public String getTitle() {
        int unread = Counter.getInstance().getCount(Counter.TYPE_BOX);
        return unread > 0 ? TITLE + "(" + unread + ")" : TITLE;
    }
}
