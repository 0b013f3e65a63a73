/*
 * Renders the like, comment and share buttons of a feed card with like and comment counts, and
 * sends like or unlike requests when the like button is tapped. A like tap takes one of two paths.
 * Once bindLikeAction has set a LikeCallback, sendLike uses LikeManager. Otherwise sendZanRequest
 * uses CollectService with the item from setZanData, and does nothing when no ZanParams were
 * given. Both paths read and write the shared tweeted field, which drives the like button's
 * selected state. Comment and share taps go to a FunctionBtnListener and are ignored when none is
 * set or the tap comes too fast.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.FeedLikeResultVAP;
import com.fenvolin.qualator.buyer.network.collect.CollectService;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.follow.model.BaseFeedContent;
import com.jalnelix.android.wdb.follow.util.LikeManager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.vap.android.Status;

import java.util.List;

/**
 * 动态评论卡片页面
 */
public class DynamicMessageZanTestB extends LinearLayout implements View.OnClickListener {


    private ImageView commentBtn;//评论按钮
    private ImageView tweetBtn;//赞
    private ImageView shareBtn;//分享
    private TextView tweetNum;//赞数字
    private TextView commentNum;//评论数字
    /**
     * Current like state: set by setZanData or bindLikeAction, flipped by either request path, and
     * shown by setTweetState.
     */
    private boolean tweeted;
    private ZanStateListener zanListener;
    private ZanParams zanParams;
    private FunctionBtnListener functionBtnListener;
    private LikeCallback likeCallback;
    private LikeManager.LikeTarget likeTarget;
    /**
     * Ignores the message content and only re-applies tweeted to the button; it is handed to
     * AppUtil.checkLogin in both request paths.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //登录成功之后,点赞的ui更新
            setTweetState(tweeted);
        }
    };

    public DynamicMessageZanTestB(Context context) {
        super(context);
        initView(context);
    }

    public DynamicMessageZanTestB(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.wdb_dynamic_tweet_btn, this);
        commentBtn = findViewById(R.id.wdb_comment_btn);
        commentNum = findViewById(R.id.wdb_feed_comment_num);
        tweetNum = findViewById(R.id.wdb_feed_tweet_num);
        tweetBtn = findViewById(R.id.wdb_tweet_btn);
        shareBtn = findViewById(R.id.wdb_share_btn);

        tweetBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        commentNum.setOnClickListener(this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Padding is given in dp and converted to pixels: 9.5 left, 15 top, none right, 19 bottom.
        setPadding(AppUtil.DensityUtil.dip2px(getContext(), 9.5f),AppUtil.DensityUtil.dip2px(getContext(), 15f),0,AppUtil.DensityUtil.dip2px(getContext(), 19f));
    }

    @Override
    public void onClick(View v) {
        // The comment icon and the comment count share one branch, so tapping either one reaches
        // onCommentClick.
        switch (v.getId()) {
            case R.id.wdb_comment_btn:
            case R.id.wdb_feed_comment_num:
                if (functionBtnListener != null) {
                    if (!ClickUtils.isFastClick()) {
                        functionBtnListener.onCommentClick(v);
                    }
                }
                break;
            case R.id.wdb_tweet_btn:
                // The click event is recorded before any login or parameter check, so taps that
                // end without a request are counted too.
                WDUT.commitClickEvent("DT_anniu_zan");
                sendZanRequest();
                break;
            case R.id.wdb_share_btn:
                if (functionBtnListener != null) {
                    if (!ClickUtils.isFastClick()) {
                        functionBtnListener.onShareClick(v);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setTweetNum(int tweetNum) {
        // AppUtil.getTweetNum formats the count; an empty result hides the label with GONE so it
        // takes no space.
        String tweetTxt = AppUtil.getTweetNum(tweetNum);
        if (!TextUtils.isEmpty(tweetTxt)) {//1,点赞数大于0时显示正整形
            this.tweetNum.setText(tweetTxt);
            this.tweetNum.setVisibility(View.VISIBLE);
        } else {
            this.tweetNum.setVisibility(View.GONE);
        }

    }

    public void setCommentNum(int commentNum) {
        String commentTxt = AppUtil.getTweetNum(commentNum);
        if (!TextUtils.isEmpty(commentTxt)) {//1,评论数大于0时显示正整形
            this.commentNum.setText(commentTxt);
            this.commentNum.setVisibility(View.VISIBLE);
        } else {
            // Unlike the like count, the comment label is cleared and made INVISIBLE, so it keeps
            // its space in the row.
            this.commentNum.setText("");
            this.commentNum.setVisibility(View.INVISIBLE);
        }


    }

    public void setTweetState(boolean tweet) {
        if (tweetBtn != null) {
            tweetBtn.setSelected(tweet);
        }
    }


    public void setZanData(ZanStateListener listener, boolean tweeted, ZanParams params) {
        this.zanListener = listener;
        // Only stores the state; the button's look changes only through setTweetState or a later
        // request.
        this.tweeted = tweeted;
        this.zanParams = params;
    }

    /**
     * 处理点赞事件，点赞后取消点赞
     */
    private void sendZanRequest() {
        // A bound LikeCallback takes priority, and ZanParams and zanListener are not used on that
        // path.
        if (likeCallback != null) {
            sendLike();
            return;
        }
        if (zanParams == null) {
            return;
        }
        //没登录跳转到登录页面
        if (!AppUtil.checkLogin(getContext(), handler)) {
            return;
        }

        // The request carries the app token and the item from ZanParams, and the same fields serve
        // both like and unlike.
        CollectService.LikeRequest req = new CollectService.LikeRequest();
        req.token = AuthorityManager.getFenvolinToken(AppUtil.getAppContext());
        req.itemId = zanParams.itemId;
        req.itemType = zanParams.itemType;
        if (!tweeted) {
            //未点赞，则点赞
            CollectService.getInstance().like(req, new BaseVapCallback() {
                @Override
                public void onResponse(Object response) {
                    FeedLikeResultVAP vap = (FeedLikeResultVAP) response;
                    handleLike(vap);
                }

                public void handleLike(FeedLikeResultVAP vap) {
                    if (!tweeted && zanListener != null && vap.isLike == 1) {
                        updateTweetState(true);
                    }
                }

                @Override
                public void onError(Status status) {
                    super.onError(status);
                    // Sets the state back to unliked, the value it had before this tap; the base
                    // class's onError runs first.
                    updateTweetState(false);
                }
            });
            //先更新界面状态，请求失败时回滚
            updateTweetState(true);
        } else {
            //点过赞，则取消点赞
            CollectService.getInstance().unlike(req, new BaseVapCallback() {
                @Override
                public void onResponse(Object response) {
                    FeedLikeResultVAP vap = (FeedLikeResultVAP) response;
                    handleLike(vap);
                }

                public void handleLike(FeedLikeResultVAP vap) {
                    if (tweeted && zanListener != null && vap.isLike == 0) {
                        updateTweetState(false);
                    }
                }
                @Override
                public void onError(Status status) {
                    super.onError(status);
                    // Sets the state back to liked, the value it had before this tap.
                    updateTweetState(true);
                }

            });
            //先更新界面状态，请求失败时回滚
            updateTweetState(false);
        }

    }

