/*
 * A follow button for a shop's owner that shows one of three states: followed, plain unfollowed,
 * or unfollowed with a gift label. It keeps that state in step with follow events posted through
 * WDMessager. bindData supplies the flag data, the shop id and the handler. setShopperId supplies
 * the followed user and hides the whole view when that id is empty. Tapping an unfollowed state
 * sends a follow request through ShopFollowManager and switches to followed on success, while
 * tapping the followed state opens FollowListDialog.
 */
package com.jalnelix.android.wdb.shop.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.group.collect.bean.SpecialCollectEvent;
import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.dialog.FollowListDialog;
import com.jalnelix.android.wdb.shop.model.FollowUserResponse;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;

import java.util.HashMap;

import melrelor.follow.ShopFollowManager;
import melrelor.shop3.AppContextHolder;
import melrelor.shop3.CollectGuideHelper;

public class ShopFocusView extends RelativeLayout {

    private TextView focusedView;
    private TextView unfocusedView;
    private TextView giftUnfocusedView;

    private String shopId;
    private String shopperId;
    private Handler handler;


    /**
     * Holds the follow flags and the gift icon that decide which state shows. It starts as an
     * empty response and is replaced by bindData; the event handlers and the follow callback
     * update it in place.
     */
    private ShopFlagResponse flagResponse;

    /**
     * Starts true because both constructors register with WDMessager. It keeps attach and detach
     * from registering twice or unregistering twice.
     */
    private boolean messengerRegistered = true;

    public ShopFocusView(Context context) {
        super(context, null);
        try {
            flagResponse = new ShopFlagResponse();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public ShopFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            flagResponse = new ShopFlagResponse();
            initViews();
            bindClicks();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    private void bindClicks() {

        giftUnfocusedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift and plain unfollowed entries share onFollowClick and differ only in the
                // newCollect value of the click event.
                onFollowClick(v);
                HashMap<String,String> map = new HashMap<>();
                map.put("newCollect", "2");
                map.put("actionName", "go_follow");
                map.put("followType", "1");
                map.put("userId", shopperId);
                WDUT.commitClickEvent("shop_collect", map);
            }
        });

        unfocusedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick(v);
                HashMap<String,String> map = new HashMap<>();
                map.put("newCollect", "0");
                map.put("actionName", "go_follow");
                map.put("followType", "1");
                map.put("userId", shopperId);
                WDUT.commitClickEvent("shop_collect", map);
            }
        });

        focusedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog needs an Activity, and the cast below further requires that Activity
                // to be a FragmentActivity so it has a support fragment manager.
                if (getContext() instanceof Activity) {
                    FollowListDialog dialog = new FollowListDialog();
                    dialog.setup((Activity) getContext(), shopId, shopperId, flagResponse);
                    dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "listDialog");
                }
            }
        });

    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_shop_focus_btn_layout, this);
        focusedView = findViewById(R.id.tv_focused);
        unfocusedView = findViewById(R.id.tv_unfocused);
        giftUnfocusedView = findViewById(R.id.tv_gift_unfocused);
    }

    private void onFollowClick(final View view) {
        // Stops when the user is not logged in, passing the handler from bindData to the login
        // check. It also stops when no shopperId is set, so no request goes out for an unknown
        // user.
        if (!LoginHelper.checkLogin(view.getContext(), handler)) {
            return;
        }

        if (TextUtils.isEmpty(shopperId)) {
            return;
        }

        FollowUserInfoRequest request = new FollowUserInfoRequest();
        request.setFollowedUser(shopperId);
        ShopFollowManager.getInstance().followUser(request,
                new BaseShopThorCallback() {
                    @Override
                    public void onThorSuccess(ThorStatus thorStatus, final Object result) {
                        handleFollowResponse(thorStatus, (FollowUserResponse) result);
                    }

                    public void handleFollowResponse(ThorStatus thorStatus, FollowUserResponse result) {
                        // On success with a gift icon present, ShopFollowManager is notified
                        // instead of showing the toast. Without an icon, the toast appears only
                        // when no follow-tab popup will be shown.
                        if (result.success) {
                            if (!TextUtils.isEmpty(flagResponse.collectGiftIcon)) {
                                ShopFollowManager.getInstance().notifyFollowSuccess(shopId);
                            } else {
                                if (!result.showFollowTabPopup) {
                                    AppContextHolder.showToast("关注成功！\n可在 「首页-关注」 看上新动态哦");
                                }
                            }

                        } else {
                            // A response marked unsuccessful leaves the flags and the visible
                            // state unchanged.
                            ToastManager.appDefaultToast(getContext(), "收藏失败");
                            return;
                        }

                        // After success, one of two follow-ups runs: the collect guide dialog when
                        // the response asks for the follow-tab popup, otherwise the recommended
                        // shops.
                        if (result.showFollowTabPopup) {
                            CollectGuideHelper.showCollectGuideDialog();
                        } else {
                            ShopFollowManager.getInstance().showRecommendedShops(shopId, getContext(), flagResponse.isSpecialCollect, shopperId);
                        }
                        // Moves the view to the plain followed state; the special flag is not
                        // touched.
                        flagResponse.isCollect = true;
                        updateFollowState(false, true);

                    }

                    @Override
                    public void onThorFailure(ThorException e) {
                        // On a request failure, only the plain button is re-enabled, and the
                        // follow flags stay as they were.
                        unfocusedView.setEnabled(true);
                        ToastManager.appDefaultToast(view.getContext(), e.getDescription());
                    }

                }
        );
    }

    /**
     * A special follow takes precedence over a plain follow, which takes precedence over the
     * unfollowed states. Among the unfollowed states, the gift entry replaces the plain one
     * whenever collectGiftIcon is non-empty. For example, (false, false) with a gift icon shows
     * only the gift label.
     */
    public void updateFollowState(boolean specialCollected, boolean collected) {

        if (specialCollected) {
            focusedView.setVisibility(VISIBLE);
            unfocusedView.setVisibility(GONE);
            giftUnfocusedView.setVisibility(GONE);
            focusedView.setText("已设特关");
        } else {
            if (collected) {
                focusedView.setVisibility(VISIBLE);
                unfocusedView.setVisibility(GONE);
                giftUnfocusedView.setVisibility(GONE);
                focusedView.setText("已关注");

            } else {
                if (!TextUtils.isEmpty(flagResponse.collectGiftIcon)) {
                    focusedView.setVisibility(GONE);
                    unfocusedView.setVisibility(GONE);
                    giftUnfocusedView.setVisibility(VISIBLE);
                    giftUnfocusedView.setText("关注有礼");
                } else {
                    focusedView.setVisibility(GONE);
                    unfocusedView.setVisibility(VISIBLE);
                    giftUnfocusedView.setVisibility(GONE);
                }
            }
        }
    }

    @WDSubscribe(route = "shop_special_collect")
    public void onShopSpecialCollectEvent(WDMessage message) {
        SpecialCollectEvent event = (SpecialCollectEvent) message.getValue();
        if (flagResponse != null) {
            // Turning a special follow on also marks the shop followed; turning it off keeps the
            // plain follow as it was.
            if (event.specialCollected) {
                flagResponse.isSpecialCollect = true;
                flagResponse.isCollect = true;
            } else {
                flagResponse.isSpecialCollect = false;
            }
        }

        updateFollowState(flagResponse.isSpecialCollect, flagResponse.isCollect);
    }

    @WDSubscribe(route = "user_collect")
    public void onFocusEvent(WDMessage message) {
        UserCollectEvent event = (UserCollectEvent) message.getValue();
        // Unfollowing also clears the special follow flag, so the next refresh cannot show the
        // special state.
        if (event.collected) {
            flagResponse.isCollect = true;
        } else {
            flagResponse.isCollect = false;
            flagResponse.isSpecialCollect = false;
        }
        updateFollowState(flagResponse.isSpecialCollect, flagResponse.isCollect);
    }


    public void bindData(ShopFlagResponse flagResponse, String shopId, Handler handler) {
        // A null response keeps the current flags and does not refresh the display, but the shop
        // id and handler are still replaced.
        if (flagResponse != null) {
            this.flagResponse = flagResponse;
            updateFollowState(flagResponse.isSpecialCollect, flagResponse.isCollect);
        }
        this.shopId = shopId;
        this.handler = handler;
    }

    public void setShopperId(String shopperId) {
        this.shopperId = shopperId;
        // The whole view is hidden when the id is empty, which also covers null.
        if (TextUtils.isEmpty(shopperId)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void setFocusedStyle(Drawable drawable, int textColor) {
        focusedView.setBackground(drawable);
        focusedView.setTextColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ShopFollowManager.getInstance().registerView(this);
        // Re-registers only after an earlier detach, since the constructor already registered.
        if (!messengerRegistered) {
            WDMessager.getInstance().register(this);
            messengerRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ShopFollowManager.getInstance().unregisterView(this);
        if (messengerRegistered) {
            WDMessager.getInstance().unregister(this);
            messengerRegistered = false;
        }
    }
}
