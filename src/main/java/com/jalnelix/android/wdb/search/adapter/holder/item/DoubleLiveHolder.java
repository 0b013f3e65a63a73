/*
 * Renders a search result card that pairs a live-stream preview with the first product of a
 * SearchItem, and runs looping decorative animations only while the card is attached to a window.
 * bindViews looks up every view once and registers an attach listener, so startAnimations runs on
 * attach and stopAnimations on detach. bindItem fills the views and installs two tap handlers. A
 * tap on the card goes either to the live URL or to the goods detail, depending on isJumpLive,
 * while a tap on the item_click area always opens goods detail. Both paths end in trackLiveEvent,
 * which reads the live title back from liveDesc, so bindItem must have run before any tap.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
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

public class DoubleLiveHolder extends BaseSearchHolder {
    private TextView                       liveTagView;
    private WdImageView                       liveCover;
    private TextView                       liveDesc;
    private WdImageView                       itemImage;
    private TextView                       itemName;
    private TextView                       itemPrice;
    private WdImageView                       userLogo;
    private WdImageView                       liveIcon;
    private TextView                       originPrice;

    /**
     * Built again on every startAnimations call, and started on the main thread by the timer task.
     */
    private TweetAnimator tweetAnimator;
    private FrameLayout                    animatorContainer;
    /**
     * Ticks every 200 ms while the card is attached, and is cancelled in stopAnimations.
     */
    private Timer   pulseTimer;
    private ObjectAnimator                 ovalAnimator;

    public DoubleLiveHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    public DoubleLiveHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_double_live, parent, false));
        bindViews();
    }

    private void bindViews() {
        liveTagView = itemView.findViewById(R.id.tv_live_tag);
        liveCover = itemView.findViewById(R.id.live_cover);
        liveDesc = itemView.findViewById(R.id.live_desc);
        itemImage = itemView.findViewById(R.id.item_image);
        itemName = itemView.findViewById(R.id.item_name);
        itemPrice = itemView.findViewById(R.id.item_price);
        userLogo = itemView.findViewById(R.id.user_logo);
        liveIcon = itemView.findViewById(R.id.live_icon);
        originPrice = itemView.findViewById(R.id.item_origin_price);
        animatorContainer = itemView.findViewById(R.id.content_animator);

        AppUtil.setTypeface(0, itemPrice, originPrice);
        // ORs in the strike-through flag so the other paint flags survive, which makes the
        // original price show crossed out.
        originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Animations follow the view's window attachment, so a card scrolled off screen and
        // detached stops its timer and pulse, and starts them again when it is attached again.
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

    private void startAnimations() {
        // The two sizes are 60 dp and 130 dp, converted to pixels for the current screen density.
        tweetAnimator = TweetAnimator.bind(itemView.getContext())
                .anchor(animatorContainer)
                .size(AppUtil.DensityUtil.dip2px(itemView.getContext(), 60f),
                        AppUtil.DensityUtil.dip2px(itemView.getContext(), 130f));

        pulseTimer = ShadowTimer.newTimer("\u200bcom.jalnelix.android.wdb.search.adapter.holder.item.DoubleLiveHolder");
        // A delay of 0 and a period of 200 ms give a first run at once and then one run every 200
        // ms, on the timer's own thread, not the UI thread.
        pulseTimer.schedule(new TimerTask() {
            private void startTweet() {
                tweetAnimator.start();
            }

            @Override
            public void run() {
                // Posts to the main looper because the animation must be started from the UI
                // thread, not from the timer thread.
                new Handler(Looper.getMainLooper()).post(this::startTweet);
            }
        }, 0L, 200L);

        // The five keyframes are spread evenly over the interpolated progress of 1600 ms, roughly
        // one every 400 ms. Alpha falls 1 → 0.5 → 0 by the midpoint, while the scale keeps growing
        // to 1.6 and holds for the last step, so the oval fades out as it expands and stays hidden
        // briefly before each repeat.
        ovalAnimator = ObjectAnimator.ofPropertyValuesHolder(itemView.findViewById(R.id.oval),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f, 0f, 0f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1.4f, 1.6f, 1.6f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1.4f, 1.6f, 1.6f));
        ovalAnimator.setDuration(1600);
        // Repeats until cancel() in stopAnimations.
        ovalAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ovalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ovalAnimator.start();
    }

    private void stopAnimations() {
        // Both animators are null until the first startAnimations, so a detach that comes first
        // must not dereference them.
        if (ovalAnimator != null) {
            ovalAnimator.cancel();
        }
        if (pulseTimer != null) {
            pulseTimer.cancel();
        }
    }

    public void bindItem(final SearchItem item) {
        // Nothing is bound unless there is at least one product, and only the first entry of
        // item.items is shown.
        if (item == null || item.items == null || item.items.isEmpty()) return;
        final SearchItemDO itemDO = item.items.get(0);

        String yenUnit = AppUtil.getAppContext().getResources().getString(R.string.wdb_search_tag_yen);
        itemName.setText(itemDO.itemName);
        itemImage.load(itemDO.itemMainPic);
        itemPrice.setText(itemDO.getFormatItemPrice(yenUnit));
        // The struck-through original price shows only when it is strictly higher. For example,
        // 120 against 99 shows it, while 99 against 99 hides it with GONE.
        if (itemDO.itemOriginalPrice > itemDO.itemPrice) {
            originPrice.setText(itemDO.getFormatOriginPrice(yenUnit));
            originPrice.setVisibility(View.VISIBLE);
        } else {
            originPrice.setVisibility(View.GONE);
        }

        // Becomes an empty string when there is no liveInfo, and is still handed to
        // onLiveCardClick.
        String liveUrl = item.liveInfo == null ? "" : item.liveInfo.liveUrl;

        if (item.liveInfo != null) {
            liveDesc.setText(item.liveInfo.liveTitle);
            liveCover.load(item.liveInfo.liveImg);
            userLogo.load(item.liveInfo.shopLogo);
            if (!TextUtils.isEmpty(item.liveInfo.valuePoint)) {
                liveTagView.setVisibility(View.VISIBLE);
                liveTagView.setText(item.liveInfo.valuePoint);
            } else {
                liveTagView.setVisibility(View.GONE);
            }
        } else {
            // Clears every live field so that a recycled view does not keep the previous card's
            // live data.
            liveDesc.setText("");
            liveCover.load("");
            userLogo.load("");
            liveTagView.setVisibility(View.GONE);
        }

        // The shop id comes from shopInfo rather than itemDO.shopId. Missing ids become empty
        // strings, so tracking gets "" instead of null.
        final String shopIdValue = item.shopInfo == null? "": item.shopInfo.shopId;
        final String liveIdValue = item.liveInfo == null? "": item.liveInfo.id;
        // The lambdas capture the values of this bind, and the next bindItem replaces both
        // listeners.
        itemView.setOnClickListener(view -> onLiveCardClick(item, liveUrl, itemDO, shopIdValue, liveIdValue, view));
        // Taps inside item_click are handled by this listener instead of the card listener.
        itemView.findViewById(R.id.item_click).setOnClickListener(view -> onItemClick(itemDO, shopIdValue, liveIdValue, view));
        liveIcon.load(R.drawable.wdb_search_ic_live);
    }

    private void onLiveCardClick(SearchItem item, String liveUrl, SearchItemDO itemDO, String shopIdValue, String liveIdValue, View view) {
        // Type 1 in tracking means the live page was opened, and type 2 means the goods detail was
        // opened instead.
        if (item.isJumpLive) {
            HybridClient.toStaticH5(AppUtil.getAppContext(), liveUrl);
            trackLiveEvent(itemDO, 1, shopIdValue, liveIdValue);
        } else {
            openGoodsDetail(itemDO);
            trackLiveEvent(itemDO, 2, shopIdValue, liveIdValue);
        }
    }

    private void onItemClick(SearchItemDO itemDO, String shopIdValue, String liveIdValue, View view) {
        openGoodsDetail(itemDO);
        // -1 marks a tap on the item area. trackLiveEvent then sends it as "livecard_item" with no
        // type field.
        trackLiveEvent(itemDO, -1, shopIdValue, liveIdValue);
    }

    private void openGoodsDetail(SearchItemDO itemDO) {
        Map<String, String> urlExtra = new HashMap<>();
        // The item id goes under both product_id and itemId. The first four keys are put even when
        // their values are null, while the later ones are added only when they are non-empty.
        urlExtra.put("product_id", itemDO.itemId);
        urlExtra.put("itemId", itemDO.itemId);
        urlExtra.put("shopId", itemDO.shopId);
        urlExtra.put("adData", itemDO.adData);
        if(!TextUtils.isEmpty(itemDO.adsk))
            urlExtra.put("adsk", itemDO.adsk);
        if (!TextUtils.isEmpty(itemDO.spoor))
            urlExtra.put("spoor", itemDO.spoor);
        // The search keyword is added only when the holder has a mFilterInfo.
        if (mFilterInfo != null)
            urlExtra.put("keyWord", mFilterInfo.keyword);
        if(!TextUtils.isEmpty(itemDO.itemMainPic))
            urlExtra.put("top_pic_url", itemDO.itemMainPic);
        WDBRoute.goodsDetail(itemView.getContext(), urlExtra);
    }

    private void trackLiveEvent(SearchItemDO itemDO, int targetType, String shopIdValue, String liveIdValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemId", itemDO.itemId);
            jsonObject.put("adsk", itemDO.adsk);
            // The live name is taken from the view's text, which is the liveTitle of the last
            // bind, or "" when there was no liveInfo.
            jsonObject.put("liveName", liveDesc.getText().toString());
            jsonObject.put("shopId", shopIdValue);
            jsonObject.put("spoor", itemDO.spoor);
            jsonObject.put("liveId", liveIdValue);

            if (targetType != -1) {
                jsonObject.put("type", targetType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WDUT.trackClickEvent(targetType == -1 ? "livecard_item" : "livecard_click", jsonObject);
    }
}
