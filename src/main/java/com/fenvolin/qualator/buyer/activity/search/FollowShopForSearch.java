/*
 * A text button that toggles whether the user follows a shop. It shows one label and icon per
 * state, flips locally on click, then sends a follow or unfollow request for the shop given
 * through setShopId. Clicks only take effect when AppUtil.checkLogin returns true. The handler
 * passed to that call forces the followed state and sends a follow request when it receives a
 * message. An optional listener is told the new state before each change.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.network.collect.CollectApi;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.vap.android.Status;

public class FollowShopForSearch extends TextView {

    public interface OnFollowClickListener {
        void onClick(boolean follow);
    }

    private static String FOLLOW_TEXT = "收藏";
    private static String FOLLOWED_TEXT = "已收藏";
    /**
     * Current state; setFollow keeps it, the label and the icon in step.
     */
    private boolean following = false;

    private OnFollowClickListener callback;

    private String shopId;

    public FollowShopForSearch(Context context,
                        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public FollowShopForSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setCallback(OnFollowClickListener callback){
        this.callback = callback;
    }

    /**
     * Any message, whatever its content, marks the shop followed and sends a follow request, even
     * if it was already followed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.onClick(true);
            }
            following = true;
            setText(FOLLOWED_TEXT);
            setFollow(following);
            followShop(shopId);
        }

    };

    @SuppressWarnings("deprecation")
    public void setFollow(boolean follow) {
        following = follow;
        // The state picks the left compound drawable and the label; the other three drawable slots
        // are cleared.
        setCompoundDrawablesWithIntrinsicBounds(following ? getResources().getDrawable(R.drawable.wdb_black_folowing)
                        : getResources().getDrawable(R.drawable.wdb_black_follow), null,
                null, null);
        setText(following ? FOLLOWED_TEXT : FOLLOW_TEXT);
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    private void initView() {
        setText(FOLLOW_TEXT);
        // The padding values here are raw pixels, while setTextSize(14) is in scaled pixels;
        // 0xFF333333 is an opaque dark gray.
        setCompoundDrawablePadding((int) 4);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_bg_follow_btn));
        setTextColor(0xFF333333);
        setPadding((int) 24, 0,
                (int) 24, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(14);
        setFollow(following);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The listener gets the new state (!following) before the flip, then the request
                // matching that new state is sent; when checkLogin returns false nothing changes.
                if (AppUtil.checkLogin(arg0.getContext(),handler)) {
                    if (callback != null) {
                        callback.onClick(!following);
                    }
                    following = !following;
                    setFollow(following);

                    if(following) {
                        followShop(shopId);
                    } else {
                        unfollowShop(shopId);
                    }
                }
            }
        });
    }

    private void followShop(String shopId) {


        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = String.valueOf(shopId);

        CollectApi.getInstance().updateShopToClassify(request, new BaseVapCallback() {
            public void handleResponse(MoveClassifyResponse moveClassifyResponse) {
                if (moveClassifyResponse.hasCollect) {
                } else if (moveClassifyResponse.success) {
                }
            }

            @Override
            public void onError(Status status) {
                super.onError(status);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((MoveClassifyResponse) o);
            }
        });
    }

    private void unfollowShop(String shopId){
        // A failed unfollow shows the error status as a toast, whereas followShop leaves errors to
        // the base callback.
        CollectApi.getInstance().cancelSyveVan(String.valueOf(shopId), new BaseVapCallback() {

            public void handleResponse(SimpleResponse simpleResponse) {
                if(simpleResponse.success) {
                }
            }

            @Override
            public void onError(Status status) {
                ToastManager.appDefaultToast(Globals.getApplication(), status);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((SimpleResponse) o);
            }
        });
    }
}