    /**
     * Stores the value, tells zanListener, then updates the button, so the listener and the button
     * see the same value.
     */
    private void updateTweetState(boolean tweeted) {
        this.tweeted = tweeted;
        if (zanListener != null) {
            zanListener.onZanStateChanged(this.tweeted);
        }
        setTweetState(tweeted);
    }

    /**
     * Holds the item id and type that are copied into each CollectService like or unlike request.
     */
    public static class ZanParams {
        public String itemId;
        public String itemType;

        public ZanParams(String itemId, String itemType) {
            this.itemId = itemId;
            this.itemType = itemType;
        }
    }

    /** The feed cards' like count (this button shows no likers). */
    public DynamicMessageZanTestB setLikeInfo(long likeNum, List<BaseFeedContent.FollowLikeUserInfo> users) {
        // The long count is narrowed to int before formatting.
        setTweetNum((int) likeNum);
        return this;
    }

    /** A tap on the like button likes (or unlikes) the feed, and the callback hears the new state. */
    public void bindLikeAction(LikeCallback callback, boolean liked, String feedId, String authorId) {
        this.likeCallback = callback;
        this.tweeted = liked;
        // A new LikeTarget per binding holds the feed and author; sendLike fills in the liker's id
        // at tap time.
        this.likeTarget = new LikeManager.LikeTarget();
        likeTarget.feedId = feedId;
        likeTarget.toUserId = authorId;
    }

    private void sendLike() {
        // Uses the same login gate as the other path; when it fails nothing is sent and the state
        // is unchanged.
        if (!AppUtil.checkLogin(getContext(), handler)) {
            return;
        }
        likeTarget.userId = WdLogin.getInstance().getUserId();
        // The request is the opposite of the current state: tweeted false sends a like, true sends
        // an unlike.
        final boolean like = !tweeted;
        ThorCallback<FeedLikeResultVAP> answer = new ThorCallback<FeedLikeResultVAP>() {
            @Override
            public void onSuccess(ThorStatus status, FeedLikeResultVAP result) {
                // Unlike the CollectService path, the state changes only after success, so there
                // is nothing to roll back.
                tweeted = like;
                setTweetState(like);
                likeCallback.onLikeChanged(like);
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure only a toast is shown; tweeted and the button stay as they were.
                ToastManager.appDefaultToast(getContext(), e);
            }
        };
        if (like) {
            // The animation plays before a like request is sent and never for an unlike.
            likeCallback.onPlayAnimation();
            LikeManager.getInstance().like(likeTarget, answer);
        } else {
            LikeManager.getInstance().unlike(likeTarget, answer);
        }
    }

    public interface LikeCallback {
        void onLikeChanged(boolean like);

        void onPlayAnimation();
    }

    /**
     * Notified of every change made by updateTweetState, including the optimistic flip and any
     * rollback.
     */
    public interface ZanStateListener {
        void onZanStateChanged(boolean tweeted);
    }

    public interface FunctionBtnListener {
        void onShareClick(View v);
        void onCommentClick(View v);
    }

    public void setFunctionBtnListener(FunctionBtnListener listener) {
        // Shows the share button whenever this is called, even with a null listener, in which case
        // share taps do nothing.
        this.shareBtn.setVisibility(VISIBLE);
        this.functionBtnListener = listener;
    }

}
