/*
 * Shows a search result that pairs one product with a live stream. bindData fills the product
 * fields from the first entry of item.items and the stream fields from liveInfo, then wires two
 * click targets. Attaching and detaching the item view start and stop two looping animations: a
 * ribbon effect fired by a timer every 200 ms and a pulsing circle, so both run only while the
 * card is attached. A tap opens either the stream page or the product detail, and trackLiveClick
 * sends an event whose name depends on which target was tapped.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.TweetAnimator;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单品直播卡片
 */
public class SingleLiveHolder extends BaseSearchHolder {
    /**
     * 商品相关
     */
    private WdImageView itemImage;// 商品图片
    private TextView itemName;// 商品标题
    private TextView itemPrice;// 商品价格

    /**
     * 店铺和直播相关
     */
    private WdImageView userLogo;// 店铺logo
    private WdImageView liveIcon;// 直播icon
    private TextView liveDesc;// 直播描述
    private WdImageView liveCover;// 直播封面图
    private TweetAnimator tweetAnimator;// 彩带动画
    private TextView itemOriginPrice;// 商品原价
    private TextView tvLiveTag;// 直播价值点
    /**
     * A new Timer is created on each attach and cancelled on detach. Its task runs off the main
     * thread, which is why it posts the ribbon start to the main looper.
     */
    private Timer timer;
    private ObjectAnimator ovalAnimator;// 扩散圆动画
    private FrameLayout contentAnimator;// 彩带锚点

    public SingleLiveHolder(ViewGroup parent, LayoutInflater inflater) {
        this(inflater.inflate(R.layout.wdb_search_single_live, parent, false));
    }

    public SingleLiveHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        tvLiveTag = itemView.findViewById(R.id.tv_live_tag);
        liveCover = itemView.findViewById(R.id.live_cover);
        liveDesc = itemView.findViewById(R.id.live_desc);

        itemImage = itemView.findViewById(R.id.item_image);
        itemName = itemView.findViewById(R.id.item_name);
        itemPrice = itemView.findViewById(R.id.item_price);

        userLogo = itemView.findViewById(R.id.user_logo);
        liveIcon = itemView.findViewById(R.id.live_icon);

        itemOriginPrice = itemView.findViewById(R.id.item_origin_price);
        contentAnimator = itemView.findViewById(R.id.content_animator);

