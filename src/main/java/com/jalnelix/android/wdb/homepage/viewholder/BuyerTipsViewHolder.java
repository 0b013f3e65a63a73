/*
 * Binds one buyer post card. bindData checks the model and stores the post as feedBean, then fills
 * the image, title and description, author and praise state, and installs the click listeners. A
 * tap on the card records a click event and routes to the post detail page. A tap on the praise
 * area first passes a login check; togglePraise then flips the local praise state and count,
 * writes both back into the post's experienceLite and sends a praise or cancel request. praised
 * and praiseCount are reset from the post by bindPraise on each bind, so togglePraise relies on a
 * bind having run first.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalBuyerTipsModel;
import com.jalnelix.android.wdb.homepage.request.BuyerTipsTweetRequest;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api3.HomeThorApi;

public class BuyerTipsViewHolder extends CardViewHolder<PersonalBuyerTipsModel> {
    /*
     * 卡片布局相关
     */
    private WdImageView image;              // 帖子图片
    private TextView recReason;             // 推荐理由
    private WdImageView userLogo;           // 用户头像
    private TextView userName;              // 用户名称
    private TextView tipsTitle;             // 标题
    private TextView tipsContent;           // 描述
    private WdImageView praiseIcon;         // 点赞icon
    private TextView praiseText;            // 点赞文案

    /**
     * The post bound most recently, replaced on every bindData. The click handlers read this field
     * at tap time rather than capturing it.
     */
    private PersonalBuyerTipsModel.PersonalBuyerTipsBean feedBean;
    /**
     * Local copy of the bound post's praise flag. bindPraise sets it and togglePraise flips it.
     */
    private boolean praised;
    /**
     * Local copy of the praise count. togglePraise copies it back into experienceLite.praiseCount,
     * so a later rebind of the same post shows the toggled number.
     */
    private long praiseCount;
    private Handler loginHandler;
    /**
     * Checked against feedBean with ==, so identity decides whether a delayed login message still
     * applies, not equality of contents.
     */
    private PersonalBuyerTipsModel.PersonalBuyerTipsBean praiseTarget;

    public BuyerTipsViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        image = itemView.findViewById(R.id.image);
        recReason = itemView.findViewById(R.id.tips_rec_reason);
        userLogo = itemView.findViewById(R.id.user_logo);
        userName = itemView.findViewById(R.id.user_name);
        tipsTitle = itemView.findViewById(R.id.tips_title);
        tipsContent = itemView.findViewById(R.id.tips_content);
        praiseIcon = itemView.findViewById(R.id.praise_icon);
        praiseText = itemView.findViewById(R.id.praise_text);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final PersonalBuyerTipsModel feedModel) {
        // experienceLite is dereferenced throughout binding and in both click paths, so a model
        // without it is skipped. The views are left exactly as the previous bind set them.
        if (feedModel == null || feedModel.feed == null || feedModel.feed.experienceLite == null)
            return;

        setPosition(position);
        setIndexes(feedModel.frontType, feedModel.cardId);
        feedBean = feedModel.feed;
        bindContent();
        bindClickListeners();
    }

    private void bindContent() {
        String imageUrl = "";
        // The first entry of pics is preferred. If pics is null or empty, or its first entry is
        // empty, the single pic field is used, and if that is empty too, bindImage takes its
        // no-image branch.
        if (feedBean.experienceLite.pics != null && feedBean.experienceLite.pics.size() > 0) {
            // 帖子图片实例
            imageUrl = feedBean.experienceLite.pics.get(0);
        }

        // 图片
        imageUrl = TextUtils.isEmpty(imageUrl) ? feedBean.experienceLite.pic : imageUrl;
        bindImage(imageUrl);

        bindTitleAndContent(feedBean.experienceLite.title, feedBean.experienceLite.description);

        // 作者信息
        bindAuthor(feedBean.experienceLite.author);

        // 点赞
        bindPraise(feedBean.experienceLite.isPraised, feedBean.experienceLite.praiseCount);

        // 隐藏推荐理由
        recReason.setVisibility(View.GONE);
    }

    /**
     * Listeners are set again on every bind, and setOnClickListener replaces the previous one, so
     * they never stack. The praise area handles its own taps, so a praise tap does not also open
     * the detail page.
     */
    private void bindClickListeners() {
        // 内容区域点击
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedDetail();
            }
        });

        // 点赞区域点击
        itemView.findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClick();
            }
        });
    }

    /**
     * With no title, the title view is hidden and the description is styled as the main text:
     * 14sp, color #333333 and an 8dp top margin. With a title, the description uses 12sp, #666666
     * and 7dp. Both branches set every property, so a recycled view never keeps the other branch's
     * style.
     */
    private void bindTitleAndContent(String title, String description) {
        if (TextUtils.isEmpty(title)) {
            tipsTitle.setVisibility(View.GONE);
            tipsContent.setText(description);
            tipsContent.setTextSize(14);
            tipsContent.setTextColor(Color.parseColor("#333333"));
            tipsContent.setLineSpacing(0, 1.3f);
            LinearLayout.LayoutParams specParams = (LinearLayout.LayoutParams) tipsContent.getLayoutParams();
            // The cast requires tipsContent's parent to be a LinearLayout; with any other parent
            // it throws ClassCastException.
            specParams.topMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 8);
        } else {
            tipsTitle.setText(title);
            tipsTitle.setVisibility(View.VISIBLE);
            tipsContent.setText(description);
            tipsContent.setTextSize(12);
            tipsContent.setTextColor(Color.parseColor("#666666"));
            tipsContent.setLineSpacing(0, 1.3f);
            LinearLayout.LayoutParams specParams = (LinearLayout.LayoutParams) tipsContent.getLayoutParams();
            specParams.topMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 7);
        }
    }

    /**
     * A null author hides both views. Otherwise both are made visible again, because an earlier
     * post bound to this recycled holder may have hidden them.
     */
    private void bindAuthor(PersonalBuyerTipsModel.AuthorInfo author) {
        if (author == null) {
            userLogo.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            return;
        }
        userLogo.setVisibility(View.VISIBLE);
        userLogo.load(author.headUrl);

        userName.setVisibility(View.VISIBLE);
        // The nickname is trimmed. An empty or null one clears the text so the previous post's
        // name does not stay on screen.
        if (!TextUtils.isEmpty(author.nickName)) {
            userName.setText(author.nickName.trim());
        } else {
            userName.setText("");
        }
    }

    /**
     * Shows the count only when it is positive. A count of 0 or below leaves the label empty,
     * while 12, for example, is shown through HomeUiUtil.formatCount.
     */
    private void bindPraise(boolean isPraised, long praiseCount) {
        this.praised = isPraised;
        if (isPraised) {
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#F2263F"));
        } else {
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
        }
        this.praiseCount = praiseCount;

        String countText = "";
        if (praiseCount > 0) {
            countText = String.format("%s", HomeUiUtil.formatCount(this.praiseCount));
        }
        praiseText.setText(countText);
    }

    // 打开tips详情
    private void openFeedDetail() {
        // Builds the tracking payload first and then the route parameters. authorId is added only
        // when an author exists and expId only when the post id is non-empty, so the route can
        // receive an empty map.
        if (feedBean != null) {
            // ut
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shopId", feedBean.shopId);
                jsonObject.put("itemId", feedBean.experienceLite.itemId);
                jsonObject.put("contentId", feedBean.experienceLite.id);
                if (feedBean.experienceLite.author != null) {
                    jsonObject.put("authorId", feedBean.experienceLite.author.userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WDUT.trackClickEvent("buyer_tab_exp_list", jsonObject);
            // 跳转
            HashMap<String, String> params = new HashMap<>();
            if (feedBean.experienceLite.author != null) {
                params.put("authorId", feedBean.experienceLite.author.userId);
            }
            if (!TextUtils.isEmpty(feedBean.experienceLite.id)) {
                params.put("expId", feedBean.experienceLite.id);
            }
            WDBRoute.navToFeedDetail(AppUtil.getAppContext(), params);
        }

    }

    /**
     * getRatioInPath is called with 1, and a result of exactly 1 is treated as no ratio, so the w
     * and h query parameters are tried next; a genuinely square path ratio also takes this branch.
     * For example, ?w=800&h=1000 gives 0.8, which setImageAspectRatio raises to 0.88.
     */
    private void bindImage(String image) {
        if (!TextUtils.isEmpty(image)) {
            WdImageUrl wdImageUrl = WdImageUrl.from(image);
            float ratio = wdImageUrl.getRatioInPath(1);
            if (ratio == 1) {
                // 路径中没有宽高比时，从w、h参数计算
                Uri uri = Uri.parse(image);
                try {
                    String sw = uri.getQueryParameter("w");
                    String sh = uri.getQueryParameter("h");
                    // Both parameters must be present. A non-numeric value makes Float.valueOf
                    // throw NumberFormatException, which is caught below and leaves ratio at 1. A
                    // positive w with h of 0 gives Infinity, which the clamp turns into 1.
                    if (sw != null && sh != null) {
                        float w = Float.valueOf(sw);
                        float h = Float.valueOf(sh);
                        ratio = w / h;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setImageAspectRatio(ratio);
                this.image.load(image);
            } else {
                setImageAspectRatio(ratio);
                this.image.load(image);
            }
        } else {
            // With no image URL the slot is square, and load is still called with an empty string.
            setImageAspectRatio(1);
            this.image.load("");
        }

    }

    /**
     * Worked cases for the clamp: 1.5 becomes 1, 0.5 becomes 0.88, and 0.95 passes through
     * unchanged.
     */
    private void setImageAspectRatio(float ratio) {
        // 宽高比限制在0.88到1之间
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0.88f) {
            ratio = 0.88f;
        }
        image.setAspectRatio(ratio);
    }

    private void onPraiseClick() {
        // Created once per holder with the no-argument Handler, so it runs on the looper of the
        // thread that clicked. A message toggles praise only while the tapped post is still bound.
        praiseTarget = feedBean;
        if (loginHandler == null) {
            loginHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (praiseTarget == feedBean) {
                        togglePraise();
                    }
                }
            };
        }

        // An empty post id ignores the tap without any login check. When checkLogin returns true
        // the toggle happens at once; otherwise it happens only if loginHandler later receives a
        // message.
        if (!TextUtils.isEmpty(feedBean.experienceLite.id) && LoginHelper.checkLogin(AppUtil.getAppContext(), loginHandler)) {
            togglePraise();
        }
    }

    /**
     * The view, the local fields and the model all change before the request is sent, and null is
     * passed as the request callback, so nothing in this class restores the old state if the
     * request fails.
     */
    public void togglePraise() {
        if (praised) {
            // cancel praise
            praised = false;
            // Cancelling at a count of 0 gives -1. The label then stays empty, because only
            // positive counts are shown.
            praiseCount--;
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
            sendPraiseRequest(false);
            feedBean.experienceLite.isPraised = false;
        } else {
            // praise
            praised = true;
            praiseCount++;
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#F2263F"));
            sendPraiseRequest(true);
            feedBean.experienceLite.isPraised = true;
        }
        // Keeps the model in step with the view so that scrolling away and back redraws the
        // toggled state.
        feedBean.experienceLite.praiseCount = praiseCount;
        String countText = "";
        if (praiseCount > 0) {
            countText = String.format("%s", HomeUiUtil.formatCount(this.praiseCount));
        }
        praiseText.setText(countText);

    }

    private void sendPraiseRequest(boolean isPraise) {
        JSONObject jsonObject = new JSONObject();
        try {
            // In the tracking payload praiseType is "0" for praise and "1" for cancel. The network
            // request itself uses a separate praise call or cancel call.
            jsonObject.put("praiseType", isPraise ? "0" : "1");
            jsonObject.put("contentId", feedBean.experienceLite.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("buyer_tab_praise", jsonObject);
        BuyerTipsTweetRequest request = new BuyerTipsTweetRequest();
        request.id = feedBean.experienceLite.id;
        if (isPraise) {
            ThorManager.getInstance().getService(HomeThorApi.class).praiseBuyerExperience(request, null);
        } else {
            ThorManager.getInstance().getService(HomeThorApi.class).cancelPraiseBuyerExperience(request, null);
        }
    }
}
