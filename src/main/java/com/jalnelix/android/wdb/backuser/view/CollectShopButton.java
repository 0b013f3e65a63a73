/*
 * Acts as a follow button for a shop, or as a link into the shop when it is in shop mode. A click
 * first goes through LoginChecker, which is given the handler. Whenever that handler gets a
 * message, it marks the shop followed and sends a collect request. Outside shop mode, a click
 * flips the followed flag and updates the look at once, then sends a collect or cancel request
 * through SyveVanControlCenter. A failed collect calls revertFollow, which resets the button
 * through setFollow(false). The label strings are static, so setTexts changes them for every
 * instance.
 */
package com.jalnelix.android.wdb.backuser.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

import com.qualator.android.lib.navcpt.LoginChecker;

public class CollectShopButton extends AppCompatTextView {
    /**
     * followed drives the label and colors. inShopMode is set only through setFollow, and makes a
     * click open the shop detail instead of toggling.
     */
    private boolean followed = false;
    private boolean inShopMode = false;
    /**
     * Shared by all instances, so setTexts on one button changes the labels used by every other
     * one.
     */
    private static String followedText = "已关注";
    private static String followText = "关注";
    private static String visitText = "进店";
    /**
     * Reacts to any message, whatever its content. It reports true to the callback, forces the
     * followed look and sends a collect request for the current shopId. Because followed was just
     * set to true, the text color is always gray here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.onClick(true);
            }
            followed = true;
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setText(getFollowedText());
            setTextColor(Color.parseColor(followed ? "#999999" : "#FE5A4C"));
            collectShop2(shopId);
        }
    };

    public interface OnFollowListener {
        void onClick(boolean followed);

        void onVisitShop();
    }

    static String getFollowedText() {
        return followedText;
    }

    static String getFollowText() {
        return followText;
    }

    /**
     * Both strings must be non-empty, or nothing changes.
     */
    public void setTexts(String followedContent, String followContent) {
        if (TextUtils.isEmpty(followedContent) || TextUtils.isEmpty(followContent)) {
            return;
        }
        followedText = followedContent;
        followText = followContent;
        setText(followed ? followedContent : followContent);
    }

    private OnFollowListener callback;
    private String shopId;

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

    public void setCallback(OnFollowListener callback) {
        this.callback = callback;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * true shows the visit label and enters shop mode; false shows the follow label with the
     * uncollect icon and leaves shop mode. In both cases the red border and red text are applied.
     */
    public void setFollow(boolean follow) {
        this.followed = follow;
        this.inShopMode = follow;
        setText(follow ? visitText : followText);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_backuser_red_border));
        if (!followed) {
            setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_backuser_feed_uncollect)
                    , null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        setTextColor(Color.parseColor("#FE5A4C"));
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    private void initView() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_backuser_red_border));
        setGravity(Gravity.CENTER);
        // The padding is in raw pixels, while setTextSize(13) is in sp.
        setPadding(20, 0, 20, 0);
        setTextColor(Color.parseColor("#FE5A4C"));
        setTextSize(13);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the login check fails, the click stops here and the state is not changed.
                if (!LoginChecker.checkLogin(v.getContext(), handler)) {
                    return;
                }

                // In shop mode the callback must already be set, because it is called here without
                // a null check.
                if (inShopMode) {
                    callback.onVisitShop();

                    Map<String, String> map = new HashMap<>();
                    map.put("shop_id", shopId);
                    WDBRoute.shopDetail(v.getContext(), map);
                    return;
                }

                // The callback receives the new state before the field is flipped.
                if (callback != null) {
                    callback.onClick(!followed);
                }
                // For example, an unfollowed button becomes followed: it shows the followed label
                // with a gray border, no icon and gray text.
                followed = !followed;
                setText(followed ? getFollowedText() : getFollowText());

                if (!followed) {
                    setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_backuser_red_border));
                    setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_backuser_feed_uncollect)
                            , null, null, null);
                } else {
                    setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_backuser_gray_border2));
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                setTextColor(Color.parseColor(followed ? "#999999" : "#FE5A4C"));

                // The view is updated before the request is sent. A collect failure reverts it,
                // and a cancel failure only shows a toast.
                if(followed) {
                    collectShop2(shopId);
                } else {
                    cancelCollect(shopId);
                }

            }
        });
    }

    private void collectShop2(String shopId) {
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        // An unset shopId is sent as the text "null".
        request.shopId = String.valueOf(shopId);
        SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus status, MoveClassifyResponse moveClassifyResponse) {
                // Only a response that is neither already collected nor successful triggers a
                // revert. A hasCollect response counts as success.
                if (!moveClassifyResponse.hasCollect) {
                    boolean success = moveClassifyResponse.success;
                    if (!success) {
                        revertFollow();
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                revertFollow();
                ToastManager.appDefaultToast(Globals.getApplication(), e);
            }
        });
    }

    /**
     * Tells the callback the shop is not followed, then restores the unfollowed look. Because
     * setFollow(false) is used, this also leaves shop mode.
     */
    private void revertFollow() {
        if (callback != null) {
            callback.onClick(false);
        }
        setFollow(false);
    }

    private void cancelCollect(String shopId) {
        // Unlike collect, a failed cancel does not change the view back. It only shows a toast.
        SyveVanControlCenter.getInstance().cancelSyveVan(String.valueOf(shopId),
                new ThorCallback<SimpleResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                        if (simpleResponse.success) {

                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                    }
                });

    }
}
