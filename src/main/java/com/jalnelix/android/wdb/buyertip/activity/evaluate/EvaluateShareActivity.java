/*
 * Shows a share screen for a buyer's review: it builds a ShareBean from the launching intent,
 * fills a scaled preview card and an EvaluateShareView poster, and blurs a background from the
 * review or item picture. Two requests then run: item cards supply a recommendation reason and
 * count for both the card and the poster, and order rate picks which tip view shows and stores a
 * URL to open after a share completes. Share buttons send the poster bitmap through ShareJump. The
 * finish button may first push a card message to the seller, then navigates to jumpUrl or to the
 * follow page.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.common.util.UriUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.request.EvaluateBuyNumRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.TogetherBuyOrderRateRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.EvaluateBuyNumResponse;
import com.jalnelix.android.wdb.buyertip.widget.StarBarView;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api6.EvaluateApi;

/**
 * Acts as the click listener for every button on the screen and reports each activity start and
 * finish to ActivityStore.
 */
public class EvaluateShareActivity extends DefaultActivity implements View.OnClickListener {

    public static final String TAG = "EvaluateShareActivity";
    /**
     * Every share channel sends this view's getPosterFixedView bitmap, so the reason and count set
     * on it in the item-card callback are part of what gets shared.
     */
    private EvaluateShareView shareView;
    private ViewGroup posterContainer;
    private ShareBean shareBean;
    /**
     * Exactly one of these two tip views is shown once updateTipsVisibility runs: red package tips
     * when an order rate result exists, default tips otherwise.
     */
    private View redPackageTipsView;
    private View defaultTipsView;
    private View sendToSellerView;
    /**
     * These two views belong to the inflated preview card, not the activity layout; bindContent
     * assigns them, so the item-card callback relies on bindContent having run first.
     */
    private TextView buyNumView;
    private TextView feedNumView;
    private ViewGroup contentContainer;
    /**
     * Starts true to match sendToSellerView.setSelected(true) in bindContent; onClick flips both
     * together so they stay in step.
     */
    private boolean sendToSeller = true;
    /**
     * Set only by the order rate callback; it can be true while orderRateJumpUrl is null when the
     * JSON has no jumpUrl key.
     */
    private boolean jumpUrlAvailable = false;
    private String orderRateJumpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initShareBean must run before initViews and loadData, which both read
        // shareBean, and initViews before loadData because the callbacks write into views that
        // bindContent creates.
        setContentView(R.layout.wdb_buyer_tips_evaluate_share_activity);

        initShareBean();
        initViews();
        loadData();

