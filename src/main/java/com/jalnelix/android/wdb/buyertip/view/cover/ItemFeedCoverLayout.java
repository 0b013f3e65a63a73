/*
 * Shows a full-screen cover card for one feed entry: the author header with a follow button, the
 * linked item's picture, title and price tags, a collapsible description, a page indicator and a
 * praise toggle. Each constructor inflates the layout and wires all listeners once. After that,
 * bindFeedItem fills the views from an ItemFeedCardFullSpan and caches the author id, item id,
 * praise count and content id and type in fields that the click handlers read later. Praising
 * updates the count and icon locally first, then sends a request chosen by contentType. A
 * successful item praise or cancel is posted as a "user_like" event through WDMessager.
 * bindFeedItem must have stored a non-null item before any praise method runs, because those
 * methods dereference feedItem.
 */
package com.jalnelix.android.wdb.buyertip.view.cover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.EventUserLike;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.view.CustomHeightScrollView;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.jalnelix.android.wdb.buyertip.view.ThumbsUpView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import melrelor.api6.BuyerTipsApi;
import melrelor.buyertip.BuyerUtils;
import melrelor.buyertip.PriceFormatter;

public class ItemFeedCoverLayout extends FrameLayout {
    private WdImageView headerImage;
    private TextView authorName;
    private TextView tipsCountDesc;
    private View collectClickLayout;
    private CommonCollectBtn collectButton;
    private WdImageView itemPicImage;
    private TextView itemTitle;
    private View tweetLayout;
    private TextView praiseCountText;
    private CustomHeightScrollView descScrollView;
    private ShrinkTextView shrinkText;
    private TextView pageIndicatorText;
    private FlowLayout tagFlowLayout;
    private ThumbsUpView thumbsUpView;

    /**
     * Creator id from the last bind, or null when the bean had no creator. The header clicks
     * return early on null, and the follow server callback compares against this value.
     */
    private String userId;
    /**
     * Working counter that the praise methods increment or decrement and then copy back into
     * feedItem.praiseCount.
     */
    private long praiseCount;
    /**
     * Sent as request.id for item praise or as sayingId for saying praise, depending on
     * contentType.
     */
    private long contentId;//二选一点赞对象 ID，商品内容 ID or 说说内容 ID
    private int contentType;//二选一点赞对象类型，1-表示商品， 2表示说说内容

    private String itemId;
    private String itemAdsk;
    /**
     * One-based page number: bindFeedItem stores position + 1. The default of 1 makes
     * updatePageCount show "1/N" before any bind.
     */
    private int currentPosition = 1;

    /**
     * The bean last bound. The praise methods and the follow callback mutate it in place, so its
     * praised, praiseCount and follow values are what a later bind of another bean and then this
     * one would read.
     */
    private ItemFeedCardFullSpan feedItem;

    public ItemFeedCoverLayout(Context context) {
        super(context);
        initView();
    }

