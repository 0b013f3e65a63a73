/*
 * Shows a dismissible point-coupon notice strip in the follow feed. setData stores the text and
 * optional tap target and records whether a notice exists; show then plays an enter animation only
 * if a notice exists, it is not already showing, and it was not closed within the last seven days.
 * Closing saves the current time under feed_point_time, which shouldShow compares against.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.CheckVPointBean;

/**
 * 关注 feed 流点券提醒
 *
 */

public class FeedPointNoticeLayout extends FrameLayout {

    private View noticeView;
    private TextView noticeText;
    private View closeView;
    private boolean isShown;
    private boolean hasNotice;

    public FeedPointNoticeLayout(Context context) {
        super(context);
        initView(context);
    }

    public FeedPointNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedPointNoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attach enabled, inflate returns the root, so noticeView is this layout itself and
        // its visibility toggles the whole strip.
        noticeView = LayoutInflater.from(context).inflate(R.layout.wdb_follow_feed_point_notice_layout, this, true);
        noticeText = noticeView.findViewById(R.id.notice_tv);
        closeView = noticeView.findViewById(R.id.close_view);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-click check only gates tracking and saving the close time; hide runs on
                // every tap.
                if (!ClickUtils.isFastClick()) {
                    WDUT.commitClickEvent("tip_point_cancel");
                    saveLastShowTime();
                }
                hide();
            }
        });
        // parseColor throws for a malformed string; the catch logs it so construction still
        // finishes.
        try {
            setBackgroundColor(Color.parseColor("#FFFFE8E8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVisibility(View.GONE);

    }

    public boolean isShowing() {
        return isShown;
    }

    private void saveLastShowTime() {
        FileUtil.saveLong(getContext(), "feed_point_time", System.currentTimeMillis());
    }

    // 关闭后 7 天内不再展示
    private boolean shouldShow() {
        if (!hasNotice) return false;
        long time = FileUtil.loadLong(getContext(), "feed_point_time");
        // A stored 0 is treated as never closed, so the notice may show.
        if (time == 0) return true;
        long currentTime = System.currentTimeMillis();
        // 7*24*3600*1000 is 604,800,000 ms, which fits in an int; a close saved 8 days ago passes
        // this check.
        if (currentTime - time >= 7*24*3600*1000) return true;
        return false;
    }

    /**
     * A null bean or empty description clears both flags, so later show calls do nothing.
     */
    public void setData(final CheckVPointBean point) {
        if (point == null || TextUtils.isEmpty(point.description)) {
            setVisibility(GONE);
            isShown = false;
            hasNotice = false;
            return;
        }
        hasNotice = true;
        noticeText.setText(point.description);
        if (!TextUtils.isEmpty(point.redirectUrl)) {
            // The listener captures this bean, so a later setData replaces the target; without a
            // URL the listener is removed.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                WDUT.commitClickEvent("tip_point_click");
                Nav.from(getContext()).toUri(point.redirectUrl);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    public void show() {
        if (!shouldShow()) return;
        if (isShowing()) return;
        // isShown is set before the animation, so repeated show calls meanwhile return early.
        isShown = true;
        noticeView.setVisibility(VISIBLE);
        Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_follow_notice_enter_anim);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                noticeView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        noticeView.startAnimation(enterAnim);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting on detach lets show display the strip again after reattachment.
        if (noticeView != null) {
            noticeView.setVisibility(GONE);
            isShown = false;
        }
    }

    public void hide() {
        if (!isShown) return;
        noticeView.setVisibility(View.GONE);
        isShown = false;
    }
}
