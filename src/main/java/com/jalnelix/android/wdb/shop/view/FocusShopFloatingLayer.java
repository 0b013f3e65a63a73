/*
 * Floating bar that invites the user to follow a shop owner. Callers feed it through setFlagInfo,
 * setShopperId and setBaseInfo. The ids should be in place before the bar is attached, because
 * attaching logs an exposure event with them, and before the follow button is tapped. Tapping
 * follow logs a click and sends a follow request through ShopFollowManager; the reply decides
 * which toast, dialog or recommendation appears. After a successful follow or a failed request,
 * the bar hides itself.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.FollowUserResponse;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.response.BaseInfoResponse;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

import melrelor.follow.ShopFollowManager;
import melrelor.shop3.AppContextHolder;
import melrelor.shop3.CollectGuideHelper;

public class FocusShopFloatingLayer extends RelativeLayout {

    private WdImageView shopLogoImage;
    private TextView shopNameText;
    private LinearLayout focusButton;
    private ImageView closeButton;
    private String shopId;
    private String shopperId;
    private Handler handler;
    /**
     * Starts as an empty response so handleFollowResponse can read it before setFlagInfo runs.
     * setFlagInfo replaces it with the caller's instance, so setting isCollect later writes into
     * that shared object.
     */
    private ShopFlagResponse shopFlag = new ShopFlagResponse();

    public FocusShopFloatingLayer(Context context) {
        this(context, null);
    }

    public FocusShopFloatingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // shopId and shopperId are whatever was set before attach, and null if nothing was set.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("shopId", shopId);
        parameters.put("userId", shopperId);
        parameters.put("arg1", "follow_attention");
        UTUtil.commitItemExposure(2201, parameters);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_shop_focus_floating_layer, this, true);
        shopLogoImage = findViewById(R.id.shopper_logo_img);
        shopNameText = findViewById(R.id.shopper_name_tv);
        focusButton = findViewById(R.id.focus_tv);
        focusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("shopId", shopId);
                parameters.put("userId", shopperId);
                parameters.put("actionName", "go_follow");
                parameters.put("followType", "1");
                WDUT.commitClickEvent("attention_follow", parameters);
                followShop();
            }
        });
        closeButton = findViewById(R.id.close_img_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("attention_close");
                // Only hides the bar; it stays in the layout and can be shown again.
                FocusShopFloatingLayer.this.setVisibility(GONE);
            }
        });
    }

    private void followShop() {
        // Stops when the user is not logged in. LoginHelper receives the handler passed to
        // setFlagInfo, which is null until that call.
        if (!LoginHelper.checkLogin(getContext(), handler)) {
            return;
        }
        // Without a shopper id there is no one to follow, so the tap does nothing.
        if (TextUtils.isEmpty(shopperId)) {
            return;
        }
        FollowUserInfoRequest request = new FollowUserInfoRequest();
        request.setFollowedUser(shopperId);
        ShopFollowManager.getInstance().followUser(request, new BaseShopThorCallback<FollowUserResponse>() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, FollowUserResponse followUserResponse) {
                handleFollowResponse(thorStatus, followUserResponse);
            }

            // A successful reply marks shopFlag.isCollect and hides the layer.
            public void handleFollowResponse(ThorStatus status, FollowUserResponse result) {

                // result is never null here, because BaseShopThorCallback turns a null payload
                // into onThorFailure.
                if (result.success) {

                    // A non-empty collectGiftIcon sends a follow-success notice for shopId instead
                    // of a toast. With no icon, the success toast appears only when the follow-tab
                    // popup will not be shown.
                    if (!TextUtils.isEmpty(shopFlag.collectGiftIcon)) {
                        ShopFollowManager.getInstance().notifyFollowSuccess(shopId);
                    } else if (!result.showFollowTabPopup) {
                        AppContextHolder.showToast("关注成功！\n可在 「首页-关注」 看上新动态哦");
                    }

                } else {
                    // A refused follow leaves the bar visible and shopFlag untouched.
                    ToastManager.appDefaultToast(Globals.getApplication(), "收藏失败");
                    return;
                }

                // Runs only when the follow succeeded: either the guide dialog or the
                // recommended shops.
                if (result.showFollowTabPopup) {
                    CollectGuideHelper.showCollectGuideDialog();
                } else {
                    ShopFollowManager.getInstance().showRecommendedShops(shopId, FocusShopFloatingLayer.this.getContext(), shopFlag.isSpecialCollect, shopperId);
                }
                shopFlag.isCollect = true;
                FocusShopFloatingLayer.this.setVisibility(GONE);
            }

            @Override
            public void onThorFailure(ThorException e) {
                // Shows the error description and hides the bar, while shopFlag.isCollect stays
                // unchanged.
                ToastManager.appDefaultToast(FocusShopFloatingLayer.this.getContext(), e.getDescription());
                FocusShopFloatingLayer.this.setVisibility(GONE);
            }
        });
    }

    public void setFlagInfo(ShopFlagResponse shopFlag, Handler handler, String shopId) {
        this.shopFlag = shopFlag;
        this.handler = handler;
        this.shopId = shopId;
    }

    /**
     * Shows the owner's userLogo and userName rather than the shop logo; baseInfo must not be
     * null.
     */
    public void setBaseInfo(BaseInfoResponse baseInfo) {
        shopLogoImage.load(baseInfo.userLogo);
        shopNameText.setText(baseInfo.userName);
    }

    public void setShopperId(String shopperId) {
        this.shopperId = shopperId;
    }

    /**
     * Consumes every touch, so taps on the bar never reach the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
