/*
 * Binds one RecommendItemModel into a rounded staggered recommendation card: an image or video, an
 * optional experience quote block, two tag rows with an optional action text, a title tag, a
 * recommend reason and prices. setData(item, addMargin) sets the side margins and calls
 * setData(item), which stores itemId and hands off to setRecommendItem; that runs the sub-binders
 * and installs the click and long-click listeners. A click reports an event, records clickItemId
 * and clickTime, then navigates by one of three routes. A later "notify_recommend_item_change"
 * message from WDMessager uses those two fields: if it is for this card's activity and falls
 * inside a time window after the click, it requests a feedback card and may post
 * "coupon_card_update". The holder registers with WDMessager in its constructor, so messages can
 * reach it from construction on.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.recommend.message.CouponCardUpdateEvent;
import com.jalnelix.android.wdb.business.common.recommend.message.ItemFeedBack;
import com.jalnelix.android.wdb.business.common.recommend.microitems.MicroDetailItemActivity;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendUtil;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.text.WDPriceTextView;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.util.UrlCacheUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 猜你喜欢
 */
public class StaggeredRecommendV1ViewHolder extends BaseRecommendViewHolder {
    /**
     * Used only by the debug log in jumpRecommendItem.
     */
    private static final String TAG = "StaggeredRecommendV1Vie";

    /**
     * Set by addExtraClickParams and merged into every later click report; null adds nothing.
     */
    private HashMap<String, String> extraClickParams;
    public RelativeLayout recommendItemView;
    public WdImageView recommendItemImg;
    private TextView recommendItemTitleTag;
    public TextView recommendItemDes;
    public WDPriceTextView recommendPriceFinalTxt;
    public TextView recommendPriceOriTxt;
    private TextView recommendAdView;
    private TextView tvRecommendReason;
    /**
     * Item from the latest bind; refreshOrdersNum writes similarRecommendSource into it and sends
     * it with the coupon card event.
     */
    private RecommendItemModel mRecommendItem;

    public CommonVideoView videoView;
    protected FlowLayout llTags;

    /**
     * Long press opens negative feedback only when WDUT.getCurPage() is one of these pages; each
     * entry has its own case in getNegativeFeedBackSourceName.
     */
    final List<String> negativePages = Arrays.asList("item", "order_center", "pay_success", "order_detail", "cart", "shop_category", "InShop_search", "me");

    public static final int TYPE_GUESS_LIKE_CONTENT = 0;
    public static final int TYPE_GUESS_LIKE_GROUP = 1;
    public static final int TYPE_GUESS_LIKE_CPM = 2;

    /**
     * Milliseconds after a click before a change message may request a feedback card; together
     * with the 5-minute maximum below, only messages strictly between 5000 and 300000 ms after the
     * click trigger a request.
     */
    public static long showSimilarRecommendLimitTime = 5000;
    public static long showSimilarRecommendMaxLimitTime = 5 * 60 * 1000;// 5分钟

    /**
     * Item id from the latest bind; compared with clickItemId so only a holder still showing the
     * clicked item reacts to the change message.
     */
    private String itemId;
    /**
     * Set on click and cleared by refreshOrdersNum after any matching-activity message, so one
     * click can trigger at most one feedback request.
     */
    public String clickItemId;
    public long clickTime;

    private LinearLayout descSubContent;
    private FrameLayout contentHeadImg;
    private FlowLayout tagContent;
    private View contentDesc;
    private LinearLayout contentKoubei;
    private WDImageView wdivKoubeiHead;
    private TextView tvKoubeiName;
    private TextView tvKoubeiDes;
    private TextView tvKoubeiRelated;

    private View actionDivider;
    protected TextView tvAction;

