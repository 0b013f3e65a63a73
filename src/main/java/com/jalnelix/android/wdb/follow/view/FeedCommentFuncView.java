/*
 * Row of action buttons under a feed comment: reply, shield or unshield, and delete. setData
 * stores the comment, the feed author id, the page flag, the listener and the position. It picks
 * which buttons show from the comment's isShopOwner, isCommentAuthor and isCommentShield checks,
 * and onClick then acts on those stored values. Shield and delete call the feed API with a request
 * that carries the comment id and the feed author id, and they report back through the
 * CommentActionListener when the call succeeds. Delete first asks for confirmation in a dialog and
 * checks the network, and every outcome is shown as a toast.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.request.feed.DelFeedCommentRequest;

import melrelor.feedapi.FeedApiProvider;

/**
 * feedItem评论的操作view，包括删除、回复、屏蔽
 */
public class FeedCommentFuncView extends LinearLayout implements View.OnClickListener {

    /**
     * Buttons from the inflated layout. Each one has this view as its click listener, and onClick
     * tells them apart by id.
     */
    View delLayout;
    View replyLayout;
    View shieldLayout;

    /**
     * State copied by setData and read by every click path. The position is handed back to the
     * listener unchanged.
     */
    private FeedCommentView.CommentActionListener listener;
    private FeedOneCommentBean comment;
    private String feedAuthorId;
    private boolean shopPage;
    private int position;

    public FeedCommentFuncView(Context context) {
        // Every constructor chains to the three-argument one, so initViews runs exactly once per
        // view.
        this(context, null);
    }

