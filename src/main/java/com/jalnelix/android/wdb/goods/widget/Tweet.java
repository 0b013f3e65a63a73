/*
 * A like button that shows a selectable icon and a formatted like count for one experience id.
 * bind() sets the starting state quietly. A tap from a logged-in user with no request pending
 * flips the state at once through setPraised, sends the praise or cancel call, and flips it back
 * if the server reports failure. Each state change moves the count by one, notifies the listener
 * and, during a tap-driven praise, plays a one-shot GIF. The requesting and animating flags keep
 * taps and animations from overlapping.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.GoodsPraiseResponse;
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;
import com.jalnelix.android.wdb.goods.util.PraiseManager;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class Tweet extends LinearLayout {

    private WdImageView zanIcon;
    private TextView numText;
    private TweetStateListener stateListener;
    /**
     * The state currently shown, set before the server confirms it.
     */
    private boolean praised;
    /**
     * Changed by one on every setTweetState call, whatever the previous state was, so each call
     * must be a real flip to keep the count right.
     */
    private long zanCount;
    private String experienceId;
    /**
     * True from an accepted tap until a server callback or an early return in toggleZan.
     * setPraised also checks it before playing the animation.
     */
    private boolean requesting;
    private GoodsUtTracker goodsUt;
    /**
     * Stops a second GIF starting while one plays. It is cleared when a tap is accepted and when
     * the animation stops.
     */
    private boolean animating;

    /**
     * Every constructor chains to the three-argument one, so initView runs exactly once.
     */
    public Tweet(Context context) {
        this(context, null);
    }

    public Tweet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Tweet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_tweet_layout, this, true);
        setGravity(Gravity.CENTER);
        setMinimumHeight(AppUtil.DensityUtil.dip2px(getContext(), 20));
        setOrientation(HORIZONTAL);
        setBackground(getResources().getDrawable(R.drawable.wdb_goods_bg_tweet));
        numText = findViewById(R.id.wdb_feed_tweet_num);
        zanIcon = findViewById(R.id.wdb_tweet_btn);
        // setGoodsUt must have been called before the first tap. The tracker call comes before the
        // login check, so every tap is counted. requesting blocks further taps until a callback
        // or an early return in toggleZan clears it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsUt.clickTweet(0);
                if (LoginHelper.checkLogin(v.getContext(), null) && !requesting) {
                    requesting = true;
                    animating = false;
                    toggleZan();
                }
            }
        });
    }

    /**
     * Plays the GIF once. The callback clears animating and the cached image when it stops.
     */
    private void playZanAnimation() {
        animating = true;
        WdFetcherBuilder imageCall = WdFetcherBuilder.newBuilderWithString("https://cdn.example" +
                "/zan_animation_90_90.gif")
                .setAnimationLoopCount(1).setFetchBehavior(new FetchImgForAnimateCall(new AnimationCallBack()));
        zanIcon.load(imageCall);
    }

    /**
     * An inner class, so it can reset this view's animating flag and icon.
     */
    class AnimationCallBack extends FetchImgForAnimateCall.BaseAnimationCall {
        @Override
        public void onAnimationStop(Animatable animatable) {
            super.onAnimationStop(animatable);
            animating = false;
            // 清除掉缓存的Bitmap
            zanIcon.clear();
        }
    }

    /**
     * Both early returns clear requesting so the next tap is accepted. The network call is sent
     * before the optimistic flip, and its callback later confirms the flip or reverses it.
     */
    private void toggleZan() {
        if (TextUtils.isEmpty(experienceId)) {
            requesting = false;
            return;
        }
        //检查是否有网络
        if (!AppUtil.hasNetWork(getContext())) {
            ToastManager.appDefaultToast(getContext(), "网络不太顺畅，请稍后再试");
            requesting = false;
            return;
        }
        if (!praised) {
            PraiseManager.getInstance().praise(experienceId, new ThorCallback<GoodsPraiseResponse>() {
                @Override
                public void onSuccess(ThorStatus status, GoodsPraiseResponse response) {
                    onResult(status, response);
                }

                public void onResult(ThorStatus status, GoodsPraiseResponse result) {
                    // onResult is a plain helper called from onSuccess. A false result reverses
                    // the optimistic praise, and setTweetState(false) takes the count back down by
                    // one.
                    if (!result.result) {  //点赞失败
                        setPraised(false);
                    }
                    requesting = false;
                }

                @Override
                public void onFailure(ThorException e) {
                    setPraised(false);
                    requesting = false;
                }
            });
            // requesting is still true here, so this flip starts the animation. A later reversal
            // to false never animates.
            setPraised(true);

            HashMap<String, String> param = new HashMap<>();
            // zanType is "1" for praise and "0" for cancel in the click event.
            param.put("zanType", 1+"");
            param.put("experienceId", experienceId+"");
            WDUT.commitClickEvent("experience_zan", param);

        } else {
            PraiseManager.getInstance().cancelPraise(experienceId, new ThorCallback<GoodsPraiseResponse>() {
                @Override
                public void onSuccess(ThorStatus status, GoodsPraiseResponse response) {
                    onResult(status, response);
                }

                public void onResult(ThorStatus status, GoodsPraiseResponse result) {
                    // Reverses the optimistic cancel, and the count goes back up by one.
                    if (!result.result) {  //取消赞失败
                        setPraised(true);
                    }
                    requesting = false;
                }

                @Override
                public void onFailure(ThorException e) {
                    setPraised(true);
                    requesting = false;
                }
            });
            setPraised(false);

            HashMap<String, String> param = new HashMap<>();
            param.put("zanType", 0+"");
            param.put("experienceId", experienceId+"");
            WDUT.commitClickEvent("experience_zan", param);
        }
    }

    private void notifyListener(String experienceId, boolean praised) {
        if (stateListener != null)
            stateListener.onStateChanged(experienceId, praised);
    }

    /**
     * Called outside a tap (requesting false), it changes state and count without animating.
     */
    public void setPraised(boolean praised) {
        this.praised = praised;
        setTweetState(praised);
        if (requesting && this.praised && !animating) {
            playZanAnimation();
        }
    }

    /**
     * 格式化赞的显示数字
     *
     * @param num 赞数
     */
    private String formatCount(long num) {
        // Examples: 0 gives "", which setTweetNum shows as "赞". 9999 gives "9999". 20500 has
        // remainder 500 < 1000 and gives "2万". 12345 has remainder 2345, so 12345/1000 = 12, and
        // 12*1.0/10 gives "1.2万". Negative counts are below 10000 and print as they are, for
        // example "-1".
        if (num == 0)
            return "";
        if (num < 10000)
            return String.valueOf(num);
        if (num % 10000 < 1000) {
            return num / 10000 + "万";
        } else {
            return num / 1000 * 1.0 / 10 + "万";
        }
    }

    /**
     * 更新赞的状态
     *
     * @param state true-赞选中
     */
    public void setTweetState(boolean state) {
        // Guards calls that arrive before initView has found the icon.
        if (zanIcon == null)
            return;
        //设置赞图标状态
        zanIcon.clear();
        // The icon, the number and the whole view all take the same selected state, so their
        // selector drawables stay in step.
        zanIcon.setSelected(state);
        numText.setSelected(state);
        if (state) {
            //赞数+1
            zanCount += 1;
            setSelected(true);
        } else {
            //赞数-1
            zanCount -= 1;
            setSelected(false);
        }
        // The listener hears every change, optimistic flips and server reversals alike.
        notifyListener(experienceId, state);
        setTweetNum(zanCount);
    }

    /**
     * Replaces any GIF with the static selector drawable and restores selection from praised, so
     * the icon is correct when the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (zanIcon == null)
            return;
        //清除gif资源
        zanIcon.load(R.drawable.wdb_goods_tweet_selector);
        zanIcon.setSelected(praised);
    }

    /**
     * An empty formatted string, which only a zero count gives, shows the placeholder label
     * instead of a number.
     */
    public void setTweetNum(long num) {
        String numString = formatCount(num);

        if(TextUtils.isEmpty(numString)){
            numText.setText("赞");
        }else{
            //赞数设置
            numText.setText(numString);
        }
    }

    /**
     * Unlike setPraised, this sets state and count directly, with no count step, no listener call
     * and no animation. It leaves requesting and animating unchanged.
     */
    public void bind(boolean praised, String experienceId, long zanCount) {
        this.praised = praised;
        this.experienceId = experienceId;
        this.zanCount = zanCount;
        setTweetNum(this.zanCount);
        zanIcon.load(R.drawable.wdb_goods_tweet_selector);
        zanIcon.setSelected(praised);
        setSelected(praised);
    }

    /**
     * Must be set before the first tap, because the click handler calls the tracker without a null
     * check.
     */
    public void setGoodsUt(GoodsUtTracker goodsUt) {
        this.goodsUt = goodsUt;
    }

    public void setOnTweetClickListener(TweetStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Receives the experience id and the new state from every setTweetState call.
     */
    public interface TweetStateListener {
        void onStateChanged(String experienceId, boolean state);
    }
}
