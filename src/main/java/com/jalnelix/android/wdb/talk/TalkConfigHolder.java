/*
 * Holds the chat-history paging limits as mutable statics with built-in defaults, plus one static
 * callback slot through which host code hooks into chat screen lifecycle and views. loadConfig
 * reads a TalkConfigBean named "TalkConfig" synchronously from ConfigCenter and replaces both
 * limits only when both are positive.
 */
package com.jalnelix.android.wdb.talk;

import android.app.Activity;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.talk.model.TalkConfigBean;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.ui.view.ChatActivityLinkView;
import com.jalnelix.android.wdb.talk.ui.view.EventProgressBarView;
import com.qualator.configcenter.ConfigCenter;

public class TalkConfigHolder {
    public static int pageLimit = 30;
    public static int allLimit = 500;
    public static int counter = 0;
    public static int defaultLimit = 8;

    public static void loadConfig() {
        TalkConfigBean configBean = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "TalkConfig",
                TalkConfigBean.class);
        // The two limits are applied together or not at all: historyPageLimit 20 with
        // historyAllLimit 0 keeps 30 and 500.
        if (configBean != null && configBean.historyAllLimit > 0 && configBean.historyPageLimit > 0) {
            TalkConfigHolder.pageLimit = configBean.historyPageLimit;
            TalkConfigHolder.allLimit = configBean.historyAllLimit;
        }
    }

    /**
     * One shared listener for the whole process; it is null until assigned, and each assignment
     * replaces the previous one.
     */
    public static TalkCallback callback;

    public interface TalkCallback {
        void initViews(Activity activity, CommonTitlebar commonTitlebar, LinearLayout bottom, OpenConversation conversation);

        void onStart();

        void onShow();

        void onHide();

        void setLoading(boolean loading);

        void onRefresh();

        /**
         * The last four hooks are no-op defaults, so implementers override only the ones they
         * need.
         */
        default void onLinkView(ChatActivityLinkView view) {
        }

        default void onProgressBar(EventProgressBarView view) {
        }

        default void onGroupInfo(GroupExtraInfoBean bean, String from_nick, String commend, boolean dialog) {

        }

        default void onUserInteraction() {
        }
    }
}
