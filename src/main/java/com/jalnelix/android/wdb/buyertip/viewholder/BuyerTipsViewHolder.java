/*
 * Shows one recommended buyer-tip card in a two-column list and lets the user like or unlike it.
 * bind sizes the main picture from the aspect ratio carried in its URL, then fills the title,
 * description, author, like state and quality label, and sets the like and card click listeners.
 * After a login check, the like listener calls praise or unpraise. Each records a click event,
 * changes the shared bean and the views at once, then sends the request. The card click opens the
 * tip by deep link and records a click event.
 */
package com.jalnelix.android.wdb.buyertip.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.expcommunity.widget.EllipsizeText;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import melrelor.api6.BuyerTipsApi;
import melrelor.util.TipsUtil;

public class BuyerTipsViewHolder extends BaseViewHolder {
    private WdImageView mainPic;
    private WdImageView userIcon;
    private EllipsizeText titleText;
    private EllipsizeText contentText;
    private TextView userName;
    private ImageView praiseIcon;
    private TextView praiseText;
    private LinearLayout praiseLayout;
    private TextView recommendLabel;

    /**
     * Screen size in pixels, read once at construction and used for every picture height.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * The bean last passed to bind. Listeners read it at click time, and praise and unpraise
     * change its isPraised and praiseCount directly, so a later rebind of the same bean shows the
     * new state.
     */
    private BuyerTipsRecommendBean recommendBean;

    private Context context;

    public BuyerTipsViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        mainPic = itemView.findViewById(R.id.main_pic);
        userIcon = itemView.findViewById(R.id.user_icon);
        titleText = itemView.findViewById(R.id.title);
        contentText = itemView.findViewById(R.id.content);
        userName = itemView.findViewById(R.id.user_name);
        praiseIcon = itemView.findViewById(R.id.user_praise_icon);
        praiseText = itemView.findViewById(R.id.user_praise_txt);
        praiseLayout = itemView.findViewById(R.id.user_praise_layout);
        recommendLabel = itemView.findViewById(R.id.recommend_label);

        screenHeight = itemView.getContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;

