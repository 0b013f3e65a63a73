/*
 * Shows one buyer tip in detail and keeps its praise and privacy state in step with the server.
 * initParam reads and checks the tip id and optional item, ad and tracking values from mParams.
 * The first load fetches the tip head, which replaces the adapter data; only after it succeeds
 * does the detail feed request append a horizontal card strip and a follow card and start
 * recommendation paging. Praise state lives in mPraised and mPraiseCount, mirrored into mHead; it
 * changes before each request, is rolled back on failure and is synced from user_like messages.
 */
package com.jalnelix.android.wdb.buyertip.activity.feed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.androd.lib.toast.ToastAssistant;
import com.jalnelix.androd.lib.toast.ToastConfig;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.EventUserLike;
import com.jalnelix.android.wdb.buyertip.bean.base.ExpTagBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPrivacyRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPrivacyResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawCurrentActivityResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailFollow;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHorizontal;
import com.jalnelix.android.wdb.buyertip.view.BuyerTweetAnimationView;
import com.jalnelix.android.wdb.buyertip.view.TipsAlertDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api6.BuyerTipsApi;
import melrelor.api6.DrawApi;
import melrelor.buyertip.BuyerTipPrefs;
import melrelor.buyertip.BuyerUtils;
import melrelor.buyertips.DetailFeedAdapter;
import melrelor.feedcard.BuyerTipsCardHolder2;

public class BuyerTipsDetailActivity extends BaseFeedActivity {
    private ImageView mMoreIcon;
    private TextView mPraiseText;
    private BuyerTweetAnimationView mTweetAnimationView;
    /**
     * Request code handed to requireLogin by onPraiseClick; an RESULT_OK result carrying it makes
     * onActivityResult replay handlePraise.
     */
    public static final int TIPS_DETAIL_LIKE_REQ = 2001;


    public long getSayingId() {
        return this.mSayingId;
    }

    /**
     * When a result with this code comes back RESULT_OK, onActivityResult reloads the page through
     * initData and sets mAutoFollow.
     */
    public static final int FOLLOW_LOGIN_REQUEST = 1004;
    /**
     * Compared with the alertType parameter in showRewardsAlert; only this value can open the
     * rewards guide.
     */
    public static final String ALERT_TYPE_REWARDS = "rewards";
    /**
     * Parsed from the digits-only id parameter in initParam and stays 0 when mParams is null; it
     * is the tip id in every request and is matched against user_like events.
     */
    private long mSayingId;
    private String mCreatorId;
    private String mShopId;
    private List<ExpTagBean> mTagList;
    /**
     * Raw alertType parameter, which may be null; read only by showRewardsAlert.
     */
    private String mAlertType;
    private DetailFeedAdapter mAdapter;
    private View mMoreLayout;
    private View mBubbleLayout;
    private WdImageView mPraiseIcon;
    /**
     * Set only when readTips returns a head with an item id; handlePraise and notifyUserLike
     * return early while it is null.
     */
    private TipsDetailHead mHead;
    /**
     * Countdown for the redirect to the goods page; onDestroy cancels it so onFinish cannot
     * navigate after the activity is gone.
     */
    private CountDownTimer mJumpTimer;
    /**
     * Local praise flag; handlePraise flips it before the network call, and the failure callbacks
     * compare it with the state they would restore.
     */
    private boolean mPraised;
    /**
     * Total count from the first detail feed page; it is also copied into the horizontal card.
     */
    public long mExpTotalNum;
    /**
     * Praise count shown in the label; the code moves it by exactly one per toggle rather than
     * reloading it.
     */
    private long mPraiseCount;
    public TextView mShareGuideTv;
    public ImageView mBackBtn;
    public ImageView mShareBtn;
    public View mTitleItemLayout;
    /**
     * Set to true after a successful follow-login result; the constructor starts it at false.
     */
    public boolean mAutoFollow;

