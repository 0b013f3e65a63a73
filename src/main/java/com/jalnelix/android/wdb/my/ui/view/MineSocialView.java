/*
 * Shows four social counts, each number formatted and styled ahead of its label, plus dot views
 * for positive red-point counts, and hides the whole view when no user is logged in. updateStats
 * does all the drawing from the numbers it is given, and formatCount shortens large numbers.
 * shareProfileStats separately reads a MyInfoResponse stored as this view's tag and hands the
 * liked count and two timestamps to FansZanStore for the logged-in user.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;
import com.jalnelix.android.wdb.my.util.FansZanStore;
import com.jalnelix.login.WdLogin;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MineSocialView extends ConstraintLayout {
    public MineSocialView(Context context) {
        this(context, null);
    }

    public MineSocialView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineSocialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Children are looked up on each updateStats call rather than cached.
        inflate(getContext(), R.layout.wdb_my_scocial_view, this);
    }

    public void updateStats(long followNum, long fansNum, long likeNum, long worksNum,
                            long followRedPointCount,
                            long fansRedPointCount,
                            long likeRedPointCount) {
        // Login is checked on every call; when logged out the view is GONE and none of the text or
        // dots are touched.
        if (WdLogin.getInstance().isLogin()) {
            setVisibility(VISIBLE);
            TextView txtFollow = (TextView) findViewById(R.id.txt_follow);
            TextView txtFans = (TextView) findViewById(R.id.txt_fans);
            TextView txtZan = (TextView) findViewById(R.id.txt_zan);
            TextView txtExp = (TextView) findViewById(R.id.txt_exp);
            String followSt = formatCount(followNum) + " 关注";
            SpannableString spannableString1 = new SpannableString(followSt);
            // Spans cover only the formatted number, not the space and label after it: white, bold
            // and 15 dp, since the second AbsoluteSizeSpan argument marks the size as
            // density-independent.
            spannableString1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, formatCount(followNum).length(), 0);
            spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, formatCount(followNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new AbsoluteSizeSpan(15, true), 0, formatCount(followNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtFollow.setText(spannableString1);

            // The remaining three counts repeat the same number-then-label styling.
            String fansSt = formatCount(fansNum) + " 粉丝";
            SpannableString spannableString2 = new SpannableString(fansSt);
            spannableString2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, formatCount(fansNum).length(), 0);
            spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, formatCount(fansNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new AbsoluteSizeSpan(15, true), 0, formatCount(fansNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtFans.setText(spannableString2);

            String zanSt = formatCount(likeNum) + " 获赞";
            SpannableString spannableString3 = new SpannableString(zanSt);
            spannableString3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, formatCount(likeNum).length(), 0);
            spannableString3.setSpan(new StyleSpan(Typeface.BOLD), 0, formatCount(likeNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new AbsoluteSizeSpan(15, true), 0, formatCount(likeNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtZan.setText(spannableString3);

            String expSt = formatCount(worksNum) + " 动态";
            SpannableString spannableString4 = new SpannableString(expSt);
            spannableString4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, formatCount(worksNum).length(), 0);
            spannableString4.setSpan(new StyleSpan(Typeface.BOLD), 0, formatCount(worksNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString4.setSpan(new AbsoluteSizeSpan(15, true), 0, formatCount(worksNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtExp.setText(spannableString4);

            View viewDotF = findViewById(R.id.view_dot_follow);
            View viewDotFans = findViewById(R.id.view_dot_fans);
            View viewDotZan = findViewById(R.id.view_dot_zan);

            // Each dot appears only for a strictly positive count; zero or negative hides it.
            viewDotF.setVisibility(followRedPointCount > 0 ? VISIBLE : GONE);
            viewDotFans.setVisibility(fansRedPointCount > 0 ? VISIBLE : GONE);
            viewDotZan.setVisibility(likeRedPointCount > 0 ? VISIBLE : GONE);
        } else {
            setVisibility(GONE);
        }
    }

    private String formatCount(long count) {
        String countStr;
        // Counts from 10,000 up are shown in units of ten thousand with one decimal, truncated
        // rather than rounded: 12,345 gives "1.2w", 99,999 gives "9.9w", while 9,999 stays "9999".
        if (count > 9999) {
            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.DOWN);
            countStr = df.format(count / 10000d) + "w";
        } else {
            countStr = String.valueOf(count);
        }
        return countStr;
    }

    public void shareProfileStats() {
        // The view's tag is expected to hold a MyInfoResponse; with no tag nothing is saved.
        MyInfoResponse tag = (MyInfoResponse) getTag();
        if (tag == null) {
            return;
        }
        final String userId = WdLogin.getInstance().getUserId();
        // Values are stored per user id, so without a logged-in id there is nothing to key them
        // by.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Saves the current liked count and stamps both the "FOLLOW" and "FANS" keys for this
        // user.
        FansZanStore.saveZanNum(getContext(), userId, tag.likedNum);
        FansZanStore.saveTimestamp(getContext(), userId, "FOLLOW");
        FansZanStore.saveTimestamp(getContext(), userId, "FANS");
    }
}
