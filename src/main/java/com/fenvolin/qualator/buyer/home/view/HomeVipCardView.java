/*
 * Member card that shows the user's avatar, nickname, point balance and a level badge from a
 * PointCardFeedBean. initViews inflates the layout, looks up the child views and rounds the
 * avatar. On Lollipop and later it does this with an oval outline, and on older versions with
 * Fresco RoundingParams drawn as a circle with a border. setData fills the views, picks the level
 * styling through setLevelBg and installs a click handler. That handler logs a "member_point"
 * event and opens the member page URL through HybridRouter. Parts of the bean that are null leave
 * the matching views as they were.
 */
package com.fenvolin.qualator.buyer.home.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.home.util.PointFormatter;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.PointCardFeedBean;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class HomeVipCardView extends RelativeLayout {
    private WdImageView avatarView;
    private TextView userNameView;
    private TextView levelTextView;
    private TextView pointTextView;
    private View levelBgView;

    public HomeVipCardView(Context context) {
        super(context);
        initViews();
    }

    public HomeVipCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeVipCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_home_vip_card, this);
        avatarView = findViewById(R.id.avatar);
        userNameView = findViewById(R.id.user_name);
        levelTextView = findViewById(R.id.level_txt);
        pointTextView = findViewById(R.id.point_txt);
        levelBgView = findViewById(R.id.vip_level);

        // The outline is computed from the avatar's current width and height each time it is
        // requested, so it follows size changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            avatarView.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    outline.setAlpha(1f);
                }
            });
        } else {
            // Below Lollipop the existing Fresco rounding parameters are turned into a circle with
            // a 2-pixel border in pay_gray09.
            RoundingParams roundingParams = avatarView.getHierarchy().getRoundingParams();
            roundingParams.setBorder(getContext().getResources().getColor(R.color.pay_gray09), 2f);
            roundingParams.setRoundAsCircle(true);
            avatarView.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Null data or a null feed changes nothing. The user block and the member block are applied
     * independently, so a missing part keeps the earlier avatar, name, points, level or click
     * handler.
     */
    public void setData(final PointCardFeedBean data) {
        if (data != null && data.feed != null) {
            if (data.feed.currentUserInfo != null) {
                avatarView.showImgWithUri(data.feed.currentUserInfo.userHeadUrl);
                userNameView.setText(data.feed.currentUserInfo.userNickName);
            }
            if (data.feed.memberInfo != null) {
                // Only a positive balance is formatted and prefixed; zero or a negative value
                // shows the fixed no-points text.
                if (data.feed.weiPoint > 0) {
                    String str = PointFormatter.format(data.feed.weiPoint);
                    pointTextView.setText("积分: " + str);
                } else {
                    pointTextView.setText("T^T 暂无积分");
                }
                setLevelBg(data.feed.memberInfo.level);
                // Set only when member info exists. The handler reads data.feed.memberInfo when
                // clicked, not when bound, and sends the same URL to the analytics event and to
                // the router.
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String,String> map=new HashMap<>();
                        map.put("url",data.feed.memberInfo.memberInfoH5Url);
                        WDUT.commitClickEvent("member_point",map);
                        HybridRouter.openUrl(getContext(), data.feed.memberInfo.memberInfoH5Url);
                    }
                });
            }
        }
    }

    /**
     * Levels 1, 2 and 3 choose the silver, gold and black styles, and any other value, including
     * 0, falls back to the common style. Each case sets the same four things: card background,
     * label text, label color and label background.
     */
    private void setLevelBg(int level) {
        switch (level) {
            case 1://银卡
                levelBgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_vip_card_silver));
                levelTextView.setText("银卡会员");
                levelTextView.setTextColor(getContext().getResources().getColor(R.color.wdb_vip_color_silver));
                levelTextView.setBackgroundResource(R.drawable.wdb_vip_card_bg_silver);
                break;
            case 2://金卡
                levelBgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_vip_card_gold));
                levelTextView.setText("金卡会员");
                levelTextView.setTextColor(getContext().getResources().getColor(R.color.wdb_vip_color_gold));
                levelTextView.setBackgroundResource(R.drawable.wdb_vip_card_bg_gold);
                break;
            case 3://黑卡
                levelBgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_vip_card_black));
                levelTextView.setText("黑卡会员");
                levelTextView.setTextColor(getContext().getResources().getColor(R.color.wdb_vip_color_black));
                levelTextView.setBackgroundResource(R.drawable.wdb_vip_card_bg_black);
                break;
            default://普卡
                levelBgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_vip_card_common));
                levelTextView.setText("普卡会员");
                levelTextView.setTextColor(getContext().getResources().getColor(R.color.wdb_vip_color_common));
                levelTextView.setBackgroundResource(R.drawable.wdb_vip_card_bg_common);
                break;
        }
    }
}