    public BuyerTipsDetailActivity() {
        try {
            mAutoFollow = false;
        } finally {
            // Registration happens in the constructor so notifyUserLike can receive user_like
            // messages as soon as the instance exists.
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    public FeedCardAdapter getAdapter() {
        // Created lazily, and the same instance is kept in mAdapter; the network callbacks use
        // mAdapter directly, so this must run before any response arrives.
        if (mAdapter == null) {
            mAdapter = new DetailFeedAdapter();
        }
        return mAdapter;
    }

    @Override
    public void requestFeedData(boolean isNext) {
        // A first load starts with the tip head, which then chains to the detail feed; later pages
        // go straight to the detail feed in load-more mode.
        if (!isNext) {
            requestTipsDetail();
        } else {
            requestDetailFeed(true);
        }
    }

    /**
     * Fetches the detail feed page mPage for this tip and item. Only the first page (loadMore
     * false) builds extra cards; a load-more response is used only to advance mPage.
     */
    private void requestDetailFeed(final boolean loadMore) {
        BuyerTipsFeedCardRequest iRequest = new BuyerTipsFeedCardRequest();
        iRequest.itemId = this.mItemId;
        iRequest.id = String.valueOf(this.mSayingId);
        iRequest.type = 1;
        iRequest.cardType = 5;
        iRequest.page = this.mPage;
        iRequest.pageSize = 10;
        iRequest.cpcNeedCharge = false;
        // adsk is sent only when non-empty; otherwise the request field keeps its default.
        if (!TextUtils.isEmpty(mAdsk)) {
            iRequest.adsk = this.mAdsk;
        }
        ThorManager.getInstance().getService(BuyerTipsApi.class).getRecContentListMp(iRequest, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object response) {
                handleFeedResponse(thorStatus, (BuyerTipsMPFeedResponse) response);
            }

            public void handleFeedResponse(ThorStatus status, BuyerTipsMPFeedResponse feedResponse) {
                if (!loadMore) {
                    // With no response or no current item info, no extra cards are added and the
                    // recommendation feed starts at once; the return also skips mPage++.
                    if (feedResponse == null || feedResponse.currentItemInfo == null) {
                        requestRecFeedData(5);
                        return;
                    } else {
                        mExpTotalNum = feedResponse.recExptotalNum;
                        List<ItemFeedCardType> data = new ArrayList<>();
                        // The horizontal strip is added only when the response has at least one
                        // experience card. It carries the total and the current item and ad
                        // values.
                        if (feedResponse.buyerExperienceCards != null && feedResponse.buyerExperienceCards.size() > 0) {
                            TipsDetailHorizontal t = new TipsDetailHorizontal();
                            t.buyerExperienceCards = feedResponse.buyerExperienceCards;
                            t.recExptotalNum = feedResponse.recExptotalNum;
                            t.itemId = mItemId;
                            t.adsk = mAdsk;
                            data.add(t);
                        }
                        // The follow card wraps mHead, which requestTipsDetail sets before calling
                        // this method, so the card sees the loaded head.
                        TipsDetailFollow follow = new TipsDetailFollow();
                        follow.data = mHead;
                        data.add(follow);
                        // addData appends, so these cards sit after the head that setNewData
                        // placed at position 0.
                        mAdapter.addData(data);
                        requestRecFeedData(5);
                    }
                }
                // mPage advances after each load-more response and after a first page that had
                // item info.
                mPage++;
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                // Load-more failures keep the visible list and only show a toast; a first-page
                // failure replaces the page with the error state.
                if (loadMore) {
                    ToastManager.appDefaultToast(BuyerTipsDetailActivity.this, exception.getDescription());
                }
                else{
                    mLoadingLayout.showError(exception.getDescription());
                }
            }
        });
    }

