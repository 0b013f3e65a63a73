/*
 * Lays out a horizontal action bar with like, comment and share buttons plus like and comment
 * counts. Callers set the counts with setTweetNum and setCommentNum, and pass the like target,
 * initial state and state listener through setListeners. They draw the button with setTweetState.
 * After a login check, a like click sends like or unlike through FeedLikeService according to
 * tweetState and flips the state at once; a failed request flips it back. Share and comment clicks
 * go to the ActionListener, with fast repeat clicks dropped.
 */
package com.jalnelix.android.wdb.homepage.widget;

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

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedLikeResultVAP;
import com.jalnelix.android.wdb.homepage.util.FeedLikeService;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.LoginUtil;

/**
 * function：支持赞、留言、分享的按钮
 */
public class DynamicMessageZanTestB extends LinearLayout implements View.OnClickListener{

    private ImageView tweetBtn;
    private ImageView shareBtn;
    private ImageView commentBtn;
    private TextView commentNumView;
    private TextView tweetNumView;
    private LikeTarget likeTarget;
    /**
     * Last applied like state; it decides whether the next click sends like or unlike.
     */
    private boolean tweetState;
    private ActionListener functionBtnListener;    // 分享和评论按钮的监听
    private LikeStateListener stateListener;        // 点赞状态监听