    /**
     * The layout is inflated against parent for its layout params but not attached, leaving
     * attachment to the list.
     */
    public StaggeredRecommendV1ViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_recommend_v1, parent, false));
        // The finally block registers with WDMessager even if a view lookup throws, though the
        // exception still leaves the constructor.
        try {
            recommendItemView = itemView.findViewById(R.id.recommend_item);
            recommendItemImg = itemView.findViewById(R.id.item_img);

            recommendItemTitleTag = itemView.findViewById(R.id.title_tag_tv);
            recommendItemDes = itemView.findViewById(R.id.item_des_txt);
            recommendPriceFinalTxt = itemView.findViewById(R.id.price_final);
            recommendPriceOriTxt = itemView.findViewById(R.id.original_prize);
            recommendAdView = itemView.findViewById(R.id.transaction_ad_tag);
            tvRecommendReason = itemView.findViewById(R.id.tv_recommend_reason);

            videoView = itemView.findViewById(R.id.video_player_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A 9dp corner radius converted to pixels; the provider that ends up set rounds
                // the whole view bounds and sets the outline alpha to 0.3.
                final int radius = AppUtil.DensityUtil.dip2px(parent.getContext(), 9);
                recommendItemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1));
                // Clipping to the outline makes the image and video children follow the rounded
                // corners; it uses whichever provider is current when drawing.
                recommendItemView.setClipToOutline(true);
                recommendItemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        outline.setAlpha(0.3f);
                    }
                });
            }


            llTags = itemView.findViewById(R.id.ll_tags);
            // Both tag rows are limited to a single line with 5dp between tags, so extra tags that
            // do not fit on that line are not shown.
            llTags.setMaxLineNum(1);
            llTags.setHorSpace(DensityUtils.dip2px(itemView.getContext(), 5));

            descSubContent = itemView.findViewById(R.id.desc_sub_content);
            contentHeadImg = itemView.findViewById(R.id.content_head_img);
            tagContent = itemView.findViewById(R.id.tag_content);
            tagContent.setMaxLineNum(1);
            tagContent.setHorSpace(DensityUtils.dip2px(itemView.getContext(), 5));
            contentDesc = itemView.findViewById(R.id.content_desc);
            contentKoubei = itemView.findViewById(R.id.content_koubei);
            wdivKoubeiHead = itemView.findViewById(R.id.wdiv_koubei_head);
            tvKoubeiName = itemView.findViewById(R.id.tv_koubei_name);
            tvKoubeiDes = itemView.findViewById(R.id.tv_koubei_des);
            tvKoubeiRelated = itemView.findViewById(R.id.tv_koubei_related);
            actionDivider = itemView.findViewById(R.id.action_divider);
            tvAction = itemView.findViewById(R.id.tv_action);

            // Must run after videoView is looked up, since initVideo dereferences it.
            initVideo();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    public void setData(final RecommendItemModel recommendItem) {
        // Stored before binding so refreshOrdersNum compares clicks against the item currently
        // shown, not an earlier one from a recycled bind.
        this.itemId = recommendItem.itemId;
        setRecommendItem(recommendItem);
    }

    /**
     * A null experience hides the quote block and gives the title a darker 13sp style; a non-null
     * one shows the block and switches the title to a lighter 12sp.
     */
    private void setKoubei(final RecommendItemModel.Experience experience) {
        if (experience == null) {
            // 图文回复卡
            contentKoubei.setVisibility(View.GONE);
            recommendItemDes.setTextColor(0xFF373C43);
            recommendItemDes.setTextSize(13);
        } else {
            recommendItemDes.setTextColor(0xFF646A7D);
            recommendItemDes.setTextSize(12);
            // 口碑卡
            contentKoubei.setVisibility(View.VISIBLE);
            if (experience.creator != null) {
                wdivKoubeiHead.setVisibility(View.VISIBLE);
                wdivKoubeiHead.load(experience.creator.userHeadUrl);
                tvKoubeiName.setText(experience.creator.userNickName);
                if (!TextUtils.isEmpty(experience.recommendReason)) {
                    tvKoubeiRelated.setText(experience.recommendReason);
                    tvKoubeiRelated.setVisibility(View.VISIBLE);
                } else {
                    tvKoubeiRelated.setVisibility(View.GONE);
                }
            } else {
                wdivKoubeiHead.setVisibility(View.GONE);
                tvKoubeiName.setText("");
                tvKoubeiRelated.setVisibility(View.GONE);
            }

            // ImageSpan sizes itself from the drawable bounds, so each quote drawable gets its
            // intrinsic size as bounds before being wrapped.
            final Drawable leftQuote = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_common_left_quotatio);
            Drawable rightQuote = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_common_right_quotatio);
            leftQuote.setBounds(0, 0, leftQuote.getIntrinsicWidth(), leftQuote.getIntrinsicHeight());
            rightQuote.setBounds(0, 0, rightQuote.getIntrinsicWidth(), rightQuote.getIntrinsicHeight());

            VerticalImageSpan leftSpan = new VerticalImageSpan(leftQuote);
            final VerticalImageSpan rightSpan = new VerticalImageSpan(rightQuote);
            StringBuilder stringBuilder = new StringBuilder();
            // The first character is a placeholder that the left quote span draws over; the text
            // shown is the quote image followed by a space and the content.
            stringBuilder.append("图 ").append(experience.content);

            SpannableString spannableString = new SpannableString(stringBuilder);
            spannableString.setSpan(leftSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Runs after the text set below has been laid out; if the last line has no ellipsis,
            // the text is rebuilt with a trailing placeholder covered by the right quote span. For
            // content "good" the text is "图 good 图", length 8, with spans on [0,1) and [7,8). With
            // no layout yet the count is -1 and the text is left as set.
            tvKoubeiDes.post(new Runnable() {
                @Override
                public void run() {
                    int ellipsisCount = tvKoubeiDes.getLayout() != null ? tvKoubeiDes.getLayout().getEllipsisCount(tvKoubeiDes.getLineCount() - 1) : -1;
                    if (ellipsisCount == 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("图 ").append(experience.content).append(" 图");
                        SpannableString spannableString = new SpannableString(stringBuilder);
                        spannableString.setSpan(new VerticalImageSpan(leftQuote), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(rightSpan, stringBuilder.length() - 1, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvKoubeiDes.setText(spannableString);
                    }
                }
            });
            // Sets the left-quote-only text first; the posted check above reads the layout
            // produced by this call.
            tvKoubeiDes.setText(spannableString);
        }
    }

    private void setRecommendItem(final RecommendItemModel recommendItem) {
        mRecommendItem = recommendItem;
        // Clears any translation or scale left on the recycled header view, so each bind starts
        // from the identity transform.
        contentHeadImg.setVisibility(View.VISIBLE);
        contentHeadImg.setTranslationX(0);
        contentHeadImg.setTranslationY(0);
        contentHeadImg.setScaleX(1);
        contentHeadImg.setScaleY(1);
        tagContent.setVisibility(View.VISIBLE);
        contentDesc.setVisibility(View.VISIBLE);
        setupImgOrVideoContent(recommendItem);
        setKoubei(recommendItem.experience);
        setTags(recommendItem);
        setTitleTag(recommendItem);
        if (recommendItem.itemName != null) {
            // Line breaks become spaces; a CRLF pair becomes one space because \r\n is tried first
            // in the alternation.
            recommendItemDes.setText(recommendItem.itemName.replaceAll("(\r\n|\r|\n|\n\r)", " "));
        }

        // Returning false leaves the press unconsumed. The handler only consumes it when the user
        // is logged in, the context is an Activity and the current page is in negativePages.
        recommendItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!WdLogin.getInstance().isLogin()) {
                    return false;
                }
                Context context = v.getContext();
                if (!(context instanceof Activity)) {
                    return false;
                }
                String curPage = WDUT.getCurPage();
                if (!negativePages.contains(curPage)) {
                    return false;
                }
                // The feedback deep link carries the mapped source name, the item id and the
                // calling context's toString value.
                Uri.Builder uriBuilder = Uri.parse("weidianbuyer://wdb/negative_feedback").buildUpon();
                uriBuilder.appendQueryParameter("fromSource", "guess_you_like");
                uriBuilder.appendQueryParameter("source", getNegativeFeedBackSourceName());
                uriBuilder.appendQueryParameter("itemId", recommendItem.itemId);
                uriBuilder.appendQueryParameter("callActivityString", v.getContext().toString());
                Nav.from(v.getContext()).toUri(uriBuilder.build());
                return true;
            }
        });
        // Reports the click with tracking params, records which item was clicked and when, then
        // navigates through jumpRecommendItem.
        recommendItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 快速点击不做处理
                if (ClickUtils.isFastClick()) {
                    return;
                }
                String recommendItemId = recommendItem.itemId;
                HashMap<String, String> params = new HashMap<>(2);
                params.put("itemId", recommendItemId);
                params.put("spoor", recommendItem.spoor);
                params.put("adsk", recommendItem.adsk);
                params.put("shopId", recommendItem.sellerId);
                params.put("cardType", "guesslike");
                params.put("type", "0");
                // Uses the same jumpUrlType == 2 test that sends the click to the buyer tips feed
                // in jumpRecommendItem.
                params.put("experienceTag", recommendItem.jumpUrlType == 2 ? "1" : "0");
                params.put("cardStyle", recommendItem.cardStyle != null ? "1" : "0");
                // "Y" matches the long-picture bucket, which is also the case where showImg uses
                // the 0.6 aspect ratio.
                params.put("isBigPic", recommendItem.bucketInfo != null && recommendItem.bucketInfo.itemLongPicFlood ? "Y" : "N");
                if (!TextUtils.isEmpty(recommendItem.picId)) {
                    params.put("picId", recommendItem.picId);
                    params.put("url", recommendItem.itemMainPic);
                }
                // Merged after the built-in keys, so an extra param with the same key replaces the
                // built-in value.
                if (extraClickParams != null) {
                    params.putAll(extraClickParams);
                }
                // Reports the first title tag's text even when setTitleTag hides it because the
                // bucket is off.
                if (recommendItem.itemTitleTags != null && recommendItem.itemTitleTags.size() > 0 && recommendItem.itemTitleTags.get(0) != null && !TextUtils.isEmpty(recommendItem.itemTitleTags.get(0).data)) {
                    params.put("tagInfo", recommendItem.itemTitleTags.get(0).data);
                }
                //领域标识上报
                if (recommendItem.tagList != null && recommendItem.tagList.size() > 0) {
                    // Each tag becomes "name:data", or "name:图片" for image tags (showType 1),
                    // joined by "/"; e.g. tags A (data "x") and B (image) give "A:x/B:图片". The
                    // list is non-empty here, so a trailing slash always exists and the substring
                    // removes it.
                    StringBuilder topTagStringBuilder = new StringBuilder();
                    for (RecommendItemModel.TopTag tag : recommendItem.tagList) {
                        if (tag.showType == 1) {
                            topTagStringBuilder.append(tag.name + ":图片");
                        } else {
                            topTagStringBuilder.append(tag.name + ":" + tag.data);
                        }
                        topTagStringBuilder.append("/");
                    }
                    params.put("labelInfo", topTagStringBuilder.substring(0, topTagStringBuilder.length() - 1));
                }
                //用户偏好卡上报不同事件
                String event = "recitem_item";
                // User preference cards report under a different event name with the same params.
                if (recommendItem.localSpecialType == RecommendItemModel.USER_PREFER_CARD) {
                    event = "adver_item";
                }
                WDUT.commitClickEvent(event, params);
                // Recorded before navigating so refreshOrdersNum can later match the change
                // message to this click and time it.
                clickItemId = recommendItemId;
                clickTime = System.currentTimeMillis();
                jumpRecommendItem(recommendItem);
            }
        });
        String recommendReason = "";
        // Priority: a positive recommend count (formatted by StringUtil.getSoldNumString, plus
        // "人推荐") wins, then a non-empty positive rate, else the reason view is hidden.
        if (recommendItem.recommendCnt > 0) {
            recommendReason = StringUtil.getSoldNumString(recommendItem.recommendCnt) + "人推荐";
            tvRecommendReason.setVisibility(View.VISIBLE);
            tvRecommendReason.setText(recommendReason);
        } else if (recommendItem.commentInfo != null && !TextUtils.isEmpty(recommendItem.commentInfo.positiveRate)) {
            recommendReason = "好评率" + recommendItem.commentInfo.positiveRate;
            tvRecommendReason.setVisibility(View.VISIBLE);
            tvRecommendReason.setText(recommendReason);
        } else {
            tvRecommendReason.setVisibility(View.GONE);
        }
        if (recommendItem.adIcon == 0) {
            recommendAdView.setVisibility(View.GONE);
        } else {
            recommendAdView.setVisibility(View.VISIBLE);
        }
        // Prices are in cents: itemPrice 1990 becomes 19.9, passed as the string "19.9" to
        // doublePrecision.
        recommendPriceFinalTxt.showPriceText(RecommendUtil.doublePrecision((recommendItem.itemPrice / 100.0) + ""));
        // The struck-through original price shows only when it is non-zero, differs from the final
        // price and no recommend reason is visible, so the two never show together.
        if (recommendItem.itemOriginalPrice != 0 && recommendItem.itemPrice != recommendItem.itemOriginalPrice && tvRecommendReason.getVisibility() == View.GONE) {
            recommendPriceOriTxt.setText("¥" + RecommendUtil.doublePrecision((recommendItem.itemOriginalPrice / 100.0) + ""));
            recommendPriceOriTxt.setPaintFlags(recommendPriceOriTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            recommendPriceOriTxt.setVisibility(View.VISIBLE);
        } else {
            recommendPriceOriTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示标题标签
     */
    private void setTitleTag(final RecommendItemModel recommendItem) {
        // The title tag needs both the bucket flag and non-empty text in the first title tag;
        // otherwise the view is hidden, so a recycled holder never keeps an old tag.
        if (RecommendItemModel.isTitleTagBucket(recommendItem.bucketInfo)) {
            if (recommendItem.itemTitleTags != null && recommendItem.itemTitleTags.size() > 0 && recommendItem.itemTitleTags.get(0) != null && !TextUtils.isEmpty(recommendItem.itemTitleTags.get(0).data)) {
                recommendItemTitleTag.setVisibility(View.VISIBLE);
                recommendItemTitleTag.setText(recommendItem.itemTitleTags.get(0).data);
            } else {
                recommendItemTitleTag.setVisibility(View.GONE);
            }
        } else {
            recommendItemTitleTag.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the current page to the feedback source name. The long-click handler checks
     * negativePages first, so every page reaching here has its own case and the empty default is
     * not hit from that path.
     */
    private String getNegativeFeedBackSourceName() {
        String curPage = WDUT.getCurPage();
        switch (curPage) {
            case "item":
                return "item_detail";
            case "order_center":
                return "wd_order";
            case "pay_success":
                return "wd_order_finish";
            case "order_detail":
                return "order_detail";
            case "cart":
                return "wd_cart";
            case "shop_category":
                return "wd_shop_classify_glike";
            case "InShop_search":
                return "wd_shop_search_glike";
            case "me":
                return "wd_mypage_glike";
            default:
                return "";
        }
    }

    /**
     * Picks one of three routes: jumpUrlType 2 opens the buyer tips feed deep link; otherwise the
     * detail-list bucket opens MicroDetailItemActivity directly; otherwise the goods detail route
     * is used.
     */
    private void jumpRecommendItem(final RecommendItemModel recommendItem) {
        //跳转体验回复卡
        if (recommendItem.jumpUrlType == 2) {
            if (recommendItem.experience == null) {
                Uri.Builder uri = Uri.parse("weidianbuyer://wdb/buyer_tips_feed").buildUpon();
                uri.appendQueryParameter("itemId", recommendItem.itemId).appendQueryParameter("adsk", recommendItem.adsk);
                // Unless notReplacePicture is set, the main picture is passed as top_pic_url.
                if (!recommendItem.notReplacePicture) {
                    uri.appendQueryParameter("top_pic_url", recommendItem.itemMainPic);
                }
                Nav.from(itemView.getContext()).toUri(uri.build());
            } else {
                Uri.Builder uri = Uri.parse("weidianbuyer://wdb/buyer_tips_feed").buildUpon();
                uri.appendQueryParameter("itemId", recommendItem.itemId).appendQueryParameter("adsk", recommendItem.adsk);
                // With an experience, its type and id are added so the feed can open that entry.
                uri.appendQueryParameter("type", String.valueOf(recommendItem.experience.type)).appendQueryParameter("id", String.valueOf(recommendItem.experience.id));
                if (!recommendItem.notReplacePicture) {
                    uri.appendQueryParameter("top_pic_url", recommendItem.itemMainPic);
                }
                Nav.from(itemView.getContext()).toUri(uri.build());
            }
        } else if (recommendItem.bucketInfo != null && recommendItem.bucketInfo.itemDetailListFlood) {
            // Explicit intent to the micro detail screen carrying itemId, adsk and spoor as
            // extras.
            Intent intent = new Intent(itemView.getContext(), MicroDetailItemActivity.class);
            intent.putExtra("itemId", recommendItem.itemId);
            intent.putExtra("adsk", recommendItem.adsk);
            intent.putExtra("spoor", recommendItem.spoor);
            itemView.getContext().startActivity(intent);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("product_id", recommendItem.itemId);
            params.put("adsk", recommendItem.adsk);
            params.put("spoor", recommendItem.spoor);
            Log.d(TAG, "setData time =" + System.currentTimeMillis() + "------recommendItem.itemMainPic= " + recommendItem.itemMainPic + "------skeleton_url =" + UrlCacheUtils.getFinalUrl(Uri.parse(recommendItem.itemMainPic).getPath()));
            // skeleton_url is built from only the path part of the main picture URL, run through
            // UrlCacheUtils.getFinalUrl.
            params.put("skeleton_url", UrlCacheUtils.getFinalUrl(Uri.parse(recommendItem.itemMainPic).getPath()));
            if (!recommendItem.notReplacePicture) {
                params.put("top_pic_url", recommendItem.itemMainPic);
            }
            WDBRoute.goodsDetail(recommendItemView.getContext(), params);
        }
    }

    @Override
    public void setData(RecommendItemModel recommendItem, boolean addMargin) {
        // Margins are always written, 4.5dp each side or 0, so a recycled holder does not keep
        // margins from an earlier bind.
        int marginLen = 0;
        if (addMargin) {
            marginLen = DensityUtils.dip2px(itemView.getContext(), 4.5f);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = marginLen;
            layoutParams.rightMargin = marginLen;
        } else {
            // Without existing params the view gets new wrap-content margin params carrying the
            // chosen margins.
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = marginLen;
            layoutParams.rightMargin = marginLen;
            itemView.setLayoutParams(layoutParams);
        }
        setData(recommendItem);
    }

    /**
     * Runs for each "notify_recommend_item_change" message while registered.
     */
    @WDSubscribe(route = "notify_recommend_item_change")
    private void refreshOrdersNum(WDMessage message) {
        ItemFeedBack itemFeedBack = (ItemFeedBack) message.getValue();
        // The message's activity is compared by identity with this card's context, so only holders
        // in the same activity react.
        Object activity = itemFeedBack.activityRef.get();
        Context activityContext = null;
        if (recommendItemView != null) {
            activityContext = recommendItemView.getContext();
        }
        if (activity == null || activityContext == null || activity != activityContext) {
            return;
        }
        // Acts only if this holder's click is still pending and it still shows the clicked item.
        // E.g. a message 8 s after the click is inside the 5 s to 5 min window and sends the
        // request; at 3 s nothing is sent.
        if (!TextUtils.isEmpty(clickItemId) && clickItemId.equals(itemId)) {
            if ((System.currentTimeMillis() - clickTime) > showSimilarRecommendLimitTime && (System.currentTimeMillis() - clickTime < showSimilarRecommendMaxLimitTime)) {
                mRecommendItem.similarRecommendSource = itemFeedBack.source;
                // Cleared before the request so a second message cannot start another request for
                // the same click.
                clickItemId = null;
                final Context finalActivityContext = activityContext;
                HashMap<String, Object> params = new HashMap<>();
                params.put("itemId", itemId);
                params.put("source", itemFeedBack.source);
                // The callback is tied to itemView's lifecycle; failures are ignored and success
                // posts an update only when the response has a coupon card with coupon info.
                ThorManager.getInstance().getService(WarLockTradeService.class).itemFeedbackCard(params, new ThorLifecycleCallback<RecommendResp>(itemView) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, RecommendResp recommendResp) {
                        sendCouponCardUpdate(thorStatus, recommendResp);
                    }

                    public void sendCouponCardUpdate(ThorStatus thorStatus, RecommendResp t) {
                        if (t.itemCouponCard != null && t.itemCouponCard.couponInfo != null) {
                            sendUpdateCouponCardMessage(t.itemCouponCard, finalActivityContext, mRecommendItem);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {

                    }
                });
            }
        }
        // Cleared on every matching-activity message, including ones outside the window, so a
        // message at 3 s also stops one at 8 s from triggering.
        clickItemId = null;
    }

    /**
     * Packs the coupon card, the clicked item and a weak reference to the activity context, so
     * receivers can filter by activity as refreshOrdersNum does.
     */
    private void sendUpdateCouponCardMessage(RecommendResp.ItemCouponCard itemCouponCard, final Context finalActivityContext, RecommendItemModel recommendItemClicked) {
        CouponCardUpdateEvent couponCardUpdateEvent = new CouponCardUpdateEvent();
        couponCardUpdateEvent.activityRef = new WeakReference<>(finalActivityContext);
        couponCardUpdateEvent.recommendItemClicked = recommendItemClicked;
        couponCardUpdateEvent.itemCouponCard = itemCouponCard;
        WDMessager.getInstance().post("coupon_card_update", couponCardUpdateEvent);
    }

    /**
     * Fills the top tag row and the tag list row, and shows tvAction with its divider when a tag
     * of type 130 is present.
     */
    private void setTags(RecommendItemModel recommendItem) {
        //be careful! tagList and topTags are opposite.
        if (!CollectionUtil.isEmpty(recommendItem.topTags)) {
            tagContent.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(itemView.getContext(), 15));
            // Only the first two top tags are considered, and only image tags (showType 1) add a
            // view, each 15dp high.
            for (int i = 0; i < recommendItem.topTags.size() && i < 2; i++) {
                if (recommendItem.topTags.get(i).showType == 1) {
                    WDImageView imageView = new WDImageView(itemView.getContext());
                    WdImageUrl url = WdImageUrl.from(recommendItem.topTags.get(i).data);
                    int width = url.getWidthInPath();
                    int height = url.getHeightInPath();
                    // The aspect ratio comes from the size in the image URL path, e.g. 60x30 gives
                    // 2.0; without a usable size it falls back to 2.0.
                    if (width > 0 && height > 0) {
                        imageView.setAspectRatio(width * 1.0f / height);
                    } else {
                        imageView.setAspectRatio(2.0f);
                    }
                    imageView.load(recommendItem.topTags.get(i).data);
                    tagContent.addView(imageView, layoutParams);
                }
            }
            tagContent.setVisibility(View.VISIBLE);
        } else {
            tagContent.setVisibility(View.GONE);
        }
        if (!CollectionUtil.isEmpty(recommendItem.tagList)) {
            llTags.setVisibility(View.VISIBLE);
            llTags.removeAllViews();
            RecommendItemModel.TopTag action = null;
            for (int i = 0; i < recommendItem.tagList.size(); i++) {
                // Type 130 tags are not drawn in the row; the last one found supplies the action
                // text, e.g. types [10, 130, 20] give two tag views and one action.
                if (recommendItem.tagList.get(i).type == 130) {
                    action = recommendItem.tagList.get(i);
                } else {
                    View view = getTagView(recommendItem.tagList.get(i));
                    llTags.addView(view);
                }
            }
            if (action != null) {
                tvAction.setVisibility(View.VISIBLE);
                actionDivider.setVisibility(View.VISIBLE);
                tvAction.setText(action.data);
            } else {
                actionDivider.setVisibility(View.GONE);
                tvAction.setVisibility(View.GONE);
            }
        } else {
            llTags.setVisibility(View.GONE);
            tvAction.setVisibility(View.GONE);
            actionDivider.setVisibility(View.GONE);
        }
    }

    //代码调用生成Tag
    View getTagView(String data) {
        // Wraps plain text as a text tag so it is styled the same way as server-sent text tags.
        RecommendItemModel.TopTag topTag = new RecommendItemModel.TopTag();
        topTag.showType = 0;
        topTag.data = data;
        return getTagView(topTag);
    }

    /**
     * Every tag is 15dp high. showType 2 goes to createSuperTextTag, 0 gives a red 10sp text tag
     * with 3dp side padding, and any other value is loaded as a center-cropped image.
     */
    private View getTagView(RecommendItemModel.TopTag topTag) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(itemView.getContext(), 15));
        if (topTag.showType == 2) {
            return createSuperTextTag(itemView.getContext(), topTag, layoutParams);
        }
        if (topTag.showType == 0) {
            TextView textView = new TextView(itemView.getContext());
            textView.setTextSize(10);
            textView.setText(topTag.data);
            textView.setTextColor(0xFFFF1F50);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setBackgroundResource(R.drawable.wdb_common_bg_recommend_item_tag);
            int padding = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3);
            textView.setPadding(padding, 0, padding, 0);
            textView.setLayoutParams(layoutParams);
            return textView;
        } else {
            WDImageView imageView = new WDImageView(itemView.getContext());
            WdImageUrl url = WdImageUrl.from(topTag.data);
            int width = url.getWidthInPath();
            int height = url.getHeightInPath();
            // Same size-from-URL-path ratio rule as the top tags, with 2.0 as the fallback.
            if (width > 0 && height > 0) {
                imageView.setAspectRatio(width * 1.0f / height);
            } else {
                imageView.setAspectRatio(2.0f);
            }
            imageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            imageView.load(topTag.data);
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }
    }

    /**
     * Playback options are set once per holder; each bind only changes the video id and cover.
     */
    private void initVideo() {
        videoView.setLooping(true);
        videoView.getDefaultLogicController().setPlayUnique(false);
        videoView.setSpeedMod(5);
    }

    private void setupImgOrVideoContent(final RecommendItemModel recommendItem) {
        // viewType 0 shows the image; viewType 2 shows video, or the main image if it has no video
        // id.
        if (recommendItem.viewType == 0) {
            showImg(recommendItem);
        } else if (recommendItem.viewType == 2) {
            // 如果视频ID为空，那就显示主图
            if (TextUtils.isEmpty(recommendItem.videoId)) {
                showImg(recommendItem);
            } else {
                showVideo(recommendItem);
            }
        }
    }

    protected void showImg(RecommendItemModel recommendItem) {
        recommendItemImg.setVisibility(View.VISIBLE);
        // Aspect ratio 1 by default, 0.6 for the long-picture bucket.
        recommendItemImg.setAspectRatio(recommendItem.bucketInfo == null || !recommendItem.bucketInfo.itemLongPicFlood ? 1f : 0.6f);
        // The Boolean is null-checked before unboxing; when the "PreFetchImg" config is on, the
        // image is fetched at the fixed recommend item size, and only when the URL is non-empty.
        Boolean value = ConfigCenter.getInstance().getConfigSync(recommendItemImg.getContext(), "PreFetchImg", Boolean.class);
        if (value != null && value) {
            if (!TextUtils.isEmpty(recommendItem.itemMainPic)) {
                WdFetcherBuilder builder = WdFetcherBuilder
                        .newBuilderWithSource(Uri.parse(recommendItem.itemMainPic))
                        .setWidth(RecommendUtil.getRecommendItemWidth())
                        .setHeight(RecommendUtil.getRecommendItemHeight());
                recommendItemImg.load(builder);
            }
        } else {
            recommendItemImg.load(recommendItem.itemMainPic);
        }
        // Hides the video so a recycled holder that last showed video now shows only the image.
        videoView.setVisibility(View.GONE);
    }

    private void showVideo(RecommendItemModel recommendItem) {
        videoView.setVisibility(View.VISIBLE);
        recommendItemImg.setVisibility(View.GONE);
        // Passes the cover URL with the id for the video view's use.
        videoView.setVideoId(recommendItem.videoId, recommendItem.coverUrl);
    }

    /**
     * Stores the map reference; later changes to that map show up in the following click reports.
     */
    public void addExtraClickParams(HashMap<String, String> params) {
        this.extraClickParams = params;
    }

    /**
     * Draws the drawable with its top at baseline plus the font ascent, aligning it with the top
     * of the text instead of ImageSpan's default bottom alignment; sizing is still the
     * superclass's.
     */
    public static class VerticalImageSpan extends ImageSpan {

        public VerticalImageSpan(Drawable d) {
            super(d);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            // Ascent is negative, so transY lies above the baseline by the font's ascent.
            int transY = y + paint.getFontMetricsInt().ascent;
            // Saving and restoring the canvas keeps the translation from affecting the text drawn
            // after the span.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