        appendTrackProperties();
    }

    private void initShareBean() {
        // A whole serialized bean under "data" takes priority; otherwise the bean is assembled
        // from separate extras.
        shareBean = (ShareBean) getIntent().getSerializableExtra("data");
        if (shareBean == null) {
            // parseFromIntent returns null only for a null intent, so this fallback nearly always
            // yields a bean.
            shareBean = ShareBean.parseFromIntent(getIntent());
        }

        if (shareBean == null) {
            // With no bean there is nothing to show, so the activity closes.
            finish();
        }
    }

    private void appendTrackProperties() {
        // These ids are attached to the page for tracking; any of them may be null when the extras
        // were missing.
        HashMap<String, String> properties = new HashMap<>(3);
        properties.put("shopId", shareBean.sellerId);
        properties.put("itemId", shareBean.itemId);
        properties.put("commentId", shareBean.commentId);
        WDUT.appendPageProperty(this, properties);

        // The extra "localPathImage" event is recorded only when a review picture was supplied.
        if (!TextUtils.isEmpty(shareBean.contentMainPic)) {
            NullMap<String, Object> args = new NullMap<>(3);
            args.put("shopId", shareBean.sellerId);
            args.put("commentId", shareBean.commentId);
            args.put("itemId", shareBean.itemId);
            WDUT.trackClickEvent("localPathImage", args);
        }
    }

    private void initViews() {
        contentContainer = findViewById(R.id.share_display_content);
        posterContainer = findViewById(R.id.share_poster_container);
        redPackageTipsView = findViewById(R.id.share_red_package_tips);
        defaultTipsView = findViewById(R.id.share_default_tips);

        setupShareView();
        bindContent();
    }

    private void setupShareView() {
        // The poster must exist before bindContent, which calls shareView.createQRCode for the
        // preview card's QR image.
        shareView = new EvaluateShareView(this);
        shareView.bindShareBean(shareBean);
        posterContainer.addView(shareView);
    }

    private void blurBackground(Bitmap bitmap) {
        // Blurs with radius 25; when rsBlur gives null, for example after a failed fetch or decode
        // passes in null, the placeholder drawable is used instead.
        Bitmap blurredBitmap = ImageBlurUtils.rsBlur(EvaluateShareActivity.this, bitmap, 25, false);
        if (blurredBitmap == null) {
            findViewById(R.id.share_display).setBackgroundResource(R.drawable.wdb_buyer_tips_default_place_holder);
        } else {
            Drawable drawable = new BitmapDrawable(getResources(), blurredBitmap);
            findViewById(R.id.share_display).setBackground(drawable);
        }
    }

    private void bindContent() {
        // Inflated with no parent, so the card gets its layout params only from llp when it is
        // added to contentContainer.
        View areaToCapture = LayoutInflater.from(this)
                .inflate(R.layout.wdb_buyer_tips_evaluate_share_view, null, false);
        if (TextUtils.isEmpty(shareBean.contentMainPic)) {
            // This fetch only feeds the background blur; the card image is loaded separately
            // below, and fetch failure or cancel both pass null so the placeholder appears.
            WdFetcherBuilder.newBuilderWithString(shareBean.itemPic).setCallBack(new WdImageFetchListener() {

                @Override public void onFetchSuccess(String uri, Bitmap bitmap) {
                    blurBackground(bitmap);
                }

                @Override public void onFetchFailed(String uri) {
                    blurBackground(null);
                }

                @Override public void onCanceled(String uri) {
                    blurBackground(null);
                }
            }).setFetchBehavior(new FetchImgForCallback()).build().performFetch();

            WdImageView normalContent = areaToCapture.findViewById(R.id.share_image);
            normalContent.load(shareBean.itemPic);
        } else if (UriUtil.isNetworkUri(Uri.parse(shareBean.contentMainPic))) {
            WdFetcherBuilder.newBuilderWithString(shareBean.contentMainPic).setCallBack(new WdImageFetchListener() {

                @Override public void onFetchSuccess(String uri, Bitmap bitmap) {
                    blurBackground(bitmap);
                }

                @Override public void onFetchFailed(String uri) {
                    blurBackground(null);
                }

                @Override public void onCanceled(String uri) {
                    blurBackground(null);
                }
            }).setFetchBehavior(new FetchImgForCallback()).build().performFetch();

            WdImageView normalContent = areaToCapture.findViewById(R.id.share_image);
            normalContent.load(shareBean.contentMainPic);
        } else {
            // Decodes on the calling thread; decodeFile returns null for an unreadable file, which
            // gives the placeholder background.
            blurBackground(BitmapFactory.decodeFile(shareBean.contentMainPic));
            WdImageView normalContent = areaToCapture.findViewById(R.id.share_image);
            normalContent.load("file://" + shareBean.contentMainPic);
        }
        ((TextView) areaToCapture.findViewById(R.id.share_creator_name)).setText(shareBean.creatorName);
        ((WdImageView) areaToCapture.findViewById(R.id.share_creator_pic)).load(shareBean.creatorHead);

        // An empty title is set to GONE so it takes no space in the card.
        if (!TextUtils.isEmpty(shareBean.contentTitle)) {
            ((TextView) areaToCapture.findViewById(R.id.share_content_title)).setText(shareBean.contentTitle);
        } else {
            areaToCapture.findViewById(R.id.share_content_title).setVisibility(View.GONE);
        }

        ((StarBarView) findViewById(R.id.share_star_bar)).setStarRating(shareBean.rate);
        ((TextView) areaToCapture.findViewById(R.id.share_content)).setText(shareBean.content);

        ((TextView) areaToCapture.findViewById(R.id.share_item_name)).setText(shareBean.itemTitle);
        ((WdImageView) areaToCapture.findViewById(R.id.share_item_pic)).load(shareBean.itemPic);

        ((TextView) areaToCapture.findViewById(R.id.share_item_price))
                .setText(String.format("￥%s", shareBean.promotionPrice));

        ((ImageView) areaToCapture.findViewById(R.id.share_item_qrcode)).setImageBitmap(shareView.createQRCode(shareBean.itemUrl));

        // Kept as fields so the item-card callback can fill them after the request returns.
        buyNumView = areaToCapture.findViewById(R.id.share_buy_num);
        feedNumView = areaToCapture.findViewById(R.id.share_feed_num);

        // Scaling to 85% shrinks only the drawing; the layout still reserves the card's full
        // unscaled size.
        areaToCapture.setScaleX(0.85f);
        areaToCapture.setScaleY(0.85f);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 240 dp is converted to pixels for the device density before being used as the bottom
        // margin.
        llp.bottomMargin = AppUtil.DensityUtil.dip2px(getApplicationContext(), 240);
        contentContainer.addView(areaToCapture, llp);

        // All four share buttons, plus the send-to-seller and finish views below, route to
        // onClick.
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.timeline).setOnClickListener(this);
        findViewById(R.id.weibo).setOnClickListener(this);
        findViewById(R.id.save_image).setOnClickListener(this);

        sendToSellerView = findViewById(R.id.share_send_to_seller);
        sendToSellerView.setOnClickListener(this);
        // Starts selected, matching the initial sendToSeller value of true.
        sendToSellerView.setSelected(true);

        // The finish button keeps its layout text unless a non-empty jumpText was passed.
        if (shareBean != null && !TextUtils.isEmpty(shareBean.jumpText)) {
            ((TextView) findViewById(R.id.share_finish)).setText(shareBean.jumpText);
        }

        findViewById(R.id.share_finish).setOnClickListener(this);
    }

    /**
     * The two requests are independent and touch different views and fields, so their replies may
     * arrive in either order.
     */
    private void loadData() {
        loadBuyNumInfo();
        loadOrderRate();
    }

    private void loadBuyNumInfo() {
        EvaluateBuyNumRequest.Info info = new EvaluateBuyNumRequest.Info();
        // A single entry is sent, and the response is read only at index 0.
        info.buyerId = WdLogin.getInstance().getUserId();
        info.itemId = shareBean.itemId;
        info.shopId = shareBean.sellerId;
        List<EvaluateBuyNumRequest.Info> infoList = new ArrayList<>();
        infoList.add(info);

        EvaluateBuyNumRequest request = new EvaluateBuyNumRequest();
        request.itemCardRequestList = infoList;

        ThorManager.getInstance()
                .getService(EvaluateApi.class)
                .getItemCards(request, new ThorLifecycleCallback<EvaluateBuyNumResponse>(this) {
                    @Override public void onSuccessWithLifecycle(ThorStatus thorStatus, EvaluateBuyNumResponse evaluateBuyNumResponse) {
                        bindBuyNum(thorStatus, evaluateBuyNumResponse);
                    }

                    public void bindBuyNum(ThorStatus thorStatus, EvaluateBuyNumResponse evaluateBuyNumResponse) {
                        // A null response or an empty list changes nothing, and the card's views
                        // keep their layout defaults.
                        if (evaluateBuyNumResponse != null
                                && evaluateBuyNumResponse.itemCardList != null
                                && evaluateBuyNumResponse.itemCardList.size() > 0) {
                            String recReason = evaluateBuyNumResponse.itemCardList.get(0).recReason;
                            long recNum = evaluateBuyNumResponse.itemCardList.get(0).recNum;

                            Log.e(TAG, String.valueOf(recReason));

                            // An empty reason hides the line instead of showing blank text.
                            if (TextUtils.isEmpty(recReason)) {
                                buyNumView.setVisibility(View.GONE);
                            } else {
                                buyNumView.setText(recReason);
                                buyNumView.setVisibility(View.VISIBLE);
                            }

                            // The poster always receives the reason, including when it is empty.
                            shareView.setReason(recReason);

                            // A count of zero shows a plain dark prompt with no padding; otherwise
                            // a pill background shows the count, so recNum 3 becomes "还有3条口碑" in
                            // white with 12 px side padding.
                            if (recNum == 0) {
                                feedNumView.setText("长按识别 查看商品");
                                feedNumView.setTextColor(Color.parseColor("#242424"));
                                feedNumView.setPadding(0, 0, 0, 0);
                            } else {
                                feedNumView.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_share_feed_num_bg);
                                feedNumView.setText(String.format("还有%s条口碑", recNum));
                                feedNumView.setTextColor(Color.WHITE);
                                feedNumView.setPadding(12, 0, 12, 0);
                            }

                            shareView.setRecNumTip(recNum);
                        }
                    }

                    // A failure is only logged; the card keeps its defaults.
                    @Override public void onFailureWithLifecycle(ThorException e) {
                        Log.e(TAG, e.getDescription());
                    }
                });
    }

    private void loadOrderRate() {
        // Without an orderId no request is made, jumpUrlAvailable stays false, and the tip views
        // keep their layout visibility because updateTipsVisibility is not called.
        if (shareBean == null || TextUtils.isEmpty(shareBean.orderId)) {
            return;
        }
        List<String> orderIds = new ArrayList<>(1);
        orderIds.add(shareBean.orderId);

        TogetherBuyOrderRateRequest request = new TogetherBuyOrderRateRequest();
        request.orderIds = orderIds;
        request.source = "native";
        ThorManager.getInstance().getService(EvaluateApi.class)
                .orderRate(request, new ThorLifecycleCallback<JSONObject>(this) {

                    @Override public void onSuccessWithLifecycle(ThorStatus status, JSONObject jsonObject) {
                        handleOrderRate(status, jsonObject);
                    }

                    @Override public void onFailureWithLifecycle(ThorException e) {
                        jumpUrlAvailable = false;
                        updateTipsVisibility();
                    }

                    public void handleOrderRate(ThorStatus status, JSONObject jsonObject){
                        // Any non-null JSON counts as available; fastjson's getString returns null
                        // for an absent key, which leaves orderRateJumpUrl null.
                        if(jsonObject == null){
                            jumpUrlAvailable = false;
                        }else{
                            jumpUrlAvailable = true;
                            orderRateJumpUrl = jsonObject.getString("jumpUrl");
                        }

                        updateTipsVisibility();
                    }
                });
    }

    /**
     * Reads jumpUrlAvailable, which both order rate outcomes set before calling this.
     */
    private void updateTipsVisibility() {
        if (jumpUrlAvailable) {
            defaultTipsView.setVisibility(View.GONE);
            redPackageTipsView.setVisibility(View.VISIBLE);
        } else {
            defaultTipsView.setVisibility(View.VISIBLE);
            redPackageTipsView.setVisibility(View.GONE);
        }
    }

    @Override public void onClick(View v) {
        // Weixin sends channel 1, timeline 2, weibo 5 and save_image 7; each takes the poster
        // bitmap at the moment of the click.
        int i = v.getId();
        if (i == R.id.weixin) {
            share(1, shareView.getPosterFixedView());
        } else if (i == R.id.timeline) {
            share(2, shareView.getPosterFixedView());
        } else if (i == R.id.weibo) {
            share(5, shareView.getPosterFixedView());
        } else if (i == R.id.save_image) {
            share(7, shareView.getPosterFixedView());
        } else if (i == R.id.share_send_to_seller) {
            // The flag and the view's selected state are flipped together so the checkbox always
            // shows the flag's value.
            if (sendToSeller) {
                sendToSellerView.setSelected(false);
                sendToSeller = false;
            } else {
                sendToSellerView.setSelected(true);
                sendToSeller = true;
            }
        } else if (i == R.id.share_finish) {
            // Navigation happens either way; with sendToSeller it waits until the message request
            // finishes.
            if (sendToSeller) {
                requestIM();
            } else {
                jumpAfterShare();
            }
        }
    }

    /**
     * With no experienceId no message is sent, and the user moves on at once.
     */
    public void requestIM() {
        if (TextUtils.isEmpty(shareBean.experienceId)) {
            jumpAfterShare();
            return;
        }

        Map<String, String> baseRequest = new HashMap<>(1);
        baseRequest.put("contentId", shareBean.experienceId);
        ThorManager.getInstance().getService(EvaluateApi.class)
                .pushCardMessage(baseRequest, new ThorCallback<Boolean>() {
                    @Override public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                        handleComment(thorStatus, aBoolean);
                    }

                    @Override public void onFailure(ThorException thorException) {
                        Log.e(TAG, thorException.getMessage() + "");
                        jumpAfterShare();
                    }

                    public void handleComment(ThorStatus thorStatus, Boolean aBoolean) {
                        // The Boolean result is only logged; false does not stop navigation.
                        if (aBoolean != null) {
                            Log.e(TAG, aBoolean + "");
                        }

                        jumpAfterShare();
                    }
                });
    }

    /**
     * 跳转到 jumpUrl，没有时跳转到关注页
     */
    private void jumpAfterShare() {
        // An explicit jumpUrl wins over the follow page and is tracked as seeFeed type 2.
        if(!TextUtils.isEmpty(shareBean.jumpUrl)){
            Nav.from(this).toUri(shareBean.jumpUrl);
            trackSeeFeed(2);
            finish();
            return;
        }

        // Taken from the "id" query parameter of itemUrl, so an itemUrl with id=123 adds
        // topExperienceId=123; if itemUrl is empty or has no id, the parameter is left out.
        String experienceId = null;
        if (!TextUtils.isEmpty(shareBean.itemUrl)) {
            experienceId = Uri.parse(shareBean.itemUrl).getQueryParameter("id");
        }

        // The fallback follow page uses groupId 1 and the logged-in user as topUserId, and is
        // tracked as seeFeed type 1.
        Uri.Builder uriBuilder = Uri.parse("weidianbuyer://wdb/follow").buildUpon();
        uriBuilder.appendQueryParameter("groupId", "1");
        uriBuilder.appendQueryParameter("topUserId", WdLogin.getInstance().getUserId());
        if (!TextUtils.isEmpty(experienceId)) {
            uriBuilder.appendQueryParameter("topExperienceId", experienceId);
        }

        Nav.from(this).toUri(uriBuilder.build());
        trackSeeFeed(1);

        finish();
    }

    /**
     * The type is 1 for the follow page and 2 for jumpUrl, as passed by jumpAfterShare.
     */
    private void trackSeeFeed(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);

        WDUT.trackClickEvent("seeFeed", params);
    }

    /**
     * Channels 1 and 2 are passed to ShareJump as 10 and 11; channel 7 sends an empty string and
     * the current time in place of the item id; any other channel, such as 5, is passed unchanged
     * with the item id.
     */
    public void share(int channel, Bitmap posterFixedView) {
        String itemId = shareBean.itemId;
        if (channel == 1) {
            ShareJump.share(this, posterFixedView, 10, "judge",
                    null, itemId, shareResultListener);
        } else if (channel == 2) {
            ShareJump.share(this, posterFixedView, 11, "judge",
                    null, itemId, shareResultListener);
        } else if (channel == 7) {
            // Only the save-image path catches exceptions, and it logs them as warnings.
            try {
                ShareJump.share(this, posterFixedView, 7,
                        "judge", "", String.valueOf(System.currentTimeMillis()),
                        shareResultListener);
            } catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
            }
        } else {
            ShareJump.share(this, posterFixedView, channel,
                    "judge", null, itemId,
                    shareResultListener);
        }
    }

    /**
     * One listener serves every channel, so it tells channels apart by the type it receives.
     */
    private WDBShareManager.ShareResultListener shareResultListener
            = new WDBShareManager.ShareResultListener() {
        @Override public void onShareComplete(int type, Map<String, Object> map) {
            // saving the image does not open the order rate page
            if (type == 7) {
                return;
            }

            // After any completed share other than saving, the order rate page opens, but only if
            // that request already returned a result.
            if(jumpUrlAvailable) {
                SybeZa.INSTANCE.getDelegate().load(EvaluateShareActivity.this, orderRateJumpUrl);
            }
        }

        // Errors show the app's configured request-error hint.
        @Override public void onShareError(int type, Map<String, Object> map, String s) {
            ToastManager.appDefaultToast(EvaluateShareActivity.this,
                    EmptyViewConfig.getConfig().requestErrorHint);
        }

        @Override public void onShareCancel(int type, Map<String, Object> map) {
            // The cancel toast reads "分享已取消".
            ToastManager.appDefaultToast(EvaluateShareActivity.this, "分享已取消");
        }
    };

    @Override
    public void finish() {
        // ActivityStore is notified before the normal finish runs, on every exit path, including
        // the early exit in initShareBean.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * After each start, ActivityStore records that a next screen was opened from this one.
     */
    @Override public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other two overrides, this one records the start before calling super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Serializable so the whole bean can be passed under the "data" extra, which initShareBean
     * reads first.
     */
    public static class ShareBean implements Serializable {
        public String commentId;
        public String experienceId; // 用于IM接口
        public String contentTitle;
        public String contentMainPic;
        /**
         * Star rating for StarBarView; parseFromIntent defaults it to 5 when "score" is absent.
         */
        public int rate;
        public String itemPic;
        /**
         * Kept as a string and shown with a "￥" prefix; it may be null when no price extra was
         * passed.
         */
        public String promotionPrice;
        public String itemTitle;
        public String sellerId;
        public String itemId;
        public String content;
        public String creatorName;
        public String creatorHead;
        public String itemUrl;
        public String orderId;
        public String jumpUrl;
        public String jumpText;

        /**
         * Maps named extras onto the bean one by one; a missing extra leaves its field null,
         * except rate, which defaults to 5.
         */
        public static ShareBean parseFromIntent(Intent intent) {
            if (intent == null) {
                return null;
            }

            ShareBean shareBean = new ShareBean();
            // The creator is always the logged-in user, taken from WdLogin, never from the intent.
            shareBean.creatorHead = WdLogin.getInstance().getUserInfo().info.headImgUrl;
            shareBean.creatorName = WdLogin.getInstance().getUserInfo().info.nickName;
            shareBean.contentTitle = intent.getStringExtra("title");
            shareBean.content = intent.getStringExtra("comment");
            shareBean.contentMainPic = intent.getStringExtra("localPath");

            shareBean.commentId = intent.getStringExtra("commentId");
            shareBean.experienceId = intent.getStringExtra("experienceId");
            shareBean.itemId = intent.getStringExtra("itemId");
            shareBean.itemTitle = intent.getStringExtra("itemName");
            shareBean.itemPic = intent.getStringExtra("imgHead");
            shareBean.orderId = intent.getStringExtra("orderId");
            // The price may arrive as a double or as a string extra: 19.9 becomes "19.9", while a
            // missing value, a non-double extra or any value of zero or less falls back to the
            // string extra.
            double promotionPrice = intent.getDoubleExtra("promotionPrice", -1);
            if(promotionPrice > 0){
                shareBean.promotionPrice = String.valueOf(promotionPrice);
            }else{
                shareBean.promotionPrice = intent.getStringExtra("promotionPrice");
            }
            shareBean.itemUrl = intent.getStringExtra("h5Url");
            shareBean.sellerId = intent.getStringExtra("sellerId");
            // A missing score becomes a five-star rating.
            shareBean.rate = intent.getIntExtra("score", 5);
            shareBean.jumpText = intent.getStringExtra("jumpText");
            shareBean.jumpUrl = intent.getStringExtra("jumpUrl");

            return shareBean;
        }
    }
}
