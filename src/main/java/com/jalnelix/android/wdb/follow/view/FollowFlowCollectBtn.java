/*
 * Implements a collect toggle that follows or unfollows either a shop or a user, depending on
 * shopMode. setCallbacks must supply the target and initial state before taps do anything; a
 * throttled tap marks pendingCollect, checks login, and dispatchAction then picks one of four
 * requests from collected and shopMode. Each request sets requesting so overlapping taps are
 * ignored until its callback clears the flag, and successful responses update collected, the icon
 * or visibility, and notify the listener. The button hides itself when showing a collected state
 * the user did not just tap into.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.jalnelix.android.wdb.follow.request.CollectUserRequest;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;

import melrelor.feedapi.FeedApiProvider;
import melrelor.listener2.ThrottledClickListener;

public class FollowFlowCollectBtn extends AppCompatImageView {
    /**
     * shopMode defaults to true; collected mirrors the last known state; pendingCollect records
     * that the next collected state comes from a tap; requesting blocks new requests while one is
     * in flight.
     */
    private boolean shopMode = true, collected, pendingCollect, requesting = false;
    private FollowMessageCollectBtn.CollectListener callback;
    private FollowMessageCollectBtn.CollectTarget target;
    private Handler handler;

    public FollowFlowCollectBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClick(context, attrs);
    }

    public FollowFlowCollectBtn(Context context) {
        super(context);
        initClick(context, null);
    }

    private void initClick(Context context, AttributeSet attrs) {
        setOnClickListener(new ThrottledClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the login check so a collect that completes after this tap shows the
                // collected icon rather than hiding the button.
                pendingCollect = true;
                onCollectClick();
            }
        }));
        requesting = false;
        pendingCollect = false;
    }

    public FollowFlowCollectBtn setShopMode(boolean shopMode) {
        this.shopMode = shopMode;
        return this;
    }

    private void onCollectClick() {
        if (handler == null) {
            // Created lazily on the first tap with the calling thread's looper and passed to
            // checkLogin; any message it receives reruns dispatchAction.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    dispatchAction();
                }
            };
        }
        if (!FollowCommonUtil.checkLogin(getContext(), handler)) {
            return;
        }
        dispatchAction();
    }

    private void dispatchAction() {
        // Taps before setCallbacks, or while a request is pending, are dropped.
        if (target == null || requesting) {
            return;
        }
        if (!collected) {
            if (shopMode) {
                collectShop3();
            } else {
                collectUser();
            }
        } else {
            if (shopMode) {
                cancelSyveVan2();
            } else {
                cancelUser();
            }
        }
    }

    private void collectShop3() {
        UpdateShopToClassifyRequest param = new UpdateShopToClassifyRequest();
        param.shopId = target.shopId;
        SyveVanControlCenter.getInstance().collectShop(param, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                handleCollect(status, (MoveClassifyResponse) o);
            }

            public void handleCollect(ThorStatus status, MoveClassifyResponse response) {
                // Either flag counts as collected, so a shop already collected on the server still
                // switches the button; otherwise the state is left as it was, and requesting is
                // cleared in both cases.
                if (response.hasCollect || response.success) {
                    showCollected();
                    collected = true;
                    if (callback != null) {
                        callback.onCollectChanged(collected);
                    }
                }
                requesting = false;
            }

            @Override
            public void onFailure(ThorException e) {
                requesting = false;
            }
        });
        // Marked once the call is issued; every callback path resets it.
        requesting = true;
    }

    private void cancelSyveVan2() {
        SyveVanControlCenter.getInstance().cancelSyveVan(target.shopId, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                handleCancel(status, (SimpleResponse) o);
            }

            public void handleCancel(ThorStatus status, SimpleResponse response) {
                // Any successful callback switches to uncollected and notifies the listener;
                // response.success only decides whether the confirmation toast appears.
                showUncollected();
                collected = false;
                if (callback != null) {
                    callback.onCollectChanged(collected);
                }
                if (response.success) {
                    //显示取消收藏成功的提示
                    ToastManager.appDefaultToast(getContext(), R.string.wdb_follow_uncollect_success);
                }
                requesting = false;
            }

            @Override
            public void onFailure(ThorException e) {
                requesting = false;
                ToastManager.appDefaultToast(Globals.getApplication(), e);
            }
        });
        requesting = true;
    }

    private void collectUser() {
        CollectUserRequest param = new CollectUserRequest();
        param.setFollowedUser(target.followedUserId);
        FeedApiProvider.getFeedApi().collectUser(param, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                handleCollectUser(status, (BoolSuccessResult) o);
            }

            public void handleCollectUser(ThorStatus status, BoolSuccessResult response) {
                // A null response leaves the state untouched; any non-null response switches to
                // collected, but the listener hears about it only when success is true.
                if (FollowCommonUtil.isNull(response)) {
                    requesting = false;
                    return;
                }
                showCollected();
                collected = true;
                if (response.success && callback != null) {
                    callback.onCollectChanged(true);
                }
                requesting = false;
            }

            @Override
            public void onFailure(ThorException e) {
                requesting = false;
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
            }
        });
        requesting = true;
    }

    private void cancelUser() {
        CollectUserRequest param = new CollectUserRequest();
        param.setFollowedUser(target.followedUserId);
        FeedApiProvider.getFeedApi().cancelCollectUser(param, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                handleCancelUser(status, (BoolSuccessResult) o);
            }

            public void handleCancelUser(ThorStatus status, BoolSuccessResult response) {
                // Same rule as collectUser: a non-null response switches to uncollected, and the
                // listener is notified only when success is true.
                if (FollowCommonUtil.isNull(response)) {
                    requesting = false;
                    return;
                }
                showUncollected();
                collected = false;
                if (response.success && callback != null) {
                    callback.onCollectChanged(collected);
                }
                requesting = false;
            }

            @Override
            public void onFailure(ThorException e) {
                requesting = false;
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
            }
        });
        requesting = true;
    }

    private void showCollected() {
        // Only a tap-driven collect shows the collected icon, and the flag is consumed here; a
        // collected state applied without a pending tap hides the button instead. For example,
        // binding a target whose collected is true hides the button, while tapping an uncollected
        // one and getting a successful response shows the collected icon.
        if (pendingCollect) {
            setVisibility(VISIBLE);
            setImageResource(R.drawable.wdb_follow_flow_collected);
            pendingCollect = false;
        } else {
            setVisibility(GONE);
        }
    }

    private void showUncollected() {
        setVisibility(VISIBLE);
        setImageResource(R.drawable.wdb_follow_flow_un_collect);
    }

    /**
     * Returns early when the state already matches, so icon and visibility are refreshed only on a
     * change.
     */
    public FollowFlowCollectBtn setCollected(boolean isCollected) {
        if (isCollected == collected) {
            return this;
        }
        collected = isCollected;
        if (isCollected) {
            showCollected();
        } else {
            showUncollected();
        }
        return this;
    }

    /**
     * target must be non-null, since its collected flag is read at once; it seeds the state and
     * applies the matching icon or hidden state.
     */
    public FollowFlowCollectBtn setCallbacks(FollowMessageCollectBtn.CollectListener listener,
            FollowMessageCollectBtn.CollectTarget target) {
        this.callback = listener;
        this.target = target;
        this.collected = target.collected;
        if (!collected) {
            showUncollected();
        } else {
            showCollected();
        }
        return this;
    }

}
