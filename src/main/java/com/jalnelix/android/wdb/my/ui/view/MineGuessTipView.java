/*
 * Shows a one-a-day tip with an item image and name, for logged-in users only. setData checks
 * login, data, and isNewDay against the date string stored under tipKey. If all pass, it records
 * an exposure, fills the views, fades in over 1000 ms and shows the view; otherwise it hides the
 * view. isNewDay saves today whenever it returns true, so one check both tests and uses up the
 * day's showing. The overridden setVisibility passes VISIBLE or GONE on to every direct child,
 * while INVISIBLE leaves the children as they are.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.HashMap;

public class MineGuessTipView extends RelativeLayout {
    AlphaAnimation animation;
    /**
     * Storage key for the last-shown date, saved as text in the default locale's date format.
     */
    public final String tipKey = "is_mine_guess_tip";
    private WdImageView tipImage;
    private TextView tipContent;

    public MineGuessTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MineGuessTipView(Context context) {
        this(context, null);
    }

    /**
     * Calls super directly rather than the three-argument constructor, so each constructor path
     * runs initView exactly once.
     */
    public MineGuessTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.wdb_my_guess_like_tip_view, this);
        tipImage = (WdImageView) findViewById(R.id.tip_img);
        tipContent = (TextView) findViewById(R.id.tip_content);
    }

    public void setData(RecommendItemModelV2 data) {
        // isNewDay is tested last and && short-circuits, so the date is saved only when the user
        // is logged in and data is non-null.
        if (WdLogin.getInstance().isLogin() && data != null && isNewDay(FileUtil.loadString(getContext(), tipKey))) {

            HashMap<String, String> tags = new HashMap<>();
            tags.put("name", "tip_guesslike_up");
            UTUtil.commitItemExposure(2201, tags);

            if (!TextUtils.isEmpty(data.itemMainPic)) {
                // An empty picture or name keeps whatever the view showed before.
                tipImage.showImgWithUri(data.itemMainPic);
            }
            if (!TextUtils.isEmpty(data.itemName)) {
                tipContent.setText(data.itemName);
            }
            // The fade starts before the view is made visible, so it plays from alpha 0 once
            // shown.
            startFadeIn(this, 1000);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                child.setVisibility(VISIBLE);
            }
        } else if (visibility == GONE) {
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * 控件的渐现动画
     */
    public void startFadeIn(View view, int time) {
        // A negative duration does nothing; zero is allowed.
        if (view == null || time < 0) {
            return;
        }

        // Any running fade is cancelled so a new one starts again from alpha 0.
        if (null != animation) {
            animation.cancel();
        }

        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(time);
        // Fill-after keeps the view at full alpha when the animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }

    /**
     * An empty stored value counts as a new day and saves today. Only a stored date strictly
     * before today, or one that cannot be parsed, returns true and saves today.
     */
    private boolean isNewDay(String lastDate) {
        try {
            if (TextUtils.isEmpty(lastDate)) {
                FileUtil.saveString(getContext(), tipKey, getNowDate());
                return true;
            }
            DateFormat format = DateFormat.getDateInstance();
            String nowDate = getNowDate();

            // With a ParsePosition, a failed parse returns null instead of throwing, and null
            // counts as a new day. Parsing today without one throws on failure, which the catch
            // turns into false.
            Date date_last = (Date) format.parseObject(lastDate, new ParsePosition(0));
            Date date_now = (Date) format.parseObject(nowDate);

            // A stored date equal to today gives false. Example: stored yesterday, today later, so
            // before is true, today is saved and the tip shows.
            if (date_last == null || date_last.before(date_now)) {
                FileUtil.saveString(getContext(), tipKey, nowDate);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception logs and returns false, so the tip stays hidden.
            Log.e("compareDate", "" + e);
            return false;
        }
    }

    /**
     * Uses the default-style, default-locale date format with no time, the same format isNewDay
     * parses with, so stored and current values compare at day granularity.
     */
    private String getNowDate() {
        Date now = new Date();
        DateFormat format = DateFormat.getDateInstance();
        return format.format(now);
    }
}