        AppUtil.setTypeface(0, itemPrice, itemOriginPrice);
        // ORs the strike-through flag into the existing paint flags, so the original price is
        // crossed out while other paint flags stay set.
        itemOriginPrice.setPaintFlags(itemOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Ties the animations' lifetime to window attachment, so a card scrolled away or detached
        // for recycling stops its timer and animator, and restarts them when attached again.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startAnimations();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopAnimations();
            }
        });
    }

    /**
     * 停止动画
     */
    private void stopAnimations() {
        // The null checks cover a detach that arrives before any attach. A cancelled
        // java.util.Timer cannot take new tasks, so startAnimations always builds a fresh one.
        if (ovalAnimator != null) {
            ovalAnimator.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 开始动画
     */
    private void startAnimations() {
        // The ribbon animator is rebuilt on every attach, anchored to contentAnimator with a 60 by
        // 100 dp area converted to pixels for this screen.
        tweetAnimator = TweetAnimator.bind(itemView.getContext())
                .anchor(contentAnimator)//彩带锚点
                .size(AppUtil.DensityUtil.dip2px(itemView.getContext(), 60),
                        AppUtil.DensityUtil.dip2px(itemView.getContext(), 100));//设置彩带区域大小

        timer = ShadowTimer.newTimer("\u200bcom.jalnelix.android.wdb.search.adapter.holder.item.SingleLiveHolder");
        // Fires at once and then every 200 ms. Each tick hops to the main thread through a Handler
        // because views must not be touched from the Timer thread.
        timer.schedule(new TimerTask() {
            private void startTweetAnimator() {
                tweetAnimator.start();
            }

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> startTweetAnimator());
            }
        }, 0, 200);

        // The five keyframes sit at fractions 0, 0.25, 0.5, 0.75 and 1 of each 1600 ms cycle.
        // Alpha reaches 0 at the midpoint, and scale grows in steps of 0.2 to 1.6 by three
        // quarters, then holds. A repeat count of -1 loops it until stopAnimations cancels it.
        ovalAnimator = ObjectAnimator.ofPropertyValuesHolder(itemView.findViewById(R.id.oval), PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f, 0f, 0f, 0f), PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1.4f, 1.6f, 1.6f), PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1.4f, 1.6f, 1.6f));
        ovalAnimator.setDuration(1600);
        ovalAnimator.setRepeatCount(-1);
        ovalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ovalAnimator.start();
    }

    public void bindData(final SearchItem item) {
        // Returns without touching the views when there is no product, so the previous binding
        // stays visible. Only the first entry of item.items is shown.
        if (item == null || item.items == null || item.items.isEmpty()) {
            return;
        }

        SearchItemDO itemDO = item.items.get(0);

        String symbol = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen);

        itemName.setText(itemDO.itemName);
        itemImage.load(itemDO.itemMainPic);
        itemPrice.setText(itemDO.getFormatItemPrice(symbol));

        // The original price is shown only when it is strictly higher than the current price. For
        // example, 99 against 79 shows it, while equal prices hide it.
        if (itemDO.itemOriginalPrice > itemDO.itemPrice) {
            itemOriginPrice.setText(itemDO.getFormatOriginPrice(symbol));
            itemOriginPrice.setVisibility(View.VISIBLE);
        } else {
            itemOriginPrice.setVisibility(View.GONE);
        }

        // 直播间url
        String liveUrl = item.liveInfo == null ? "" : item.liveInfo.liveUrl;

        if (item.liveInfo != null) {
            liveDesc.setText(item.liveInfo.liveTitle);

            liveCover.load(item.liveInfo.liveImg);
            userLogo.load(item.liveInfo.shopLogo);

            if (!TextUtils.isEmpty(item.liveInfo.valuePoint)) {
                tvLiveTag.setVisibility(View.VISIBLE);
                tvLiveTag.setText(item.liveInfo.valuePoint);
            } else {
                tvLiveTag.setVisibility(View.GONE);
            }
        } else {
            // Clears the stream views and hides the tag, so a recycled holder shows none of its
            // previous item's stream data.
            liveDesc.setText("");
            liveCover.load("");
            userLogo.load("");
            tvLiveTag.setVisibility(View.GONE);
        }

        //商店ID（直播）
        String shopId = item.shopInfo == null ? "" : item.shopInfo.shopId;

        // shopId and liveId fall back to empty strings only when their info objects are missing; a
        // present object may still carry a null field.
        String liveId = item.liveInfo == null ? "" : item.liveInfo.id;

        // The whole card goes through onItemClick, while the inner item_click area takes its own
        // taps and always opens the product. Both lambdas capture this bind's values, and the next
        // bind replaces them.
        itemView.setOnClickListener(v -> onItemClick(item, liveUrl, itemDO, shopId, liveId, v));
        itemView.findViewById(R.id.item_click).setOnClickListener(v -> onGoodsClick(itemDO, shopId, liveId, v));
        liveIcon.load(R.drawable.wdb_search_ic_live2);
    }

    /**
     * isJumpLive decides the target. When true, it opens the live URL as a static H5 page and
     * tracks type 1; when false, it opens the goods detail and tracks type 2.
     */
    private void onItemClick(SearchItem item, String liveUrl, SearchItemDO itemDO, String shopId, String liveId, View v) {
        if (item.isJumpLive) {
            HybridClient.toStaticH5(AppUtil.getAppContext(), liveUrl);
            trackLiveClick(itemDO, 1, shopId, liveId);
        } else {
            openGoodsDetail(itemDO);
            trackLiveClick(itemDO, 2, shopId, liveId);
        }
    }

    /**
     * Tracked as -1, which trackLiveClick sends as the separate livecard_item event with no type
     * field.
     */
    private void onGoodsClick(SearchItemDO itemDO, String shopId, String liveId, View v) {
        openGoodsDetail(itemDO);
        trackLiveClick(itemDO, -1, shopId, liveId);
    }

    /**
     * The item id is sent under both product_id and itemId. adsk, spoor and top_pic_url are added
     * only when non-empty, and keyWord only when the inherited mFilterInfo is set.
     */
    private void openGoodsDetail(SearchItemDO itemDO) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", itemDO.itemId);
        params.put("itemId", itemDO.itemId);
        params.put("shopId", itemDO.shopId);
        params.put("adData", itemDO.adData);
        if (!TextUtils.isEmpty(itemDO.adsk)) {
            params.put("adsk", itemDO.adsk);
        }
        if (!TextUtils.isEmpty(itemDO.spoor)) {
            params.put("spoor", itemDO.spoor);
        }
        if (mFilterInfo != null) {
            params.put("keyWord", mFilterInfo.keyword);
        }
        //商品主图
        if (!TextUtils.isEmpty(itemDO.itemMainPic)) {
            params.put("top_pic_url", itemDO.itemMainPic);
        }

        WDBRoute.goodsDetail(itemView.getContext(), params);
    }

    /**
     * liveName is read back from the liveDesc view, so it reflects the title from the last bind.
     * On a JSONException the trace is printed and the event is still sent with the fields added so
     * far.
     */
    private void trackLiveClick(SearchItemDO itemDO, int type, String shopId, String liveId) {
        JSONObject json = new JSONObject();
        try {
            json.put("itemId", itemDO.itemId);
            json.put("adsk", itemDO.adsk);
            json.put("liveName", liveDesc.getText().toString());
            json.put("shopId", shopId);
            json.put("spoor", itemDO.spoor);
            json.put("liveId", liveId);
            if (type != -1) {
                json.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent(type == -1 ? "livecard_item" : "livecard_click", json);
    }
}
