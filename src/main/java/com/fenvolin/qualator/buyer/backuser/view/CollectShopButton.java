/*
 * A text button that collects a shop or, when setFollow reported the shop as already collected,
 * opens that shop instead. Each tap first passes a login check that receives loginHandler, and
 * that handler performs a collect whenever it gets a message. A collect goes through the
 * classify-update request and a cancel through a separate request. The button's look switches
 * before either request, and revertCollect resets it to the collect state when a collect fails.
 * CollectCallback receives taps for statistics.
 */
package com.fenvolin.qualator.buyer.backuser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.network.collect.CollectApi;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * 店铺收藏按钮
 */
public class CollectShopButton extends AppCompatTextView {
    /**
     * Optional; every use is null-checked, so the button works without one.
     */
    private CollectCallback callback;//点击操作的回调
    private static String collectText = "收藏";
    private static String collectedText = "已收藏";
    private static String enterShopText = "进店";

    /**
     * The state currently shown, flipped on each tap of a not-yet-followed shop and set back by
     * setFollow.
     */
    private boolean isCollected = false;//收藏or取消收藏

    private String shopId;
    /**
     * Only setFollow changes this. A shop collected during this session therefore keeps toggling
     * between collect and cancel, and becomes an enter-shop button only after setFollow(true).
     */
    private boolean wasFollowed = false;//是否已是收藏好店，控制 进店客户端店铺详情


    public CollectShopButton(Context context) {
        super(context);
        initView();
    }

    public CollectShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CollectShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setCallback(CollectCallback callback) {
        this.callback = callback;
    }


    //已收藏显示 进店，未收藏显示 收藏
    public void setFollow(boolean hasCollect) {
        // Resets both flags and the look together. Collected shows the enter-shop label with no
        // icon; not collected shows the collect label with its icon. Background and text color are
        // the same in both cases.
        isCollected = hasCollect;
        wasFollowed = isCollected;
        setText(isCollected ? enterShopText : collectText);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_red_border));

        if (!isCollected) { //未收藏
            Drawable img = getResources().getDrawable(R.drawable.wdb_feed_uncollect);
            setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        } else {// 已收藏
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
        setTextColor(Color.parseColor("#FE5A4C"));

    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    private void initView() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_red_border));
        setGravity(Gravity.CENTER);
        // Padding is in raw pixels; setTextSize(13) is in scaled pixels.
        setPadding(20, 0, 20, 0);
        setTextColor(Color.parseColor("#FE5A4C"));
        setTextSize(13);
        setOnClickListener(new OnClickListener() {//按钮点击事件
            @Override
            public void onClick(View v) {
                // When checkLogin returns false, nothing else happens on this tap.
                if (AppUtil.checkLogin(v.getContext(), loginHandler)) {
                    // The enter-shop path never changes collect state; it only reports onShopOpen
                    // and opens shop detail with shopId.
                    if (wasFollowed) {//已收藏 文案改成进店  点击直接进店
                        if (callback != null) {
                            callback.onShopOpen();
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("shop_id", shopId);
                        WDBRoute.shopDetail(v.getContext(), params);
                    } else {//把点击行为暴露个外部 统计埋点
                        if (callback != null) {
                            // The callback gets the state the tap is about to set, so true means
                            // the tap collects.
                            callback.onClick(!isCollected);
                        }

                        // The text, icon and colors switch before the request is sent. A collect
                        // failure reverts them.
                        isCollected = !isCollected;
                        setText(isCollected ? collectedText : collectText);

                        if (!isCollected) {
                            setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_red_border));
                            Drawable img = getResources().getDrawable(R.drawable.wdb_feed_uncollect);
                            setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                        } else {
                            setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_gray_border2));
                            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                        }

                        setTextColor(isCollected ? Color.parseColor("#999999") : Color.parseColor("#FE5A4C"));
                        // The new state picks the request: becoming collected calls
                        // updateClassify, becoming uncollected calls cancelCollect.
                        if (isCollected) {
                            updateClassify(shopId);
                        } else {
                            cancelCollect(shopId);
                        }
                    }
                }
            }
        });
    }

    //点击了收藏 登录结束后 点击 收藏
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.onClick(true);
            }
            isCollected = true;
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            setText(collectedText);
            setTextColor(isCollected ? Color.parseColor("#999999") : Color.parseColor("#FE5A4C"));
            updateClassify(shopId);

        }
    };

    /**
     * 调用更新分类的接口收藏店铺
     */
    private void updateClassify(String shopId){
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = String.valueOf(shopId);
        CollectApi.getInstance().updateShopToClassify(request , new BaseVapCallback<MoveClassifyResponse>(){

            @Override
            public void onResponse(MoveClassifyResponse response) {
                // The collect counts as failed only when both hasCollect and success are false;
                // only then is the view reverted.
                if (!response.hasCollect && !response.success){
                    revertCollect();
                }

            }

            @Override
            public void onError(Status status) {
                // A network or server error both reverts the view and shows the status as a toast.
                super.onError(status);
                revertCollect();
                ToastManager.appDefaultToast(Globals.getApplication(),status);
            }
        });
    }

    /**
     * Reports an uncollect to the callback, then setFollow(false) restores the collect label, icon
     * and color and clears wasFollowed.
     */
    private void revertCollect() {
        if (callback != null) {
            callback.onClick(false);
        }
        setFollow(false);
    }

    /**
     * 取消收藏
     */
    private void cancelCollect(String shopId){
        // Cancelling uses its own request. The view has already switched to the uncollected look
        // before this runs.
        CollectApi.getInstance().cancelSyveVan(String.valueOf(shopId) , new BaseVapCallback<SimpleResponse>() {
            @Override
            public void onResponse(SimpleResponse response) {
                if (response.success){
                }
            }

            @Override
            public void onError(Status status) {
                // A cancel failure only shows a toast; the view stays uncollected.
                ToastManager.appDefaultToast(Globals.getApplication(),status);
            }
        });
    }


    /**
     * onClick receives the state a tap moves to (true for collect); onShopOpen fires just before
     * shop detail opens.
     */
    public interface CollectCallback {
        void onClick(boolean collected); //点击收藏 点击

        void onShopOpen(); //已关注 点击进店

    }
}
