/*
 * A tap button with a counter. Each tap on the inner layout plays a short shrink-and-grow of the
 * image, adds one to the count, shows it through TimeUtils.formatCount and then calls onTweet. A
 * count of zero hides the number. When the animation ends, onAnimationEnd2 is called. A tap during
 * an animation still counts but does not restart it.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;

import melrelor.admin.TimeUtils;

public class TweetView extends FrameLayout {

    public interface TweetCallback {
        void onTweet();

        void onAnimationEnd2();
    }

    private ImageView image;
    private TextView numText;

    private TweetCallback callback;
    /**
     * The shown count; taps add one to it locally before the callback runs, so the callback sees
     * the new number already on screen.
     */
    private long tweetNum = 0;

    private AnimatorSet animatorSet;
    /**
     * Set and cleared by the animator listener; playAnimation reads it to avoid restarting a
     * running animation.
     */
    private boolean animating;
    private View tweetLayout;

    public TweetView(Context context) {
        super(context);
        init();
    }

    public TweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TweetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext())
                .inflate(R.layout.wdb_live_tweet_layout, this);
        image = findViewById(R.id.tweet_img);
        numText = findViewById(R.id.tweet_num);
        tweetLayout = findViewById(R.id.tweet_layout);
        tweetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playAnimation();
                // Pre-increments the field, then passes the new value, so the first tap shows 1.
                setTweetNum(++tweetNum);
                if (callback != null)
                    callback.onTweet();
            }
        });
        numText.setVisibility(View.GONE);
        // Both axes scale 1 to 0.3 and back to 1 over the 300ms set below.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(image, "scaleX", 1.0f, 0.3f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(image, "scaleY", 1.0f, 0.3f, 1.0f);
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also calls onAnimationEnd, so cancelAnimation clears this flag
                // and still fires onAnimationEnd2.
                animating = false;
                if (callback != null) {
                    callback.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(300);
        animatorSet.play(animatorX).with(animatorY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (numText != null && numText.getVisibility() != GONE) {
            // After FrameLayout has set its own size, the count is measured again with an
            // unspecified width, so it keeps its natural width even if that is wider than the
            // frame allowed; the height spec uses padding and its layout height.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), numText.getLayoutParams().height);
            numText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
        }
    }

    public void setTweetCallBack(TweetCallback callBack) {
        this.callback = callBack;
    }

    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public void setTweetNum(long num) {
        if (tweetNum < 0) return;
        this.tweetNum = num;
        // The count, not the text, drives visibility: 0 hides it, 3 shows the formatted count.
        this.numText.setVisibility(tweetNum == 0 ? GONE : VISIBLE);
        this.numText.setText(TimeUtils.formatCount(tweetNum));
    }

    /**
     * Shows the caller's text as given instead of formatCount, but the count still sets visibility
     * and is the base for later taps, so a count of 0 hides even non-empty text.
     */
    public void setTweetText(String content, long count) {
        if (tweetNum < 0) return;
        this.tweetNum = count;
        this.numText.setVisibility(tweetNum == 0 ? GONE : VISIBLE);
        this.numText.setText(content);
    }

    private void playAnimation() {
        // Taps during a running animation are still counted, because the tap handler updates the
        // count after this return.
        if (animating) {
            return;
        }
        animatorSet.start();
    }
}