        // Only the top two corners are rounded, by 6dp.
        float corners = TipsUtil.Dimens.dp2px(context, 6f);
        mainPic.setCornersRadius(corners, corners, 0, 0);
    }

    public void bind(BuyerTipsRecommendBean recommendBean, int position) {
        this.recommendBean = recommendBean;
        float ratio;
        WdImageUrl wdImageUrl = WdImageUrl.from(recommendBean.pic);
        // Width-to-height ratio taken from the picture URL; the height below is the width divided
        // by it.
        ratio = wdImageUrl.getRatioInPath(1f);
        // Ratios above 1.34 are cut to 1.33. Otherwise, if half the screen width divided by the
        // ratio exceeds half the screen height, the ratio is raised until it no longer does.
        // Example: on a 1080x1920 screen, a ratio of 0.25 gives 540/0.25 = 2160 > 960, so the
        // ratio becomes 540/960 = 0.5625.
        if (ratio > 1.34) {
            ratio = 1.33f;
        } else if ((int)(((screenWidth / 2) / ratio)) > (screenHeight/2)) {
            ratio = (float)(screenWidth / 2) / (float)(screenHeight/2);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainPic.getLayoutParams();
        // The height is the column width over the ratio, where the column width is the screen
        // width minus 46dp, halved with integer division. If 46dp comes to 138px, then (1080 -
        // 138) / 2 = 471, and 471 / 0.5625 gives 837.
        layoutParams.height = (int)(((screenWidth - TipsUtil.Dimens.dp2px(itemView.getContext(),46f)) / 2) / ratio);
        mainPic.setLayoutParams(layoutParams);
        mainPic.load(this.recommendBean.pic);
        // 若标题内容为空，则取description显示在标题
        if (TextUtils.isEmpty(this.recommendBean.title)) {
            if (this.recommendBean.description != null) {
                titleText.setText(this.recommendBean.description.trim());
            }
            // The content view is cleared and hidden so a recycled holder does not show an earlier
            // description.
            contentText.setText("");
            contentText.setVisibility(View.GONE);
        } else {
            if (this.recommendBean.title != null) {
                titleText.setText(this.recommendBean.title.trim());
            }
            if (this.recommendBean.description != null) {
                contentText.setText(this.recommendBean.description.trim());
            }
            contentText.setVisibility(View.VISIBLE);
        }

        if (this.recommendBean.author != null) {
            userIcon.load(this.recommendBean.author.headUrl);
            userName.setText(this.recommendBean.author.nickName);
        }

        // A red icon and text mark a liked tip, grey an unliked one; praise and unpraise apply the
        // same pair.
        if (this.recommendBean.isPraised) {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
        }
        // A count of zero or less hides the number instead of showing 0.
        if (this.recommendBean.praiseCount <= 0) {
            praiseText.setVisibility(View.GONE);
        } else {
            praiseText.setVisibility(View.VISIBLE);
            praiseText.setText(TipsUtil.formatCount(this.recommendBean.praiseCount));
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        int margin12 = TipsUtil.Dimens.dp2px(itemView.getContext(), 12f);
        int margin6 = TipsUtil.Dimens.dp2px(itemView.getContext(), 6f);
        // With a quality label, the title sits 6dp below it; without one, the label is hidden and
        // the title gets a 12dp top margin.
        if (!TextUtils.isEmpty(this.recommendBean.qualityLabel)) {
            recommendLabel.setText(this.recommendBean.qualityLabel);
            recommendLabel.setVisibility(View.VISIBLE);
            params.setMargins(margin12, margin6, margin12, 0);
        } else {
            // 兼容服用
            recommendLabel.setText("");
            recommendLabel.setVisibility(View.GONE);
            params.setMargins(margin12, margin12, margin12, 0);
        }
        titleText.setLayoutParams(params);
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless TipsUtil.checkLogin returns true; the toggle then follows
                // the bean's current isPraised.
                if (TipsUtil.checkLogin(context, (Handler) null)) {
                    if (BuyerTipsViewHolder.this.recommendBean.isPraised) {
                        unpraise();
                    } else {
                        praise();
                    }
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip id goes into the deep link; adsk is added through Uri.Builder only when
                // non-empty, so it is encoded when present and left out otherwise.
                Uri uri = Uri.parse("weidianbuyer://wdb/buyer_tips?id=" + recommendBean.id);
                String routerUri = uri.toString();
                if (!TextUtils.isEmpty(recommendBean.adsk)) {
                    Uri.Builder builder = uri.buildUpon();
                    builder.appendQueryParameter("adsk", recommendBean.adsk);
                    uri = builder.build();
                    routerUri = uri.toString();
                }
                Nav.from(context).toUri(routerUri);

                // spoor is sent only when non-empty, while adsk is always put.
                NullMap<String, String> params = new NullMap<>();
                params.put("experienceId", recommendBean.id + "");
                params.put("itemId", recommendBean.itemId);
                if (!TextUtils.isEmpty(recommendBean.spoor)) {
                    params.put("spoor", recommendBean.spoor);
                }
                params.put("adsk", recommendBean.adsk);
                WDUT.trackClickEvent("relate_experience", params);
            }
        });
    }

    /**
     * Records a like with type "0" and updates the bean and views before the request, then asks
     * the server to like the tip by id. Both callbacks are empty, so nothing here changes after
     * the reply.
     */
    private void praise(){
        NullMap<String, String> params = new NullMap<>();
        params.put("experienceId", recommendBean.id + "");
        params.put("itemId", recommendBean.itemId);
        params.put("type", "0");
        if (!TextUtils.isEmpty(recommendBean.spoor)) {
            params.put("spoor", recommendBean.spoor);
        }
        WDUT.commitClickEvent("relate_zan", params);
        recommendBean.isPraised = true;
        recommendBean.praiseCount++;
        praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_praise);
        praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        praiseText.setVisibility(View.VISIBLE);
        praiseText.setText(TipsUtil.formatCount(recommendBean.praiseCount));
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = recommendBean.id;
        ThorManager.getInstance().getService(BuyerTipsApi.class).praise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onFailure(ThorException e) {

            }

            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse bizResult) {

            }
        });
    }

    /**
     * Mirror of praise, using type "1" and cancelPraise. The count is decremented and hidden once
     * it reaches zero; for example, 1 becomes 0 and the number disappears.
     */
    private void unpraise() {
        NullMap<String, String> params = new NullMap<>();
        params.put("experienceId", recommendBean.id + "");
        params.put("itemId", recommendBean.itemId);
        params.put("type", "1");
        if (!TextUtils.isEmpty(recommendBean.spoor)) {
            params.put("spoor", recommendBean.spoor);
        }
        WDUT.commitClickEvent("relate_zan", params);

        recommendBean.isPraised = false;
        recommendBean.praiseCount--;
        praiseIcon.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
        praiseText.setTextColor(Color.parseColor("#989CA8"));
        if (recommendBean.praiseCount <= 0) {
            praiseText.setVisibility(View.GONE);
        } else {
            praiseText.setVisibility(View.VISIBLE);
            praiseText.setText(TipsUtil.formatCount(recommendBean.praiseCount));
        }
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = recommendBean.id;
        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelPraise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onFailure(ThorException e) {

            }

            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse bizResult) {

            }
        });
    }

}
