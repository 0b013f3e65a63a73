/*
 * Shows a recommended item as a fading-in tip at most once per calendar day to a logged-in user.
 * setData checks the login, the model and the date stored under storageKey. When shouldShowToday
 * lets the tip show, it writes today's date back, so a second check on the same day returns false.
 * Dates are written and parsed with the same default-locale DateFormat, and any unexpected
 * exception hides the tip.
 */
package com.fenvolin.qualator.buyer.view;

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

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.GuessYouLike.RecommendItemModel;
import com.fenvolin.qualator.buyer.ut.CollectUt;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class MineGuessTipView extends RelativeLayout {
    private WdImageView tipImage;
    private TextView tipContent;
    public final String storageKey = "is_mine_guess_tip";

    public MineGuessTipView(Context context) {
        this(context, null);
    }

    public MineGuessTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MineGuessTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mine_guess_like_tip_view, this);
        tipImage = this.findViewById(R.id.tip_img);
        tipContent = this.findViewById(R.id.tip_content);
    }

    AlphaAnimation fadeAnimation;

    public void setData(RecommendItemModel recommendItemModel) {
        // Because of short-circuit evaluation, the stored date is read, and possibly rewritten,
        // only when the user is logged in and the model is non-null.
        if (WdLogin.getInstance().isLogin() && recommendItemModel != null && shouldShowToday(FileUtil.loadString(getContext(), storageKey))) {
            HashMap<String, String> args = new HashMap<>();
            args.put("name", "tip_guesslike_up");
            CollectUt.track(2201, args);
            // The image and the name are replaced only when non-empty, so an empty field leaves
            // what an earlier call showed.
            if (!TextUtils.isEmpty(recommendItemModel.getItemMainPic())) {
                tipImage.showImgWithUri(recommendItemModel.getItemMainPic());
            }
            if (!TextUtils.isEmpty(recommendItemModel.getItemName())) {
                tipContent.setText(recommendItemModel.getItemName());
            }
            // fillAfter keeps the view at full alpha once the fade ends.
            fadeIn(this, 1000);
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * A duration of 0 is accepted and reaches full opacity at once, while a negative duration or a
     * null view does nothing. A fade still running from an earlier call is cancelled before the
     * new one starts.
     */
    public void fadeIn(View view, int duration) {
        if (view != null && duration >= 0) {
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
            fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
            fadeAnimation.setDuration(duration);
            fadeAnimation.setFillAfter(true);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            view.startAnimation(fadeAnimation);
        }
    }

    private boolean shouldShowToday(String beforeDate) {
        boolean isShow = false;
        try {
            // On the first run nothing is stored, so the tip shows and today's date is saved.
            if (TextUtils.isEmpty(beforeDate)) {
                isShow = true;
                FileUtil.saveString(getContext(), storageKey, getNowDate());
            } else {
                //比较传入date和当前日期的大小
                DateFormat df = DateFormat.getDateInstance();
                String nowDateText = getNowDate();
                // Only a stored date strictly earlier than today, or one that cannot be read, shows
                // the tip. An equal or later date keeps it hidden without rewriting storage.
                Date beforeDate1;
                try {
                    beforeDate1 = (Date) df.parseObject(beforeDate);
                } catch (ParseException e) {
                    Log.e("compareDate", "" + e);
                    beforeDate1 = null;
                }
                // For example, a stored date of yesterday parses as before today, so the tip shows
                // and today replaces it. A failure to parse today's own text falls through to the
                // outer catch, which hides the tip.
                Date nowDate = (Date) df.parseObject(nowDateText);
                if (beforeDate1 == null || beforeDate1.before(nowDate)) {
                    isShow = true;
                    FileUtil.saveString(getContext(), storageKey, nowDateText);
                } else {
                    isShow = false;
                }
            }

        } catch (Exception e) {
            Log.e("compareDate", "" + e);
            isShow = false;
        }
        return isShow;

    }

    /**
     * 获取当前日期
     *
     * @return String
     */
    private String getNowDate() {
        // getDateInstance keeps only the day, so two calls on the same day give the same text, and
        // the two texts compare equal after parsing.
        Date nowDate = new Date();
        DateFormat format = DateFormat.getDateInstance();
        return format.format(nowDate);
    }
}