    /**
     * Loads the tip head. On success it fills the page fields, resets the adapter to just the head
     * and then asks for the first detail feed page. On failure it reports page properties and
     * picks an error screen by code.
     */
    private void requestTipsDetail() {
        BuyerTipsRequest request = new BuyerTipsRequest();
        request.id = this.mSayingId;
        request.adsk = this.mAdsk;
        ThorManager.getInstance().getService(BuyerTipsApi.class).readTips(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object response) {
                handleHeadResponse(thorStatus, (TipsDetailHead) response);
            }

            public void handleHeadResponse(ThorStatus status, TipsDetailHead head) {
                // A head counts as valid only with item info and a non-empty item id; otherwise
                // the empty state shows and no feed request is made.
                if (head == null || head.buyerExperienceItemInfo == null || TextUtils.isEmpty(head.buyerExperienceItemInfo.itemId)) {
                    mLoadingLayout.showEmpty();
                } else {
                    mHead = head;
                    mHead.recommendType = mRecommendType;

                    // These fields replace the values from the launch parameters, so later
                    // requests, page properties and exposure reports use the server's item, shop,
                    // tags and ad value.
                    mItemId = head.buyerExperienceItemInfo.itemId;
                    mShopId = head.buyerExperienceItemInfo.sellerId;
                    mTagList = head.expTagList;
                    mAdsk = head.adsk;
                    mShareInfo = head.shareInfo;
                    if (head.creator != null) {
                        mCreatorId = head.creator.userId;
                    }
                    // Only the tip's own author gets the more button, the rewards guide and the
                    // point page.
                    if (head.whetherSelf) {
                        showMoreButton(head.privacy);
                        showRewardsAlert();
                        loadPointTrick();
                    }
                    // Runs after mHead is assigned, because initPraiseState reads its praised flag
                    // and count.
                    initPraiseState();
                    updatePageProperties();
                    List<ItemFeedCardType> data = new ArrayList<>();
                    data.add(head);
                    // setNewData replaces all rows, so a reload after the follow login starts
                    // again from the head alone.
                    mAdapter.setNewData(data);
                    requestDetailFeed(false);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                // Page properties are posted even on failure, using whatever item id came from the
                // launch parameters.
                updatePageProperties();
                // Codes 1403 and 1404 go to handleUnavailable, each with its own fallback message.
                // Any other code goes to showLoadError with an empty default, which ends in
                // showError.
                if (exception.getCode() == 1403) {
                    handleUnavailable(exception, "此内容已被发布者设置为仅自己可见");
                } else if (exception.getCode() == 1404) {
                    handleUnavailable(exception, "该心得不存在");
                } else {
                    showLoadError(exception, "");
                }
            }
        });
    }


    /**
     * Copies the praised flag and count from mHead into the local fields and the bottom bar.
     */
    private void initPraiseState() {
        mPraised = mHead.praised;
        if (mPraised) {
            mPraiseIcon.setSelected(true);
            mPraiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            mPraiseIcon.setSelected(false);
            mPraiseText.setTextColor(Color.parseColor("#333333"));
        }
        mPraiseCount = mHead.praiseCount;
        String text = "赞";
        // A count of zero or less shows the bare label; for example a count of 12 shows the label,
        // a middle dot and BuyerUtils.formatCount(12).
        if (mPraiseCount <= 0) {
            text = "赞";
        } else {
            text = String.format("赞·%s", BuyerUtils.formatCount(mHead.praiseCount));
        }
        mPraiseText.setText(text);
    }

    private void showMoreButton(boolean privacy) {
        // A tip that is already private gets no more button, because the menu offers only the
        // switch to private.
        if (privacy) {
            return;
        }
        mMoreLayout.setVisibility(View.VISIBLE);
        mMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreFunctionClick(view);
            }
        });
    }

    private void showRewardsAlert() {
        // The guide opens only when the alertType parameter equals the rewards value and the
        // config_guide preference does not already hold this tip id.
        if (ALERT_TYPE_REWARDS.equals(mAlertType)
                && BuyerTipPrefs.getLong(this, "config_guide") != mSayingId) {
            TipsAlertDialog dialog = new TipsAlertDialog();
            dialog.setGuideId(mSayingId);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Opens a one-item popup under the tapped view. Choosing the item asks for confirmation, and
     * only the confirm button sends the privacy request.
     */
    public void moreFunctionClick(View view) {
        View popmenuItem = getLayoutInflater().inflate(R.layout.wdb_buyer_tips_menu_item, null, false);
        TextView mMenuTv = (TextView) popmenuItem;
        mMenuTv.setText("设置仅自己可见");
        mMenuTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wdb_buyer_tips_private_icon, 0, 0, 0);
        // The popup is 135 by 40 dp, converted to pixels; the fourth constructor argument makes it
        // focusable.
        final int w = (int) DestinyUtil.dpToPx(this, 135);
        final int h = (int) DestinyUtil.dpToPx(this, 40);
        final PopupWindow popmenu = new PopupWindow(mMenuTv, w, h, true);

        mMenuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the confirmation dialog opens, so the two never show at
                // once.
                popmenu.dismiss();
                CommonDialog.newInstance()
                        .isShowTitle(false)
                        .setBodyText("确认设置此心得内容仅自己可见吗？(设置后不可再次更改）")
                        .setCommonButtonText("确定")
                        .setLeftButtonText("取消")
                        .setCommonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WDUT.trackClickEvent("package_set");
                                requestSetPrivacy();
                            }
                        }).showDialog(BuyerTipsDetailActivity.this);
            }
        });
        popmenu.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.wdb_buyer_tips_menu_selfsee));

        // Anchored below the tapped view with no offset and aligned to its end edge.
        PopupWindowCompat.showAsDropDown(popmenu, view, 0, 0, Gravity.END);
    }

    /**
     * Marks the tip as visible only to its author. On success it updates the head row and the top
     * bar; on failure it only shows a toast.
     */
    private void requestSetPrivacy() {
        BuyerTipsPrivacyRequest request = new BuyerTipsPrivacyRequest();
        request.id = mSayingId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).setPrivacy(request, new ThorLifecycleCallback(BuyerTipsDetailActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object response) {
                handlePrivacyResponse(thorStatus, (BuyerTipsPrivacyResponse) response);
            }

            public void handlePrivacyResponse(ThorStatus status, BuyerTipsPrivacyResponse privacyResponse) {
                // Only the first row is touched, and it is marked private only when it is the
                // head; the refresh and the bar changes still run if it is not.
                if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                    ItemFeedCardType type = mAdapter.getData().get(0);
                    if (type instanceof TipsDetailHead) {
                        TipsDetailHead t = (TipsDetailHead) type;
                        t.privacy = true;
                    }
                    mAdapter.notifyItemRangeChanged(0, 1);
                    // Hiding the more button frees its space, so the bubble's right margin drops
                    // to the 6 dp that handleDrawResponse uses when the more button is hidden.
                    mMoreLayout.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) mBubbleLayout.getLayoutParams()).rightMargin = AppUtil.DensityUtil.dip2px(BuyerTipsDetailActivity.this, 6);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                ToastManager.appDefaultToast(BuyerTipsDetailActivity.this, exception.getDescription());
            }
        });
    }

    /**
     * With a non-empty default it shows an error with the privacy icon and no retry text, using
     * the description or else the message; if both are empty the state is left as it is. An empty
     * default goes straight to showError.
     */
    private void showLoadError(ThorException exception, String defaultMsg) {
        if (!TextUtils.isEmpty(defaultMsg)) {
            if (!TextUtils.isEmpty(exception.getDescription())) {
                mLoadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.error().setRetryContent("")
                        .setErrorContent(exception.getDescription()).setErrorIconId(R.drawable.wdb_buyer_tips_privacy_icon));
            } else if (!TextUtils.isEmpty(exception.getMessage())) {
                mLoadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.error().setRetryContent("")
                        .setErrorContent(exception.getMessage()).setErrorIconId(R.drawable.wdb_buyer_tips_privacy_icon));
            }
        } else {
            mLoadingLayout.showError(exception.getDescription());
        }
    }

    private void handleUnavailable(ThorException exception, String defaultMsg) {
        // With no item id there is nowhere to send the user, so the unavailable page shows; with
        // one, the user is sent to the goods page after a countdown.
        if (TextUtils.isEmpty(mItemId)) {
            showUnavailablePage(exception, defaultMsg);
        } else {
            jumpToGoodsDetail();
        }
    }

    /**
     * Shows a custom error view whose button opens the tips home and logs a click.
     */
    private void showUnavailablePage(ThorException exception, String defaultMsg) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_detail_error_layout, null);
        TextView text = view.findViewById(R.id.tips_error_text);
        view.findViewById(R.id.tips_error_goto_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(v.getContext()).toUri("buyerapp://home.example/buyer_tips_home");
                WDUT.trackClickEvent("blank_explist");
            }
        });
        // The server description wins; the caller's default message is used only when the
        // description is empty.
        if (!TextUtils.isEmpty(exception.getDescription())) {
            text.setText(exception.getDescription());
        } else {
            text.setText(defaultMsg);
        }
        mLoadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(view));
    }

    /**
     * Shows a countdown view, then opens the goods detail for mItemId and finishes this activity.
     */
    private void jumpToGoodsDetail() {
        View v = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_error_jump_layout, null);
        final TextView text = v.findViewById(R.id.tv_jump_count);
        text.setText("即将为你跳转到商品，倒计时3秒");
        mLoadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(v));
        // Runs for 4000 ms with a tick every 1000 ms; the initial text is set before start so the
        // view is never blank.
        mJumpTimer = new CountDownTimer(4000, 1000) {
            String tickTextFormat = "即将为你跳转到商品，倒计时%s秒";

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops partial seconds; for example 2950 ms left shows 2.
                long sec = millisUntilFinished / 1000;
                text.setText(String.format(tickTextFormat, sec));
            }

            @Override
            public void onFinish() {
                NullMap<String, String> map = new NullMap<>(1);
                map.put("product_id", mItemId);
                // The product id comes from mItemId, which handleUnavailable has already checked
                // is non-empty.
                WDBRoute.goodsDetail(BuyerTipsDetailActivity.this, map);
                finish();
            }
        };
        mJumpTimer.start();
    }

    /**
     * Attaches item, shop, tracking and tag values to the page's analytics properties and then
     * posts them.
     */
    private void updatePageProperties() {
        Map<String, String> pageContext = new NullMap<>(3);
        pageContext.put("itemId", mItemId);
        pageContext.put("shopId", mShopId);
        pageContext.put("spoor", mSpoor);
        if (mTagList != null && mTagList.size() > 0) {
            StringBuilder tagBuilder = new StringBuilder();
            // Tag names are joined with underscores and no trailing separator; tags A, B, C give
            // "A_B_C", and a single tag gives just its name.
            for (int i = 0; i < mTagList.size(); i++) {
                tagBuilder.append(mTagList.get(i).tagName);
                if (i < mTagList.size() - 1) {
                    tagBuilder.append("_");
                }
            }
            pageContext.put("tagName", tagBuilder.toString());
        }
        // The properties are appended first and then posted, so the post includes this call's
        // values.
        WDUT.appendPageProperty(this, pageContext);
        WDUT.postSyncPageProperty(this);
    }

    /**
     * Reports exposure for the inclusive range start..end, stopping at the end of the data; for
     * example 3..8 with 6 rows reports rows 3, 4 and 5.
     */
    @Override
    public void report(int start, int end) {
        NullMap<String, String> map = new NullMap<>();
        for (int j = start; j <= end; j++) {
            if (j >= mAdapter.getData().size()) {
                break;
            }
            ItemFeedCardType type = mAdapter.getItem(j);
            // Rows of view type 4102 are cast to half-span cards and rows of type 4116 to follow
            // cards; every other type is skipped.
            if (type.getViewType() == 4102) {
                reportHalfSpan(map, (ItemFeedCardHalfSpan) type);
            } else if (type.getViewType() == 4116) {
                reportFollow(map, (TipsDetailFollow) type);
            }
        }
    }

    /**
     * The map is shared across rows and cleared for each one, so keys from an earlier row cannot
     * carry over.
     */
    private void reportHalfSpan(NullMap<String, String> map, ItemFeedCardHalfSpan span) {
        if (span == null) {
            return;
        }
        map.clear();
        if (span.buyerExperienceItemInfo != null) {
            map.put("itemId", span.buyerExperienceItemInfo.itemId);
        }
        map.put("shopId", String.valueOf(span.sellerId));
        map.put("experienceId", String.valueOf(span.id));
        map.put("contentType", String.valueOf(span.type));
        map.put("adsk", span.adsk);
        map.put("spoor", span.spoor);
        WDUT.trackExposure(WDUT.getPageName(this), map);
    }

    private void reportFollow(NullMap<String, String> map, TipsDetailFollow follow) {
        if (follow == null) {
            return;
        }
        map.clear();
        // A follow row is reported only when its head has a creator; otherwise nothing is tracked
        // for it.
        if (follow.data != null && follow.data.creator != null) {
            map.put("userId", follow.data.creator.userId);
            WDUT.trackExposure(WDUT.getPageName(BuyerTipsDetailActivity.this), map);
        }
    }

    /**
     * Logs a collect click with the collect flag as given.
     */
    @Override
    public void onCollect(int isCollect) {
        Map<String, Object> stringObjectMap = new NullMap<>(1);
        stringObjectMap.put("collectType", isCollect);
        WDUT.trackClickEvent("item_collect", stringObjectMap);
    }

    @Override
    public void onShare() {
        // The share title is the current text of the share guide, or empty when that view is
        // missing.
        String shareType = "";
        if (mShareGuideTv != null) {
            shareType = mShareGuideTv.getText().toString();
        }
        Map<String, Object> stringObjectMap = new NullMap<>(1);
        stringObjectMap.put("shareTitle", shareType);
        WDUT.trackClickEvent("experience_share", stringObjectMap);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.wdb_buyer_tips_detail_feed_activity);
        // The status-bar spacer is set to the system status bar height so the title bar starts
        // below it.
        findViewById(R.id.status_wrap).getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);

        mTitleItemLayout = findViewById(R.id.title_layout_mask);
        mBackBtn = findViewById(R.id.mp_back);
        mShareBtn = findViewById(R.id.mp_share);
        mShareGuideTv = findViewById(R.id.share_tips);
        mBubbleLayout = findViewById(R.id.bubble_layout);
        mMoreLayout = findViewById(R.id.mp_feed_more);
        mMoreIcon = findViewById(R.id.mp_more);
        mPraiseIcon = findViewById(R.id.praise_icon);
        mPraiseText = findViewById(R.id.praise_text);
        mTweetAnimationView = findViewById(R.id.tweet_animation_view);
        mTweetAnimationView.setPopBackground(R.drawable.wdb_buyer_tips_tweet_anima_bg);

        // The tweet popup's content container is switched to wrap its width when the container
        // exists.
        View container = mTweetAnimationView.findViewById(R.id.content_container);
        if (container != null) {
            FrameLayout.LayoutParams layp = (FrameLayout.LayoutParams) container.getLayoutParams();
            layp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(layp);
        }
    }


    @Override
    public void initParam() {
        if (mParams != null) {
            // An id that is not all digits shows a toast and closes the page before any field is
            // set, so Long.parseLong below is reached only with digits.
            if (!NumberUtils.isDigits(mParams.get("id"))) {
                ToastManager.appDefaultToast(this, "参数非法");
                finish();
                return;
            }

            mSayingId = Long.parseLong(mParams.get("id"));
            mItemId = mParams.get("itemId");
            // An empty adsk parameter leaves the current mAdsk in place.
            if (!TextUtils.isEmpty(mParams.get("adsk"))) {
                mAdsk = mParams.get("adsk");
            }
            mRecommendType = mParams.get("recommend");
            mSpoor = mParams.get("spoor");
            mAlertType = mParams.get("alertType");
        }
    }

    @Override
    public void initEvent() {
        // The base class wiring runs first; then the praise and share areas get their click
        // handlers.
        super.initEvent();
        findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClick();
            }
        });
        findViewById(R.id.mp_feed_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doShare();
            }
        });

    }


    @Override
    public void onParallaxScroll(float percentage) {
        Log.e("onParallaxScroll", percentage + "");
        // alpha is the scroll value divided by the screen width; for example 540 on a 1080 px wide
        // screen gives 0.5.
        float alpha = percentage / AppUtil.getScreenWidth(getApplicationContext());
        // Only an exact 1.0 switches to the solid white bar with dark icons (back 17 dp, share 18
        // dp). Any other value fades the white title layer and uses white icons on circle
        // backgrounds (back 14 dp, share 16 dp).
        if (alpha == 1.0f) {
            findViewById(R.id.mp_feed_back).setBackground(null);
            mBackBtn.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_black_3);

            FrameLayout.LayoutParams layp = (FrameLayout.LayoutParams) mBackBtn.getLayoutParams();
            layp.width = AppUtil.DensityUtil.dip2px(this, 17);
            layp.height = AppUtil.DensityUtil.dip2px(this, 17);

            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(1.0f);

            mTitleItemLayout.setBackgroundColor(Color.WHITE);
            mTitleItemLayout.setAlpha(1.0f);

            findViewById(R.id.mp_feed_share).setBackground(null);
            mShareBtn.setImageResource(R.drawable.wdb_buyer_tips_icon_share_black02);
            mShareBtn.getLayoutParams().height = AppUtil.DensityUtil.dip2px(this, 18);
            mShareBtn.getLayoutParams().width = AppUtil.DensityUtil.dip2px(this, 18);
            findViewById(R.id.mp_feed_more).setBackground(null);
            mMoreIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_more_black);
        } else {
            mTitleItemLayout.setBackgroundColor(Color.WHITE);
            mTitleItemLayout.setAlpha(alpha);

            findViewById(R.id.mp_feed_back).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
            mBackBtn.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_white_3);

            FrameLayout.LayoutParams layp = (FrameLayout.LayoutParams) mBackBtn.getLayoutParams();
            layp.width = AppUtil.DensityUtil.dip2px(this, 14);
            layp.height = AppUtil.DensityUtil.dip2px(this, 14);


            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(alpha);

            findViewById(R.id.mp_feed_share).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
            mShareBtn.setImageResource(R.drawable.wdb_buyer_tips_icon_share_white02);
            mShareBtn.getLayoutParams().height = AppUtil.DensityUtil.dip2px(this, 16);
            mShareBtn.getLayoutParams().width = AppUtil.DensityUtil.dip2px(this, 16);
            findViewById(R.id.mp_feed_more).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
            mMoreIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_more_white);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three result codes are handled, each only with RESULT_OK; super.onActivityResult runs in
        // every case.
        if (requestCode == FOLLOW_LOGIN_REQUEST && resultCode == RESULT_OK) {
            initData();
            mAutoFollow = true;
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The pending position from BuyerUtils picks the card to toggle; -1 falls back to
            // position 0, and the toggle runs only if that row is a BuyerTipsCardHolder2.
            int posi = BuyerUtils.consumePendingRequestCode();
            RecyclerView recyclerView = mFeedListView.getContentView();
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(posi == -1 ? 0 : posi);
            if (viewHolder instanceof BuyerTipsCardHolder2) {
                ((BuyerTipsCardHolder2) viewHolder).togglePraise();
            }

        } else if (requestCode == TIPS_DETAIL_LIKE_REQ && resultCode == RESULT_OK) {
            handlePraise();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onPraiseClick() {
        // When requireLogin returns false the click does nothing here; a later RESULT_OK with
        // TIPS_DETAIL_LIKE_REQ calls handlePraise from onActivityResult.
        if (BuyerUtils.requireLogin(this, TIPS_DETAIL_LIKE_REQ)) {
            handlePraise();
        }
    }


    /**
     * Toggles praise before the server answers. It updates the flag, count, icon and label,
     * mirrors them into mHead, sends praise or cancel, and logs the click with zanType 0 for
     * praise and 1 for cancel.
     */
    public void handlePraise() {
        if (mHead == null) {
            return;
        }
        int zanType = 0;
        // The icon, text and count change before the request is sent. The request callbacks
        // restore them only when the request fails.
        if (mPraised) {
            //之前是赞过的状态
            zanType = 1;
            mPraised = false;
            mPraiseCount--;
            mPraiseIcon.setSelected(false);
            mPraiseText.setTextColor(Color.parseColor("#333333"));
            cancelPraise();
            mHead.praised = false;
        } else {
            mPraised = true;
            mPraiseCount++;
            mPraiseIcon.setSelected(true);
            mPraiseText.setTextColor(Color.parseColor("#FE5A4C"));
            praise();
            playPraiseAnimation();
            mHead.praised = true;
        }
        // For example a praised tip with count 5 goes to 4 here, and the label and mHead show 4
        // before the cancel request ends.
        mHead.praiseCount = mPraiseCount;
        String text = "赞";

        if (mPraiseCount <= 0) {
            text = "赞";
        } else {
            text = String.format("赞·%s", BuyerUtils.formatCount(mPraiseCount));
        }
        mPraiseText.setText(text);
        NullMap<String, Object> map = new NullMap<>(2);
        map.put("experienceId", mSayingId);
        map.put("zanType", zanType);
        WDUT.trackClickEvent("experience_zan", map);
    }

    private void praise() {
        requestPraise();
    }

    private void cancelPraise() {
        requestCancelPraise();
    }

    /**
     * Moves the count one step toward praised instead of setting it; the failure callbacks call it
     * only when mPraised differs from the target, so one rollback undoes one toggle.
     */
    private void setPraiseState(boolean praised) {
        mPraised = praised;
        mPraiseCount += praised ? 1 : -1;
        mPraiseIcon.setSelected(praised);
        mPraiseText.setTextColor(Color.parseColor(praised ? "#FE5A4C" : "#333333"));
        mHead.praised = praised;
        mHead.praiseCount = mPraiseCount;
        mPraiseText.setText(mPraiseCount <= 0 ? "赞" : String.format("赞·%s", BuyerUtils.formatCount(mPraiseCount)));
    }

    /**
     * Sends the praise. On success it may show the guide toast; on failure it undoes the early
     * toggle and shows the error.
     */
    private void requestPraise() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = mSayingId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).praise(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handlePraiseResponse(thorStatus, (BuyerTipsPraiseResponse) response);
            }

            public void handlePraiseResponse(ThorStatus status, BuyerTipsPraiseResponse praiseResponse) {
                // Show the "liked tips" guide at most twice
                int hasShow = BuyerTipPrefs.getInt(BuyerTipsDetailActivity.this, "tips_like_guide");
                // The preference counts how often the guide has shown, so it appears on the first
                // two successful praises only.
                if (hasShow < 2) {
                    TextView tipsV = new TextView(BuyerTipsDetailActivity.this);
                    tipsV.setGravity(Gravity.CENTER);
                    tipsV.setTextColor(Color.WHITE);
                    tipsV.setBackgroundResource(R.drawable.wdb_buyer_tips_bg_toast_round9);
                    tipsV.setText("赞过的心得可以在\n\"我的-个人主页\"找到哦");
                    ToastConfig config = ToastAssistant.getInstance().getConfig();
                    ToastManager.showCustomView(BuyerTipsDetailActivity.this, tipsV,
                             config.during, config.gravity,
                             config.xOffset, config.yOffset);
                    BuyerTipPrefs.putInt(BuyerTipsDetailActivity.this, "tips_like_guide", hasShow + 1);
                }
            }

            @Override
            public void onFailure(ThorException exception) {
                // The rollback runs only while the local state is still praised; for example count
                // 5 becomes 6 on tap and goes back to 5 if the request fails.
                if (mPraised) {
                    setPraiseState(false);
                }
                ToastManager.appDefaultToast(BuyerTipsDetailActivity.this, exception.getDescription());
            }
        });
    }

    private void requestCancelPraise() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = mSayingId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelPraise(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handleCancelPraiseResponse(thorStatus, (BuyerTipsPraiseResponse) response);
            }

            public void handleCancelPraiseResponse(ThorStatus status, BuyerTipsPraiseResponse praiseResponse) {

            }

            @Override
            public void onFailure(ThorException exception) {
                // Mirror of the praise failure: if the state is still not praised, one praise and
                // one count are restored.
                if (!mPraised) {
                    setPraiseState(true);
                }
                ToastManager.appDefaultToast(BuyerTipsDetailActivity.this, exception.getDescription());
            }
        });
    }


    /**
     * Plays the praise animation once on the praise icon; when it stops, the icon image is cleared
     * and the tweet popup is shown.
     */
    private void playPraiseAnimation() {
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString("https://cdn.example/img-735a0000016bb691d1200a21924a-unadjust_58_58.gif")
                .setAnimationLoopCount(1)
                .setFetchBehavior(new FetchImgForAnimateCall(
                        new FetchImgForAnimateCall.BaseAnimationCall() {
                            @Override
                            public void onAnimationStop(Animatable animatable) {
                                super.onAnimationStop(animatable);

                                mPraiseIcon.clear();
                                mTweetAnimationView.show();
                            }
                        }));
        mPraiseIcon.load(builder);
    }

    /**
     * Asks for the current share draw activity. Its auth value sets isDrawShare, and its award
     * text controls the share guide bubble.
     */
    public void requestDrawActivities() {
        Map<String, String> params = new HashMap<>(1);
        params.put("bizGroup", "分享裂变");
        ThorManager.getInstance().getService(DrawApi.class).getCurrentActivity(params, new ThorLifecycleCallback(BuyerTipsDetailActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object response) {
                handleDrawResponse(thorStatus, (DrawCurrentActivityResponse) response);
            }

            public void handleDrawResponse(ThorStatus status, DrawCurrentActivityResponse drawResponse) {
                if (drawResponse == null) {
                    return;
                }
                String award = drawResponse.award;
                mAuth = drawResponse.auth;
                // An empty auth turns off draw sharing and leaves the bubble as it is;
                // onRequestFinished hid it before this request.
                if (TextUtils.isEmpty(mAuth)) {
                    isDrawShare = false;
                    return;
                }
                isDrawShare = true;
                if (mShareGuideTv == null) {
                    return;
                }
                // With no award text the guide and bubble are hidden; otherwise the award text is
                // shown.
                if (TextUtils.isEmpty(award)) {
                    mShareGuideTv.setVisibility(View.GONE);
                    mBubbleLayout.setVisibility(View.GONE);

                } else {
                    mShareGuideTv.setText(award);
                    mShareGuideTv.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams layp = (LinearLayout.LayoutParams) mBubbleLayout.getLayoutParams();
                    // The bubble's right margin is 47 dp when the more button is visible and 6 dp
                    // otherwise, matching the value requestSetPrivacy sets after hiding that
                    // button.
                    if (mMoreLayout.getVisibility() == View.VISIBLE) {
                        layp.rightMargin = AppUtil.DensityUtil.dip2px(BuyerTipsDetailActivity.this, 47);
                    } else {
                        layp.rightMargin = AppUtil.DensityUtil.dip2px(BuyerTipsDetailActivity.this, 6);
                    }

                    mBubbleLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                if (mShareGuideTv != null) {
                    mShareGuideTv.setVisibility(View.GONE);
                    mBubbleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadPointTrick() {
        // The point page URL comes from app config, with a built-in default when the config value
        // is empty.
        String pointUrl = ConfigAgent.getConfigParams("koubeiConfig", "pointUrl");
        if (TextUtils.isEmpty(pointUrl)) {
            pointUrl = "https://h5.example/m/for-app/point-icon.html";
        }
        SybeZa.INSTANCE.getDelegate().load(this, pointUrl);
    }

    @Override
    public void onRequestFinished() {
        // Runs only after the first recommendation page. It shows the content, hides the bubble
        // and tweet popup until new data arrives, starts the draw request and posts the static
        // exposure report 100 ms later.
        if (mRecPage == 1) {
            mLoadingLayout.showNormal();
            mBubbleLayout.setVisibility(View.GONE);
            mTweetAnimationView.setVisibility(View.GONE);

            requestDrawActivities();
            mLoadingLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    reportStatic();
                }
            }, 100);
        }

    }

    @WDSubscribe(route = "user_like")
    public void notifyUserLike(WDMessage wdMessage) {
        // Applies like changes from elsewhere only for content type 1 with this tip's id, and only
        // once the head has loaded.
        EventUserLike event = (EventUserLike) wdMessage.getValue();
        if (event.contentType != 1) {
            return;
        }
        if (event.contentId != mSayingId) {
            return;
        }
        if (mHead == null) {
            return;
        }
        setPraiseState(event.isLike);
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after jumpToGoodsDetail, hence the null check.
        if (mJumpTimer != null) {
            mJumpTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The task check runs before super.finish, while the activity is still finishing.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    // Report every start of another activity to ActivityStore
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the start is recorded before delegating, while the other two overrides record it
        // after super returns.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