    public FeedCommentFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCommentFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_comment_del_reply_layout, this);
        // The three buttons sit in one horizontal row; the visibility of each is set by setData.
        setOrientation(HORIZONTAL);
        delLayout = findViewById(R.id.del_layout);
        replyLayout = findViewById(R.id.reply_layout);
        shieldLayout = findViewById(R.id.shield_layout);
        delLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        shieldLayout.setOnClickListener(this);
    }

    /**
     * A null comment returns early and keeps the previous comment, listener and position, so
     * clicks still act on the earlier comment. Shop owner: reply unless the comment is shielded or
     * is the viewer's own, shield on another user's comment or a shielded one, delete always.
     * Other viewers: delete only on their own comment, otherwise reply only.
     */
    public void setData(FeedOneCommentBean feedOneCommentBean, String feedAthorId, boolean shopPage, FeedCommentView.CommentActionListener listener, int position){
        if(feedOneCommentBean == null){
            return;
        }
        this.comment = feedOneCommentBean;
        this.feedAuthorId = feedAthorId;
        this.shopPage = shopPage;
        this.listener = listener;
        this.position = position;

        if(comment.isShopOwner(feedAthorId)){
            setReplyVisible(comment.isCommentShield() || comment.isCommentAuthor() ? false : true);
            // The shield button appears for another user's comment or a comment that is already
            // shielded, so the owner can shield a comment or lift a shield.
            setShieldVisible(comment.isCommentShield() || !comment.isCommentAuthor(), comment.isCommentShield());
            setDelVisible(true);
        }else{
            if(comment.isCommentAuthor()){
                setReplyVisible(false);
                setShieldVisible(false, false);
                setDelVisible(true);
            }else{
                setReplyVisible(true);
                setShieldVisible(false, false);
                setDelVisible(false);
            }
        }
    }

    private void setReplyVisible(boolean shouldVisible){
        if(shouldVisible){
            replyLayout.setVisibility(VISIBLE);
        }else{
            replyLayout.setVisibility(GONE);
        }
    }

    private void setShieldVisible(boolean shouldVisible, boolean isShield){
        if(shouldVisible){
            shieldLayout.setVisibility(VISIBLE);
        }else{
            shieldLayout.setVisibility(GONE);
        }
    }

    private void setDelVisible(boolean shouldVisible){
        if(shouldVisible){
            delLayout.setVisibility(VISIBLE);
        }else{
            delLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are the three buttons wired in initViews. Shield acts at once, while delete
        // waits for the dialog's confirm button.
        int vid = v.getId();
        if (vid == R.id.reply_layout) {
            onReplyClick();
        }else if(vid == R.id.shield_layout) {
            // setData must have run with a non-null comment first, because comment.commentId is
            // read here.
            shieldComment(position, comment.commentId, feedAuthorId);
        }else if(vid == R.id.del_layout){
            CommonDialog.newInstance().setBodyTextById(getContext(),R.string.wdb_follow_confirm_delete_comment)
                    .setLeftButtonTextById(getContext(),R.string.wdb_follow_delete)
                    .setCommonButtonTextById(getContext(),R.string.wdb_follow_cancel)
                    .setLeftBtnListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network, the dialog's delete button only shows the default
                            // toast and sends no request.
                            if(!AppUtil.hasNetWork(AppUtil.getAppContext())){
                                ToastManager.appDefaultToast(AppUtil.getAppContext());
                                return;
                            }
                            // comment and position are read when the button is pressed, not when
                            // the dialog opened, so a setData in between changes which comment is
                            // deleted.
                            deleteComment(position, comment.commentId, feedAuthorId);
                        }
                    }).showDialog(getContext());
        }
    }

    private void onReplyClick(){
        //效验如果用户被屏蔽，不能进行回复其他人
        if(!shopPage){
            if(comment.isParentCommentShield()){
                if(!comment.isCommentAuthor()){
                    ToastManager.appDefaultToast(getContext(), "你对这条动态的发言已被屏蔽，暂不能回复其他人");
                    return;
                }
            }
        }
        // Otherwise the comment and its position go to the listener's onReplyClick; with no
        // listener, nothing happens.
        if (listener != null) {
            if (listener != null) {
                listener.onReplyClick(comment, position);
            }
        }
    }

    /**
     * The comment's current shield state picks the call: a shielded comment goes to
     * unblockComment, any other comment to blockComment, and both calls use the same request.
     */
    private void shieldComment(final int position, long commentId, String feedAuthorId){
        DelFeedCommentRequest delFeedCommentRequest = new DelFeedCommentRequest();
        delFeedCommentRequest.commentId = commentId;
        delFeedCommentRequest.feedAuthorId = feedAuthorId;
        if(comment.isCommentShield()){
            FeedApiProvider.getFeedApi().unblockComment(delFeedCommentRequest, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object body) {
                    // On success, commentState is updated in place to 0. The listener then gets
                    // onDeleteClick with the same comment and position, which is the same callback
                    // a successful block uses.
                    comment.commentState = 0;
                    if (listener != null) {
                        listener.onDeleteClick(comment, position);
                    }
                    ToastManager.appDefaultToast(getContext(), "解除屏蔽成功");

                }

                @Override
                public void onFailure(ThorException e) {
                    // A failure leaves commentState unchanged and only shows a toast.
                    ToastManager.appDefaultToast(getContext(), "解除屏蔽失败，请稍后重试");
                }
            });
        }else{
            FeedApiProvider.getFeedApi().blockComment(delFeedCommentRequest, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object body) {
                    // After a successful block, commentState is set to -2 in place before the
                    // listener is told through onDeleteClick.
                    comment.commentState = -2;
                    if (listener != null) {
                        listener.onDeleteClick(comment, position);
                    }
                    ToastManager.appDefaultToast(getContext(), "屏蔽成功");
                }

                @Override
                public void onFailure(ThorException e) {
                    ToastManager.appDefaultToast(getContext(), "屏蔽失败，请稍后重试");
                }
            });
        }
    }

    /**
     * The request is built the same way as the shield request. On success the listener gets only
     * the position, through onPositionClick, rather than the comment.
     */
    private void deleteComment(final int position, long commentId, String feedAuthorId) {

        DelFeedCommentRequest delFeedCommentRequest = new DelFeedCommentRequest();
        delFeedCommentRequest.commentId = commentId;
        delFeedCommentRequest.feedAuthorId = feedAuthorId;
        FeedApiProvider.getFeedApi().deleteComment(delFeedCommentRequest, new ThorCallback<Object>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object body) {
                if (listener != null) {
                    listener.onPositionClick(position);
                }
                ToastManager.appDefaultToast(getContext(), "删除成功");
            }

            @Override
            public void onFailure(ThorException e) {
                // A failure sends no callback to the listener, so the row stays as it was.
                ToastManager.appDefaultToast(getContext(), "删除失败，请稍后重试");
            }
        });
    }
}