    public ItemFeedCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ItemFeedCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ItemFeedCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * inflate with attachToRoot true adds the layout as children of this FrameLayout. bindViews
     * therefore has to run after it, and bindListeners has to run after bindViews because it uses
     * collectClickLayout, tweetLayout, collectButton and shrinkText.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_feed_preview_cover, this, true);
        setClipChildren(false);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        headerImage = findViewById(R.id.tips_preview_top_header);
        authorName = findViewById(R.id.tips_preview_author);
        tipsCountDesc = findViewById(R.id.tips_preview_tips_count_desc);
        collectClickLayout = findViewById(R.id.tips_preview_collect_click_layout);
        collectButton = findViewById(R.id.tips_preview_collect);
        itemPicImage = findViewById(R.id.item_pic);
        itemTitle = findViewById(R.id.item_title);
        tweetLayout = findViewById(R.id.tips_tweet_layout);
        praiseCountText = findViewById(R.id.tips_tweet_num);
        descScrollView = findViewById(R.id.shrink_text_scroll_view);
        // Caps the description scroll area at 110 dp converted to pixels, so long text scrolls
        // inside it instead of growing the card.
        descScrollView.setMaxHeight(AppUtil.DensityUtil.dip2px(getContext(), 110));
        shrinkText = findViewById(R.id.shrink_text);
        pageIndicatorText = findViewById(R.id.tips_preview_top_indicator);
        tagFlowLayout = findViewById(R.id.tag_flow_layout);
        thumbsUpView = findViewById(R.id.tweet_btn);
    }

    private void bindListeners() {
        // Casts the context to Activity and finishes it, so this view must be hosted with an
        // Activity context, otherwise the cast throws ClassCastException.
        findViewById(R.id.tips_preview_top_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).finish();
            }
        });
        // The header image and the description area below share the same handler behaviour: both
        // do nothing until a bind has stored a non-empty userId.
        findViewById(R.id.tips_preview_top_header).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                WDUT.trackClickEvent("pic_icon");
                BuyerUtils.openSellerProfile(view.getContext(), userId);
            }
        });
        findViewById(R.id.tips_preview_top_desc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                WDUT.trackClickEvent("pic_icon");
                BuyerUtils.openSellerProfile(view.getContext(), userId);
            }
        });
        collectClickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFollowClick();
            }
        });
        // Opens goods detail with product_id and adsk from the bound item info, and does nothing
        // when the bean had no buyerExperienceItemInfo.
        findViewById(R.id.tips_item_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(itemId)) {
                    return;
                }
                WDUT.trackClickEvent("pic_item");
                Map<String, String> map = new NullMap<>();
                map.put("product_id", itemId);
                map.put("adsk", itemAdsk);
                WDBRoute.goodsDetail(view.getContext(), map);
            }
        });
        tweetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // togglePraise runs only when BuyerUtils.requireLogin returns true for request
                // code 1002.
                if (BuyerUtils.requireLogin(view.getContext(), 1002)) {
                    togglePraise();
                }
            }
        });
        collectButton.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String followId, boolean followed) {
                Map<String, Object> map = new NullMap<>(1);
                // followType is 1 when the callback reports not followed and 0 when it reports
                // followed.
                map.put("followType", !followed ? 1 : 0);
                WDUT.trackClickEvent("pic_follow", map);
            }

            @Override
            public void onServerCallback(String followUserId, boolean followed) {
                // Only writes the follow flag when the reply concerns the author currently bound,
                // so a reply for a different creator id leaves this bean unchanged.
                if (!TextUtils.isEmpty(followUserId) && followUserId.equals(userId)) {
                    feedItem.follow = followed;
                }
            }
        });

        shrinkText.setOnExpandStateChangeListener(new ShrinkTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean expanded) {
                // Tracked only when the text is truncated, with spreadType "1" for expanded and
                // "0" for collapsed.
                if (shrinkText.isTruncated()) {
                    NullMap<String, Object> paramMap = new NullMap<>();
                    paramMap.put("spreadType", String.valueOf(expanded ? 1 : 0));
                    WDUT.trackClickEvent("pic_spread", paramMap);
                }
            }
        });
    }

    /**
     * Reuses the stored position. For example, after bindFeedItem(item, 2, ...) currentPosition is
     * 3, so updatePageCount(5) shows "3/5".
     */
    public void updatePageCount(int pageCount) {
        pageIndicatorText.setText(String.format("%s/%s", currentPosition, pageCount));
    }

    public void bindFeedItem(ItemFeedCardFullSpan item, int position, int pageCount) {
        // A null item hides the whole card and leaves every cached field as it was.
        if (item == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        currentPosition = position + 1;
        // The indicator is refreshed before the same-id check, so a rebind at a new position still
        // updates "position/count".
        pageIndicatorText.setText(String.format("%s/%s", currentPosition, pageCount));

        // When the bean has the same id as the current one, the method returns here. The other
        // views and the local praise and follow state stay untouched, even if the new bean's
        // fields differ.
        if (feedItem != null && item.id == feedItem.id) {
            return;
        }

        feedItem = item;
        praiseCount = feedItem.praiseCount;
        contentId = feedItem.id;
        contentType = feedItem.type;

        if (feedItem.creator != null) {
            headerImage.load(feedItem.creator.headUrl);
            authorName.setText(feedItem.creator.nickName);
            userId = feedItem.creator.userId;
        } else {
            headerImage.clear();
            authorName.setText(null);
            userId = null;
        }

        collectButton.setUserId(userId);
        // The follow button is hidden for the current user's own profile and also once the author
        // is followed. It is visible and clickable only for an unfollowed author other than the
        // current user.
        if (BuyerUtils.isCurrentUser(userId)) {
            collectButton.setVisibility(GONE);
            collectClickLayout.setClickable(false);
        } else {
            if (feedItem.follow) {
                collectButton.setSelected(true);
                collectButton.setVisibility(GONE);
                collectClickLayout.setClickable(false);
            } else {
                collectButton.setSelected(false);
                collectButton.setVisibility(VISIBLE);
                collectClickLayout.setClickable(true);
            }
        }


        // Without item info, the item fields are nulled so the item click returns early, and the
        // picture, title and tags from the previous bean are cleared.
        if (feedItem.buyerExperienceItemInfo != null) {
            itemId = feedItem.buyerExperienceItemInfo.itemId;
            itemAdsk = feedItem.buyerExperienceItemInfo.adsk;
            bindItemInfo(feedItem.buyerExperienceItemInfo);
        } else {
            itemId = null;
            itemAdsk = null;
            itemPicImage.clear();
            itemTitle.setText(null);
            tagFlowLayout.removeAllViews();
        }

        // setPraised is called only when the view's praised flag differs from the bean, so
        // rebinding an unchanged state makes no call.
        if (feedItem.praised) {
            if (!thumbsUpView.praised) {
                thumbsUpView.setPraised(true);
            }
        } else {
            if (thumbsUpView.praised) {
                thumbsUpView.setPraised(false);
            }
        }

        // A zero count shows the "赞Ta" label instead of a number.
        if (feedItem.praiseCount == 0) {
            praiseCountText.setText("赞Ta");
        } else {
            praiseCountText.setText(BuyerUtils.formatCount(feedItem.praiseCount));
        }

        shrinkText.setText(feedItem.description);

        // recRean takes priority over the topic count. Counts above 999 are capped, for example
        // 1200 shows "Ta还有999+篇心得". With neither value, the line is hidden.
        if (!TextUtils.isEmpty(feedItem.recRean)) {
            tipsCountDesc.setText(feedItem.recRean);
            tipsCountDesc.setVisibility(View.VISIBLE);
        } else if (feedItem.authorLastTopicCount > 0) {
            tipsCountDesc.setText(String.format("Ta还有%s篇心得", item.authorLastTopicCount > 999 ? "999+" : item.authorLastTopicCount));
            tipsCountDesc.setVisibility(View.VISIBLE);
        } else {
            tipsCountDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Prices are divided by 100.0 before formatting. For example, an itemPrice of 1999 is passed
     * to PriceFormatter.formatDouble as 19.99.
     */
    private void bindItemInfo(ItemInfoBean itemInfo) {
        itemPicImage.load(itemInfo.itemMainPic);
        itemTitle.setText(itemInfo.itemName);

        // Clears the tags of the previous item so that rebinding does not pile up price and
        // promotion views.
        tagFlowLayout.removeAllViews();

        TextView moneyTag = new TextView(getContext());
        moneyTag.setTextSize(14);
        moneyTag.setTextColor(getContext().getResources().getColor(R.color.wdb_buyer_tips_red00));
        moneyTag.setTypeface(Typeface.DEFAULT_BOLD);
        String orginPrice = PriceFormatter.formatDouble(itemInfo.itemOriginPrice / 100.0);
        String price = PriceFormatter.formatDouble(itemInfo.itemPrice / 100.0);
        String discount = PriceFormatter.formatDouble(itemInfo.itemDiscountPrice / 100.0);

        // Price choice order: discount price when hasDiscountPrice, then price plus points for a
        // point item, else the original price.
        if (itemInfo.hasDiscountPrice) {
            moneyTag.setText(String.format("￥%s", discount));
        } else if (itemInfo.pointItem) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("￥");
            spannableStringBuilder.append(price);
            spannableStringBuilder.append("+");
            spannableStringBuilder.append(itemInfo.itemPoint);
            spannableStringBuilder.append("积分");

            // The spans start after "￥" and the price. For example, with price "9.90" (length 4)
            // they cover index 5 to the end, so "+", the points and "积分" show at 10 dp in normal
            // weight while "￥9.90" keeps 14 sp bold.
            int length = price.length();
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(10, true), 1 + length, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), 1 + length, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            moneyTag.setText(spannableStringBuilder);
        } else {
            moneyTag.setText(String.format("￥%s", orginPrice));
        }

        tagFlowLayout.addView(moneyTag, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Adds one red-stroked 11 sp tag per promotion title after the price tag, in list order.
        if (itemInfo.itemPromotionList != null && itemInfo.itemPromotionList.size() > 0) {
            for (ItemPromotionBean promotion : itemInfo.itemPromotionList) {
                String title = promotion.title;
                TextView tagItem = new TextView(getContext());
                tagItem.setText(title);
                tagItem.setTextColor(getResources().getColor(R.color.wdb_buyer_tips_red00));
                tagItem.setTextSize(11);
                tagItem.setGravity(Gravity.CENTER_VERTICAL);
                tagItem.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
                tagItem.setPadding(AppUtil.DensityUtil.dip2px(getContext(), 2), 0, AppUtil.DensityUtil.dip2px(getContext(), 2), 0);
                tagFlowLayout.addView(tagItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Public entry for following the author. It calls handleFollow only when
     * BuyerUtils.requireLogin returns true for request code 1001.
     */
    public void onFollowClick() {
        if (BuyerUtils.requireLogin(getContext(), 1001)) {
            collectButton.handleFollow();
        }
    }

    /**
     * One-way praise: it does nothing when the bean is already praised or no user is logged in. It
     * uses the praise animation instead of toggle and sends no tracking event. The count text is
     * always a formatted number here, never the zero label.
     */
    public void praiseIfNotPraised() {
        if (!feedItem.praised && WdLogin.getInstance().isLogin()) {
            praiseCount++;
            thumbsUpView.praise();
            sendPraise();
            feedItem.praised = true;
            feedItem.praiseCount = praiseCount;
            praiseCountText.setText(String.format("%s", BuyerUtils.formatCount(feedItem.praiseCount)));
        }
    }

    /**
     * Flips the praise state and adjusts the local count by one. For example, a praised count of 5
     * becomes 4 and sends a cancel request, while 0 unpraised becomes 1 and sends a praise
     * request. The view and bean are updated before any reply arrives.
     */
    public void togglePraise() {
        boolean isCancel = false;
        if (feedItem.praised) {
            feedItem.praised = false;
            praiseCount--;
            thumbsUpView.toggle();
            sendCancelPraise();
            feedItem.praised = false;

            isCancel = true;
        } else {
            praiseCount++;
            thumbsUpView.toggle();
            sendPraise();
            feedItem.praised = true;
        }

        feedItem.praiseCount = praiseCount;

        // At zero the label comes from the string resource wdb_buyer_tips_zanta, which differs
        // from the literal used in bindFeedItem.
        if (feedItem.praiseCount == 0) {
            praiseCountText.setText(getContext().getResources().getString(R.string.wdb_buyer_tips_zanta));
        } else {
            praiseCountText.setText(BuyerUtils.formatCount(feedItem.praiseCount));
        }

        // clickType is always "1", and praiseType is "1" for a cancel and "0" for a praise.
        Map<String, Object> map = new NullMap<>(2);
        map.put("clickType", String.valueOf(1));
        map.put("praiseType", String.valueOf(isCancel ? 1 : 0));
        WDUT.trackClickEvent("pic_praise", map);
    }

    /**
     * contentType 1 goes to the item praise request and 2 to the saying praise request. Any other
     * value sends nothing, though the local state has already changed.
     */
    private void sendPraise() {
        if (contentType == 1) {
            requestItemPraise();
        } else if (contentType == 2) {
            requestSayingPraise();
        }
    }

    private void sendCancelPraise() {
        if (contentType == 1) {
            requestItemCancelPraise();
        } else if (contentType == 2) {
            requestSayingCancelPraise();
        }
    }

    /**
     * 点赞
     */
    private void requestItemPraise() {
        // The id is read from the request and the type is captured in a final local when sending.
        // The posted event therefore reports the content praised at send time, even if a later
        // bind changes contentId or contentType before the reply.
        final BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = contentId;
        final int praisedType = contentType;
        ThorManager.getInstance().getService(BuyerTipsApi.class).praise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus respStatus, BuyerTipsPraiseResponse response) {
                // The event is posted only for a non-null response whose result is true. Failures
                // are not reported or rolled back.
                if (response != null && response.result) {
                    EventUserLike event = new EventUserLike();
                    event.contentId = request.id;
                    event.contentType = praisedType;
                    event.isLike = true;
                    WDMessager.getInstance().post("user_like", event);
                }
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * 取消点赞
     */
    private void requestItemCancelPraise() {
        // Mirrors requestItemPraise but calls cancelPraise and posts isLike false on a successful
        // result.
        final BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = contentId;
        final int praisedType = contentType;
        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelPraise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus respStatus, BuyerTipsPraiseResponse response) {
                if (response != null && response.result) {
                    EventUserLike event = new EventUserLike();
                    event.contentId = request.id;
                    event.contentType = praisedType;
                    event.isLike = false;
                    WDMessager.getInstance().post("user_like", event);
                }
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * 点赞
     */
    private void requestSayingPraise() {
        // Saying praise sends contentId as sayingId. Its callbacks ignore the outcome, so no
        // "user_like" event is posted for sayings.
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = contentId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).addFavour(request, new ThorCallback<BackUserPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus respStatus, BackUserPraiseResponse response) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * 取消点赞
     */
    private void requestSayingCancelPraise() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = contentId;
        // The cancel call reuses BackUserPraiseRequest but expects a BackUserCancelPraiseResponse,
        // and it also ignores both outcomes.
        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelFavour(request, new ThorCallback<BackUserCancelPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus respStatus, BackUserCancelPraiseResponse response) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }
}
