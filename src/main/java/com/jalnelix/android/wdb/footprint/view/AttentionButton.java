/*
 * A text button that shows whether a shop is followed and sends a follow request when tapped.
 * setState must run before the first tap: it supplies the listener, the starting flag and the
 * ShopInfo2 whose shopId the request carries, and it draws the matching label and selected state.
 * A debounced tap on a followed button calls the listener with false and leaves the button
 * unchanged. On an unfollowed button it calls followShop, whose asynchronous callback switches the
 * look, sets collected and notifies the listener. Network failures only show a toast and change
 * nothing else.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.footprint.R;

public class AttentionButton extends AppCompatTextView {

    public static final int STATE_UNFOLLOWED = 0;
    public static final int STATE_FOLLOWED = 1;
    /**
     * Kept in step with what showFollowed and showUnfollowed draw; the click handler reads it to
     * choose between notifying and following.
     */
    boolean collected;
    /**
     * Assigned only through setState; the follow callback skips notification when it is null.
     */
    OnCollectChangeListener listener;
    /**
     * Supplies the shopId for requests; followShop dereferences it, so a tap before setState
     * throws.
     */
    ShopInfo2 shopInfo;
    /**
     * Label shown while not followed, paired with setSelected(false).
     */
    private String followText = "关注";
    /**
     * Label shown once followed, paired with setSelected(true).
     */
    private String visitText = "进店";

    public AttentionButton(Context context) {
        super(context);
        initView(context, null);
    }

    public AttentionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AttentionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Applies the same 12sp text and selector background for every constructor path; attrs is
     * accepted but not read.
     */
    private void initView(Context context, AttributeSet attrs) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setBackgroundResource(R.drawable.wdb_footprint_bg_collect_selector);
        // Debouncing drops taps that come within 500 ms of the last accepted one, so a quick
        // double tap cannot send two follow requests.
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // already followed: only notify the listener, otherwise follow the shop
                if (collected) {
                    listener.onCollectChanged(false);
                } else {
                    followShop();
                }
            }
        });
    }

    /**
     * Builds a request carrying only the shop id and hands it to SyveVanControlCenter; the button
     * is updated later, from the callback, not here.
     */
    final void followShop() {
        UpdateShopToClassifyRequest updateShopToClassifyRequest = new UpdateShopToClassifyRequest();
        updateShopToClassifyRequest.shopId = shopInfo.shopId;
        SyveVanControlCenter.getInstance().collectShop(updateShopToClassifyRequest, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                onFollowResponse(thorStatus, moveClassifyResponse);
            }

            public void onFollowResponse(ThorStatus thorStatus, MoveClassifyResponse result) {
                // A reply counts as followed if the shop was already collected or the request
                // succeeded. For example, hasCollect=true with success=false updates the button
                // and listener silently, while success=true also shows the success toast. A reply
                // with both false changes nothing.
                if (result.hasCollect || result.success) {
                    showFollowed();
                    collected = true;
                    if (listener != null) {
                        listener.onCollectChanged(collected);
                    }
                    if (result.success) {
                        ToastManager.appDefaultToast(getContext(), "关注成功～");
                    }
                }

            }

            @Override
            public void onFailure(ThorException e) {
                // A failure leaves collected and the label as they were; the toast uses the
                // application context rather than the view's.
                ToastManager.appDefaultToast(Globals.getApplication(), e);
            }
        });
    }

    private void unfollowShop() {
        SyveVanControlCenter.getInstance().cancelSyveVan(shopInfo.shopId, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                onUnfollowResponse(thorStatus, simpleResponse);
            }

            public void onUnfollowResponse(ThorStatus status, SimpleResponse result) {
                showUnfollowed();
                collected = false;
                if (listener != null) {
                    listener.onCollectChanged(collected);
                }
                if (result.success) {
                    ToastManager.appDefaultToast(getContext(), "取消关注成功");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(), e);
            }
        });
    }

    /**
     * Overwrites all three fields and redraws from isCollected, so calling it again on a reused
     * button fully replaces the previous shop's state.
     */
    public void setState(OnCollectChangeListener listener, boolean isCollected, ShopInfo2 shopInfo) {
        this.collected = isCollected;
        this.listener = listener;
        this.shopInfo = shopInfo;
        if (!isCollected) {
            showUnfollowed();
        } else {
            showFollowed();
        }

    }

    private void showFollowed() {
        setSelected(true);
        setText(visitText);
    }

    private void showUnfollowed() {
        setSelected(false);
        setText(followText);
    }

    public interface OnCollectChangeListener {
        void onCollectChanged(boolean isCollected);
    }


    /**
     * Minimal shop descriptor; the constructor fixes sourceType at 0, and only shopId is read in
     * this class.
     */
    public static class ShopInfo2 {
        public String shopId;
        public int sourceType;

        public ShopInfo2(String shopId) {
            this.shopId = shopId;
            this.sourceType = 0;
        }
    }

    /**
     * Accepts a click only when more than 500 ms have passed since the last accepted one.
     * lastClickTime starts at 0, so the first click always passes. With accepted clicks at t=1000,
     * a click at t=1300 is dropped and one at t=1600 passes.
     */
    public abstract class DebouncedClickListener implements OnClickListener {
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            // Math.abs makes a clock that jumped backwards count as elapsed time instead of
            // blocking clicks until it catches up.
            if (Math.abs(System.currentTimeMillis() - lastClickTime) > 500) {
                lastClickTime = System.currentTimeMillis();
                onDebouncedClick(v);
            }
        }

        public abstract void onDebouncedClick(View v);
    }

}
