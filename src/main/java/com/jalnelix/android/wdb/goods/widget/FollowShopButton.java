/*
 * Toggle button for following a shop that switches its own label, background and text color on
 * click and then calls the follow or unfollow service. A click needs a logged-in user; when the
 * login check fails, followHandler is handed to the login flow and, on any message, forces the
 * followed state and sends the follow request. The callback hears the new state before the request
 * goes out, and a failed follow request reverts the button through setFollow. The two labels are
 * static, so every instance shares them.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.util.ToastUtil;
import com.jalnelix.android.wdb.goods.R;

public class FollowShopButton extends TextView {

    /**
     * Shown state; flipped on click, set by setFollow and forced to true by followHandler.
     */
    private boolean followed = false;
    private OnFollowClickListener callback;
    private String shopId;
    /**
     * Static labels shared by every button; setTexts on one instance changes them for any button
     * that sets its text afterwards.
     */
    private static String followedText = "已关注";
    private static String unfollowText = "关注";

    public FollowShopButton(Context context) {
        super(context);
        initView();
    }

    public FollowShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowShopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FollowShopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setTexts(String alreadyFollowed, String action) {
        // Both labels must be non-empty or the call is ignored; only this instance is redrawn
        // right away.
        if (!TextUtils.isEmpty(alreadyFollowed) && !TextUtils.isEmpty(action)) {

            followedText = alreadyFollowed;
            unfollowText = action;

            setText(followed ? followedText : unfollowText);
        }

    }

    public void setCallback(OnFollowClickListener callback) {
        this.callback = callback;
    }

    /**
     * Sets state and look only, with no network request; followShop also uses it to undo a failed
     * follow.
     */
    public void setFollow(boolean follow) {
        this.followed = follow;
        setText(followed ? getFollowedText() : getUnfollowText());
        setBackground(followed ? getResources().getDrawable(R.drawable.wdb_goods_bg_follow_btn_success)
                : getResources().getDrawable(R.drawable.wdb_goods_bg_follow_btn));
        setTextColor(Color.parseColor(followed ? "#999999" : "#FFFF1F50"));
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    private void initView() {
        // Starts in the unfollowed look, matching the false default of followed.
        setText(unfollowText);
        setCompoundDrawablePadding(4);
        setBackground(getResources().getDrawable(R.drawable.wdb_goods_bg_follow_btn));
        setTextColor(Color.parseColor("#FF1F50"));
        setTextSize(12);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login the click is dropped and followHandler is passed on for the login
                // flow.
                if (!LoginHelper.checkLogin(v.getContext(), followHandler)) {
                    return;
                }
                if (callback != null) {
                    // The listener gets the state the user is switching to, before it is applied.
                    callback.onClick(!followed);
                }

                // The UI switches before the request is sent and is reverted only if a follow
                // request fails.
                followed = !followed;

                setText(followed ? getFollowedText() : getUnfollowText());

                setBackground(followed ? getResources().getDrawable(R.drawable.wdb_goods_bg_follow_btn_success)
                        : getResources().getDrawable(R.drawable.wdb_goods_bg_follow_btn));
                setTextColor(Color.parseColor(followed ? "#999999" : "#FFFF1F50"));

                if (followed) {
                    followShop(shopId);
                } else {
                    unfollowShop(shopId);
                }
            }
        });
    }

    // After a successful login the shop gets followed
    private Handler followHandler = new Handler() {
        // Bound to the looper of the thread that creates the button; any message sets followed to
        // true whatever it was, tells the callback and sends a follow request.
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.onClick(true);
            }

            followed = true;

            setText(followed ? getFollowedText() : getUnfollowText());

            setBackground(followed ? getResources().getDrawable(R.drawable.wdb_goods_bg_follow_btn_success)
                    : getResources().getDrawable(R.drawable.wdb_goods_bg_follow_btn));
            setTextColor(Color.parseColor(followed ? "#999999" : "#FFFF1F50"));

            followShop(shopId);
        }
    };

    private void followShop(String shopId) {
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = String.valueOf(shopId);

        SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse response) {
                // A null response shows no toast.
                if (response == null) return;
                ToastUtil.showTextCenterToast("关注成功！\n可在 「首页-关注」 看上新动态哦", getContext());
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed follow turns the button back to unfollowed and shows the error.
                setFollow(false);
                ToastManager.appDefaultToast(Globals.getApplication(), e);
            }
        }, false);
    }

    private void unfollowShop(String shopId) {
        SyveVanControlCenter.getInstance().cancelSyveVan(String.valueOf(shopId)
                , new ThorCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, SimpleResponse response) {
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // A failed unfollow only shows the error; the button stays unfollowed.
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                    }
                });
    }

    /**
     * Package-private accessors for the shared static labels.
     */
    static String getUnfollowText() {
        return unfollowText;
    }

    static String getFollowedText() {
        return followedText;
    }

    /**
     * Receives the target follow state, from a click or from the follow after login.
     */
    public interface OnFollowClickListener {
        void onClick(boolean follow);
    }
}
