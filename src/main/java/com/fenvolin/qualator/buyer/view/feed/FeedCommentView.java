/*
 * Renders one feed comment in an inflated layout. bindComment fills the avatar, name, notes,
 * delete button and text from a FeedOneCommentBean, and it can be called again on the same view,
 * so each of these views is set in both branches of its check. A delete goes through a
 * confirmation dialog and a network check into deleteComment, which sends a DelFeedCommentRequest
 * through VapClient and reports success through FeedCommentCallback.onCommentDeleted. Taps on the
 * text reach onCommentClicked only while CommentInputManager is enabled. The listener field is
 * read when the click or response happens, not when the comment is bound.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.request.feed.DelFeedCommentRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.view.MoreTextView;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FeedCommentView extends LinearLayout {
    private WdImageView avatarView;
    private TextView shopNameView;
    private TextView buyTimesView;
    private TextView deleteView;
    private MoreTextView contentView;
    public FeedCommentView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Receives click and delete events. It may be null, and then those events are dropped.
     */
    private FeedCommentCallback callbackListener;

    public FeedCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates feed_include_comment_detail into this view and looks up its children. Every
     * constructor calls it, so the fields are set before any bind.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.feed_include_comment_detail,this);
        this.setOrientation(VERTICAL);
        avatarView = (WdImageView) findViewById(R.id.avatar_icon);
        shopNameView = (TextView) findViewById(R.id.shop_name);
        buyTimesView = (TextView) findViewById(R.id.buy_times);
        deleteView = (TextView) findViewById(R.id.wdb_delete_message);
        contentView = (MoreTextView) findViewById(R.id.tv_comment);
    }

    public void setOnFuctionCallBackListener(FeedCommentCallback callBackListener) {
        this.callbackListener = callBackListener;
    }

    /**
     * position and feedAuthorId are captured by the listeners and passed back unchanged, so they
     * carry the values from the time of the bind. lastReplyCommentIndex picks the text style:
     * false puts a reply prefix before the message, and true shows the message as collapsible
     * text.
     */
    public void bindComment(final FeedOneCommentBean comment, final int position, boolean lastReplyCommentIndex, final String feedAuthorId) {
        // 没数据就不显示
        if(comment == null || comment.authorInfo == null) {
            // Returning here leaves whatever an earlier bind put on screen.
            return;
        }
        if (!TextUtils.isEmpty(comment.authorInfo.authorLogo)) {
            avatarView.showImgWithUri(comment.authorInfo.authorLogo);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the person profile route for the comment author's userId.
                    Nav.from(view.getContext()).toUri("weidianbuyer://wdb/person_profile?userId=" + comment.authorInfo.userId);
                }
            });
        } else {
            avatarView.showImgWithResId(R.drawable.wdb_default_user_avatar);
            // Clearing the listener stops an avatar with no logo from opening the profile of a
            // comment bound earlier.
            avatarView.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(comment.authorInfo.authorName)) {
            shopNameView.setText(comment.authorInfo.authorName);
            shopNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the tap to the avatar. The name therefore opens the profile only
                    // when the avatar got a listener above, which happens only when authorLogo is
                    // non-empty.
                    avatarView.performClick();
                }
            });
        } else {
            shopNameView.setText("");
            shopNameView.setOnClickListener(null);
        }

        if (!TextUtils.isEmpty(comment.authorInfo.authorNotes)) {
            buyTimesView.setText(comment.authorInfo.authorNotes);
            buyTimesView.setVisibility(VISIBLE);
        } else {
            buyTimesView.setText("");
            buyTimesView.setVisibility(GONE);
        }

        // The delete button shows only when the author's userId equals the logged-in user's id. An
        // empty userId never matches.
        if (!TextUtils.isEmpty(comment.authorInfo.userId) && comment.authorInfo.userId.equals(WdLogin.getInstance().getUserId())) {
            deleteView.setVisibility(VISIBLE);
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialog.newInstance().setBodyTextById(getContext(), R.string.wdb_confirm_delete_comment).setLeftButtonTextById(getContext(), R.string.wdb_cancel).setCommonButtonTextById(getContext(), R.string.wdb_ok).setCommonListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network connection it shows the app's default toast, and
                            // no request is sent.
                            if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                                ToastManager.appDefaultToast(getContext());
                                return;
                            }
                            deleteComment(position, comment.commentId, feedAuthorId);
                        }
                    }).showDialog(getContext());
                }
            });
        } else {
            deleteView.setVisibility(GONE);
            deleteView.setOnClickListener(null);
        }

        if(!lastReplyCommentIndex) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // getFormatName supplies the shown name, but the check below tests authorName, so the
            // prefix is added only when authorName is non-empty.
            String replyNameFlag = "回复 " + comment.replyUserInfo.getFormatName() + ":";
            if(!TextUtils.isEmpty(comment.replyUserInfo.authorName)) {
                ssb.append(replyNameFlag);
                // The colour span runs from index 2 to the end of the prefix, so the first two
                // characters keep the default colour and the name and colon take the name colour.
                ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.wdb_feed_comment_name)),
                        2,replyNameFlag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(!TextUtils.isEmpty(comment.commentMsg)) {
                ssb.append(comment.commentMsg);
            }
            contentView.setText(ssb);
            // LinkMovementMethod on the inner TextView lets link spans in the shown text take
            // taps.
            contentView.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            if(!TextUtils.isEmpty(comment.commentMsg)) {
                // isCollsped restores the state that the expand listener below stored on the bean.
                contentView.setCollapsibleText(comment.commentMsg,comment.isCollsped);
            } else {
                contentView.setCollapsibleText("",comment.isCollsped);
            }
        }
        contentView.setOnExpandStateChangeListener(new MoreTextView.ExpandStateListener() {
            @Override
            public void onExpandStateChanged(boolean isExpand) {
                // Writes the expand state back into the bean, so a later bind of the same comment
                // restores it.
                comment.isCollsped = isExpand;
            }
        });
        contentView.setExpandable(true);
        // Clicks are wired only while comment input is enabled. Otherwise both listeners are
        // cleared, so an earlier bind's listeners don't survive.
        if (CommentInputManager.getInstance().isEnabled()) {
            contentView.getShowTextView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackListener != null)
                        callbackListener.onCommentClicked(comment, position);

                }
            });
            // A tap anywhere on this view is forwarded to the text view's click, so both report
            // the same onCommentClicked.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentView.getShowTextView().performClick();
                }
            });
        } else{
            contentView.getShowTextView().setOnClickListener(null);
            this.setOnClickListener(null);
        }
    }

    /**
     * The position comes from bind time and is handed to onCommentDeleted unchanged, so the
     * listener maps it to its own data.
     */
    public void deleteComment(final int position, long commentId, String feedAuthorId) {
        DelFeedCommentRequest request = new DelFeedCommentRequest();
        request.commentId = commentId;
        try {
            // A null or non-numeric feedAuthorId throws here. The exception is printed, and the
            // request is still sent with feedAuthorId left unset.
            request.feedAuthorId = Long.parseLong(feedAuthorId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VapClient.getInstance().deleteFeedComment(request, new VapCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                if (callbackListener != null)
                    callbackListener.onCommentDeleted(position);
            }

            @Override
            public void onError(Status status) {
                // Errors reach the user only when BPluginDebugUtil reports a debug build.
                // Otherwise nothing is shown.
                if (BPluginDebugUtil.isDebug()) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
                }
            }
        });
    }

    /**
     * Implemented by the owner of the comment list. Each method is called on whichever listener is
     * set at the moment of the event.
     */
    public interface FeedCommentCallback {
        /**
         * 评论点击回调
         *
         * @param comment  点击评论实体
         * @param position 评论的位置
         */
        void onCommentClicked(FeedOneCommentBean comment, int position);

        /**
         * 评论删除回调
         *
         * @param position 评论的位置
         */
        void onCommentDeleted(int position);
    }
}
