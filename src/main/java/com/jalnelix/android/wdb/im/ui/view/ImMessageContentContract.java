/*
 * Declares the MVP contract between a comment list screen and its presenter. The presenter loads
 * comment pages marked as REFRESH or LOAD_MORE. The view either replaces its list with
 * showComments or extends it with appendComments, and it reports loading, failure and one of four
 * list states.
 */
package com.jalnelix.android.wdb.im.ui.view;

import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.wdb.im.thor.model.AbsMsgResponse;

import java.util.List;

public interface ImMessageContentContract {

    enum LoadWhat {
        REFRESH,
        LOAD_MORE
    }

    interface MessageContentView extends MvpView {

        int STATE_NONE = -1;

        int STATE_IDLE = 0;

        int STATE_LOADING = 1;

        int STATE_DONE = 2;

        void showComments(List<AbsMsgResponse.CommentInfo> comments);

        void showLoading();

        void appendComments(List<AbsMsgResponse.CommentInfo> comments);

        void hideLoading();

        void setState(int state);

        void showLoadFailed();
    }

    interface MessageContentPresenter extends MvpPresenter<MessageContentView> {

        void refreshComments(LoadWhat loadWhat);

        void loadMoreComments(LoadWhat loadWhat);

        void loadComments(LoadWhat loadWhat);

    }

}
