/*
 * Builds a horizontal row of round 18dp avatars for a post's favours, followed by a grey "N个赞同"
 * count label. At most seven avatar slots are shown; when the list has more than seven entries,
 * the last slot shows a "more" icon instead of an eighth face. Whether the row is visible depends
 * on the list size, but whether the label is visible depends on favourCount, and the two are not
 * checked against each other.
 */
package com.fenvolin.qualator.buyer.backuser.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class PraiseLayout extends LinearLayout {

    public PraiseLayout(Context context) {
        this(context, null);
    }

    public PraiseLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout(){
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 设置点赞
     * @param favourInfo
     */
    public void setFavourData(List<BackUserFavourInfo> favourInfo, int favourCount){
        // A null list changes nothing, while an empty list hides the row after clearing it.
        if(favourInfo != null){
            if(favourInfo.size() <= 0){
                setVisibility(GONE);
            }else {
                setVisibility(VISIBLE);
            }
            removeAllViews();
            // With 10 entries, showSize is 7 and isEndWithMoreIcon is true, so slots 0 to 5 get
            // avatars and slot 6 the more icon; with exactly 7 entries, all seven are faces.
            int showSize = Math.min(favourInfo.size(), 7);
            boolean isEndWithMoreIcon = false;
            if(favourInfo.size() > 7){
                isEndWithMoreIcon = true;
            }

            //最多显示7个，超过7个时最后一个位置显示查看更多图标
            for(int i=0; i<showSize; i++){
                WdImageView headIcon = new WdImageView(getContext());
                if(isEndWithMoreIcon && i==(showSize - 1)){
                    headIcon.load(R.drawable.backuser_praise_more_icon);
                }else {
                    // Each shown entry needs a non-null authorInfo, because its head URL is read
                    // directly.
                    headIcon.load(favourInfo.get(i).authorInfo.userHeadUrl);
                    Log.e("hkx", favourInfo.get(i).authorInfo.userHeadUrl+"");
                }
                headIcon.setRoundAsCircle(Color.parseColor("#EEEEEE"), 1);
                LinearLayout.LayoutParams vlp = new LayoutParams(AppUtil.DensityUtil.dip2px(getContext(), 18),
                        AppUtil.DensityUtil.dip2px(getContext(), 18));
                if(i == (showSize - 1)){
                    // These margins are raw pixels, not dp like the 18dp icon size; the wider
                    // right gap after the last icon sets the count label apart.
                    vlp.setMargins(0, 0, 25 , 0);
                }else {
                    vlp.setMargins(0, 0, 6 , 0);
                }
                headIcon.setLayoutParams(vlp);
                addView(headIcon);
            }
            //最后显示 N个赞同 文字
            TextView countTv = new TextView(getContext());
            countTv.setTextSize(12);
            countTv.setTextColor(Color.parseColor("#999999"));
            // The label shows favourCount, not the list size, so it can exceed the number of
            // avatars shown.
            countTv.setText(favourCount + "个赞同");
            addView(countTv);
            if(favourCount > 0){
                countTv.setVisibility(VISIBLE);
            }else {
                countTv.setVisibility(GONE);
            }
            invalidate();
        }
    }
}
