/*
 * Like-and-share bar. A tap on the like area logs an event, sets the tweeted flag and calls the
 * like listener. The host then reports the resulting state through setTweetState, which colors the
 * count, selects the button, and plays a scale animation only if that flag is set. Share taps
 * reach the share listener unless ClickUtils reports a fast repeat click.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import melrelor.buyertip.AppUtil2;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.ClickUtils;

public class DynamicMessageShareAndZan extends LinearLayout implements OnClickListener {
    private ImageView tweetButton;
    private ImageView shareButton;
    private TextView tweetNumText;
    /**
     * Set by a like tap and cleared when the animation plays, so binding a state without a tap
     * does not animate.
     */
    private boolean tweeted;
    private OnActionClickListener tweetListener, shareListener;

    public DynamicMessageShareAndZan(Context context) {
        super(context);
        initView(context);
    }

    public DynamicMessageShareAndZan(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.wdb_dynamic_message_function_btn, this);
        tweetButton = findViewById(R.id.wdb_tweet_btn);
        shareButton = findViewById(R.id.wdb_feed_share);
        tweetNumText = findViewById(R.id.wdb_feed_tweet_num);
        tweeted = false;

        findViewById(R.id.tweet_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tweet_layout:
                WDUT.commitClickEvent("DT_anniu_zan");
                // Set before the listener runs, so a setTweetState call made from inside the
                // listener already sees it.
                tweeted = true;
                if (null != tweetListener) {
                    tweetListener.onClick(v);
                }
                break;
            case R.id.share_layout:
                // Only share taps are throttled; like taps always reach their listener.
                if (shareListener != null && !ClickUtils.isFastClick()) {
                    shareListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 填充点赞数
     *
     * @param value
     */
    public void setTweetNum(int value) {
        // The count is formatted by AppUtil2.formatCount and then inserted into the string
        // resource.
        String valueText = AppUtil2.formatCount(value);
        tweetNumText.setText(String.format(this.getResources().getString(R.string.wdb_tweet_num_text), valueText));
    }

    /**
     * 设置点赞按钮的状态
     *
     * @param state
     */
    public void setTweetState(boolean state) {
        if (tweetButton != null) {
            if (state) {
                tweetNumText.setTextColor(getResources().getColor(R.color.wdb_tweeted_color));
            } else {
                tweetNumText.setTextColor(getResources().getColor(R.color.wdb_untweet_color));
            }
            tweetButton.setSelected(state);
            // The animation plays for both liked and unliked states when a tap preceded this call.
            if (tweeted) {
                playTweetAnimation();
            }
        }
    }

    /**
     * 点赞按钮缩放动画
     */
    private void playTweetAnimation() {
        // The flag is cleared first, so a later setTweetState without a new tap does not animate
        // again.
        tweeted = false;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_tweet_scale);
        animation.setRepeatMode(Animation.REVERSE);
        tweetButton.startAnimation(animation);
    }

    public void setTweetBtnListener(OnActionClickListener listener) {
        tweetListener = listener;
    }

    public void setShareBtnListener(OnActionClickListener listener) {
        shareListener = listener;
    }

    public interface OnActionClickListener {
        void onClick(View view);
    }
}