    /**
     * Passed to LoginUtil.checkLogin; any message it receives only redraws the button from the
     * stored tweetState. The no-argument Handler binds to the looper of the thread that creates
     * this view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setTweetState(tweetState);
        }

    };
	
	public DynamicMessageZanTestB(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initView(context);
    }  
	
    public DynamicMessageZanTestB(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        View.inflate(context, R.layout.wdb_homepage_tweet_btn, this);

        commentBtn = findViewById(R.id.wdb_comment_btn);
        commentNumView = findViewById(R.id.wdb_feed_comment_num);
        tweetNumView = findViewById(R.id.wdb_feed_tweet_num);
        tweetBtn = findViewById(R.id.wdb_tweet_btn);
        shareBtn = findViewById(R.id.wdb_share_btn);

        tweetBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        commentNumView.setOnClickListener(this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setPadding(HomeUiUtil.dpToPx(getContext(), 9.5f), HomeUiUtil.dpToPx(getContext(), 15), 0, HomeUiUtil.dpToPx(getContext(), 19));
    }

    private void reset(){
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wdb_tweet_btn) {
            // The like event is logged on every tap, before the target and login checks in
            // onTweetClick.
            WDUT.commitClickEvent("DT_anniu_zan");
            onTweetClick();
        } else if (id == R.id.wdb_share_btn) {
            if(functionBtnListener != null && !ClickUtils.isFastClick()){
                functionBtnListener.onShareClick(v);
            }
        } else if (id == R.id.wdb_comment_btn || id == R.id.wdb_feed_comment_num) {
            if(functionBtnListener != null && !ClickUtils.isFastClick()){
                functionBtnListener.onCommentClick(v);
            }
        }
    }
    /**
     * 设置赞的数量
     */
    public void setTweetNum(int tweetNum) {
        String showNum = HomeUiUtil.formatWanCount(tweetNum, false);
        // An empty formatted count hides the like count with GONE, whereas the comment count below
        // uses INVISIBLE and keeps its space.
        if (TextUtils.isEmpty(showNum)) {
            tweetNumView.setVisibility(GONE);
        } else {
            tweetNumView.setText(showNum);
            tweetNumView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置评论数量
     */
    public void setCommentNum(int commentNum) {
        String showCommentNum = HomeUiUtil.formatWanCount(commentNum, false);
        if (TextUtils.isEmpty(showCommentNum)) {
        	commentNumView.setText("");
        	commentNumView.setVisibility(INVISIBLE);
        } else {
        	commentNumView.setText(showCommentNum);
        	commentNumView.setVisibility(VISIBLE);
        }
    }

    /**
     * Changes only the button's selected look and leaves the tweetState field alone, so callers
     * use it to draw the state given to setListeners.
     */
    public void setTweetState(boolean tweetState){
        if(this.tweetBtn == null)return;
        this.tweetBtn.setSelected(tweetState);
    }

    /**
     * Stores the values without redrawing; the button shows the state only after setTweetState is
     * called.
     */
    public void setListeners(LikeStateListener stateListener, boolean tweetState, LikeTarget likeTarget){
        this.stateListener = stateListener;
        this.tweetState = tweetState;
        this.likeTarget = likeTarget;
    }

    private void onTweetClick() {
        // Nothing happens without a LikeTarget or when checkLogin returns false.
        if(likeTarget != null && LoginUtil.checkLogin(getContext(), handler)){
            FeedLikeService.LikeParam requestParam = new FeedLikeService.LikeParam();
            requestParam.token = AuthorityManager.getFenvolinToken(HomeUiUtil.getAppContext());
            requestParam.feedId = likeTarget.feedId;
            requestParam.userId = likeTarget.userId;
            // tweetState false sends like and true sends unlike. The applyTweetState call after
            // each request flips the state before any response.
            if (!this.tweetState) {
                FeedLikeService.getInstance().like(requestParam, new ThorCallback<FeedLikeResultVAP>() {

                    @Override
                    public void onSuccess(ThorStatus status, FeedLikeResultVAP data) {
                        handleResult(status, data);

                    }

                    private void handleResult(ThorStatus status, FeedLikeResultVAP data) {
                        // 已经是点赞状态，请求成功，则忽略
                        if (tweetState) {
                            return;
                        }
                        // Reached only if the state was flipped back before the response; the like
                        // is then reapplied only with a state listener and isLike 1.
                        if (stateListener != null && data.isLike == 1) {
                            applyTweetState(true);
                        }

                    }

                    @Override
                    public void onFailure(ThorException error) {
                        // A failed like request restores the unliked state.
                        applyTweetState(false);
                    }
                });

                applyTweetState(true);
            } else {
                FeedLikeService.getInstance().unlike(requestParam, new ThorCallback<FeedLikeResultVAP>() {

                    @Override
                    public void onSuccess(ThorStatus status, FeedLikeResultVAP data) {
                        handleResult(status, data);

                    }

                    private void handleResult(ThorStatus status, FeedLikeResultVAP data) {
                        // 已经是非点赞状态，请求成功，则忽略
                        if (!tweetState) {
                            return;
                        }
                        // Mirrors the like case: the unliked state is reapplied only with a state
                        // listener and isLike 0.
                        if (stateListener != null && data.isLike == 0) {
                            applyTweetState(false);
                        }
                    }

                    @Override
                    public void onFailure(ThorException error) {
                        // A failed unlike request restores the liked state.
                        applyTweetState(true);
                    }
                });
                applyTweetState(false);
            }
        }
    }

    /**
     * Updates the field first so the listener and setTweetState both see the new value.
     */
    private void applyTweetState(boolean state) {
        tweetState = state;
        if (stateListener != null) {
            stateListener.onLikeStateChanged(tweetState);
        }
        setTweetState(tweetState);
    }

    /**
     * Storing a listener also makes the share button visible.
     */
    public void setFunctionBtnListener(ActionListener listener){
        shareBtn.setVisibility(VISIBLE);
        this.functionBtnListener = listener;
    }

    /**
     * Called with the new state each time applyTweetState runs.
     */
    public interface LikeStateListener {
        void onLikeStateChanged(boolean currentState);
    }

    /**
     * 点赞所需的信息
     */
    public static class LikeTarget {
        /**
         * Both ids are copied into the LikeParam of each like or unlike request.
         */
        public String feedId;
        public String userId;

        public LikeTarget(String feedId, String userId) {
            this.feedId = feedId;
            this.userId = userId;
        }
    }

    public interface ActionListener {
        void onCommentClick(View view);// 评论

        void onShareClick(View view);// 分享
    }
}
