/*
 * Declares the MVP contract for a message's comment list, where the presenter fetches comments in
 * refresh or load-more mode and the view renders loading, error, numeric states and comment lists.
 */
package com.fenvolin.qualator.buyer.mvp.contract;

import com.fenvolin.qualator.buyer.model.box.MsgCommentsResponse;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

import java.util.List;

public interface ImMessageContentContract {

    /**
     * Mode taken by all three presenter methods, telling a reload apart from a fetch of further
     * comments.
     */
    enum LoadWhat{
        REFRESH,
        LOAD_MORE
    }

    interface MessageContentView extends MvpView {
        /**
         * Codes for showState; the error code is negative, the others count up from zero.
         */
        int STATE_IDLE = 0;
        int STATE_LOADING = 1;
        int STATE_SUCCESS = 2;
        int STATE_ERROR = -1;

        void showLoading();
        void showError();
        void hideLoading();
        void showState(int state);
        void showComments(List<MsgCommentsResponse.CommentInfo> commentInfos);
        void showMoreComments(List<MsgCommentsResponse.CommentInfo> commentInfos);
    }

    interface MessageContentPresenter extends MvpPresenter<MessageContentView> {
        void loadComments(LoadWhat loadWhat);

        void refreshComments(LoadWhat loadWhat);

        void loadMoreComments(LoadWhat loadWhat);
    }
}
