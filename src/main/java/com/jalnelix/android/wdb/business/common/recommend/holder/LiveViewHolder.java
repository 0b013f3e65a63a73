/*
 * Binds a recommended live-stream card. The constructor finds the card's views, sets up a tweet
 * animation on contentAnimator and ties the seller-head animations to the item view being attached
 * to or detached from the window. setData(data, hasMargin) sets the horizontal margins and then,
 * like setData(item), fills the views from a RecommendItemModel through setRecommendItem. While
 * the view is attached, a pulsing animator runs on the head oval and a timer restarts
 * mTweetAnimator every 200 ms. Both are created on attach and cancelled on detach, so cancelling
 * relies on an earlier start.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.TweetAnimator;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveViewHolder extends BaseRecommendViewHolder {

    protected FrameLayout contentHeadImg;
    protected WdImageView wdivLive;
    protected WdImageView wdLiveIcon;
    protected TextView itemDesTxt;
    protected WdImageView wdivLiveHead;
    protected FrameLayout contentAnimator;

    protected TextView valuePointTv;

    private RelativeLayout contentItem;
    protected WdImageView wdivItem;
    protected TextView tvItemName;
    protected TextView tvItemPrice;
    /**
     * Shows the struck-through original price only when it is set and differs from the current
     * price.
     */
    private TextView tvOriginalPrice;

    protected TweetAnimator mTweetAnimator;
    /**
     * Created anew on each attach and cancelled on detach, so it is only valid between those two
     * events.
     */
    private Timer timer;
    /**
     * Pulse animation on the head oval; it follows the same attach-to-detach lifecycle as timer.
     */
    private ObjectAnimator animator;

    public LiveViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_live, parent, false));
        contentHeadImg = itemView.findViewById(R.id.content_head_img);
        wdivLive = itemView.findViewById(R.id.wdiv_live);
        wdLiveIcon = itemView.findViewById(R.id.live_icon);
        itemDesTxt = itemView.findViewById(R.id.item_des_txt);
        valuePointTv = itemView.findViewById(R.id.value_point_tv);
        wdivLiveHead = itemView.findViewById(R.id.wdiv_live_head);
        contentAnimator = itemView.findViewById(R.id.content_animator);
        contentItem = itemView.findViewById(R.id.content_item);
        wdivItem = itemView.findViewById(R.id.wdiv_item);
        tvItemName = itemView.findViewById(R.id.tv_item_name);
        tvItemPrice = itemView.findViewById(R.id.tv_item_price);
        tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);

        Typeface typeface = AppUtil.getWDTypeface(2);

        tvItemPrice.setTypeface(typeface);
        tvOriginalPrice.setTypeface(typeface);

        // The tweet animation is anchored on contentAnimator and sized 48 dp by 120 dp, converted
        // to pixels for this device.
        mTweetAnimator = TweetAnimator.bind(itemView.getContext())
                .anchor(contentAnimator)
                .size(AppUtil.DensityUtil.dip2px(itemView.getContext(), 48), AppUtil.DensityUtil.dip2px(itemView.getContext(), 120));

        // Tying the animations to window attachment keeps them running only while the card is on
        // screen and stops the timer once the view leaves the window.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startSellerHeadAnimator();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                cancelSellerHeadAnimator();
            }
        });
    }

    /**
     * Both fields are only set in startSellerHeadAnimator, so this assumes an attach has already
     * happened.
     */
    private void cancelSellerHeadAnimator() {
        timer.cancel();
        animator.cancel();

    }

    private void startSellerHeadAnimator() {

        // The five keyframes sit at fractions 0, 0.25, 0.5, 0.75 and 1. Alpha fades from 1 to 0 by
        // the halfway point, while the scale grows from 1.0 to 1.6 by three quarters and then
        // holds. This gives an expanding ring that vanishes before each 1600 ms cycle restarts.
        this.animator = ObjectAnimator.ofPropertyValuesHolder(itemView.findViewById(R.id.wdiv_live_head_oval),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f, 0.0f, 0.0f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.4f, 1.6f, 1.6f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.4f, 1.6f, 1.6f)
        );
        this.animator.setDuration(1600);
        // A repeat count of -1 is ValueAnimator.INFINITE, so the pulse loops until cancel is
        // called.
        this.animator.setRepeatCount(-1);
        this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.animator.start();

        timer = ShadowTimer.newTimer("\u200bcom.jalnelix.android.wdb.business.common.recommend.holder.LiveViewHolder");
        // The task runs first with no delay and then every 200 ms on the timer's own thread. Each
        // run posts to the main looper, because mTweetAnimator drives views and views must be
        // touched on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        mTweetAnimator.start();
                    }
                });
            }

        }, 0, 200);
    }

    @Override
    public void setData(RecommendItemModel data, boolean hasMargin) {
        // With hasMargin the card gets 4.5 dp on the left and right. Without it, both margins are
        // reset to 0, which clears any margin left over when a recycled holder is bound again.
        int margin = 0;
        if (hasMargin) {
            margin = DensityUtils.dip2px(itemView.getContext(), 4.5f);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        } else {
            // When the view has no layout params yet, new WRAP_CONTENT params are created to carry
            // the margins.
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            itemView.setLayoutParams(layoutParams);
        }
        setData(data);
    }

    @Override
    public void setData(RecommendItemModel item) {
        // Delegates without changing margins, so any margins set earlier are kept.
        setRecommendItem(item);
    }

    private void setRecommendItem(final RecommendItemModel item) {
        // Without liveInfo the live image and texts are cleared, and the rest is still bound for
        // this item.
        wdivLive.load(item.liveInfo != null ? item.liveInfo.prePost : null);
        wdLiveIcon.load(R.drawable.wdb_common_live_icon);
        itemDesTxt.setText(item.liveInfo != null ? item.liveInfo.liveTitle : null);
        if (item.liveInfo != null && !TextUtils.isEmpty(item.liveInfo.valuePoint)) {
            valuePointTv.setVisibility(View.VISIBLE);
            valuePointTv.setText(item.liveInfo.valuePoint);
        } else {
            valuePointTv.setVisibility(View.GONE);
        }
        wdivLiveHead.load(item.shopInfo != null ? item.shopInfo.shopLogo : null);

        wdivItem.load(item.itemMainPic);
        tvItemName.setText(item.itemName);
        // The price is held in cents. For example, an itemPrice of 1990 becomes 19.9, then the
        // string "19.9", which is passed to doublePrecision and shown after "¥".
        tvItemPrice.setText("¥" + RecommendUtil.doublePrecision("" + item.itemPrice / 100.0));
        // An original price of 0 means none is set. For example, itemPrice 1990 with
        // itemOriginalPrice 2990 shows the struck-through 29.9, while equal prices hide the view.
        if (item.itemOriginalPrice != 0) {
            if (item.itemPrice != item.itemOriginalPrice) {
                tvOriginalPrice.setText("¥" + RecommendUtil.doublePrecision("" + item.itemOriginalPrice / 100.0));
                tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOriginalPrice.setVisibility(View.VISIBLE);
            } else {
                tvOriginalPrice.setVisibility(View.GONE);
            }
        } else {
            tvOriginalPrice.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so that each one captures the item currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpToLiveFlood opens the live URL when liveInfo is present; otherwise the goods
                // detail page opens. The tracked type is 1 when jumpToLiveFlood is set and 2
                // otherwise, and it is 1 when bucketInfo is absent.
                if (item.bucketInfo != null && item.bucketInfo.jumpToLiveFlood && item.liveInfo != null) {
                    Nav.from(itemView.getContext()).toUri(item.liveInfo.liveUrl);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("product_id", item.itemId);
                    params.put("adsk", item.adsk);
                    params.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(itemView.getContext(), params);
                }
                // The click is tracked whichever page opened; liveName and shopId are added only
                // when their parent objects exist.
                HashMap<String, Object> utModel = new HashMap<>();
                utModel.put("itemId", item.itemId);
                utModel.put("adsk", item.adsk);
                if (item.liveInfo != null) {
                    utModel.put("liveName", item.liveInfo.liveTitle);
                }
                if (item.shopInfo != null) {
                    utModel.put("shopId", item.shopInfo.shopId);
                }
                utModel.put("spoor", item.spoor);
                if (item.bucketInfo != null) {
                    utModel.put("type", item.bucketInfo.jumpToLiveFlood ? 1 : 2);
                } else {
                    utModel.put("type", 1);
                }
                WDUT.trackClickEvent("livecard_click", utModel);
            }
        });

        // Taps on the goods area are handled by this listener rather than the card's. They always
        // open goods detail, whatever bucketInfo says, and are tracked as "livecard" with no type
        // field.
        contentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", item.itemId);
                params.put("adsk", item.adsk);
                params.put("spoor", item.spoor);
                WDBRoute.goodsDetail(itemView.getContext(), params);
                HashMap<String, Object> utModel = new HashMap<>();
                utModel.put("itemId", item.itemId);
                utModel.put("adsk", item.adsk);
                if (item.liveInfo != null) {
                    utModel.put("liveName", item.liveInfo.liveTitle);
                }
                if (item.shopInfo != null) {
                    utModel.put("shopId", item.shopInfo.shopId);
                }
                utModel.put("spoor", item.spoor);
                WDUT.trackClickEvent("livecard", utModel);
            }
        });

    }
}
