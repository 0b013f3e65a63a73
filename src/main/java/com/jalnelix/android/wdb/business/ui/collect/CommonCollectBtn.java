package com.jalnelix.android.wdb.business.ui.collect;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;

import java.util.HashMap;

/**
 * The follow button of a user: shows "关注" or "已关注" (selected), follows or unfollows the user
 * when tapped, tells its listener at once (ui) and when the server answered, posts the change on
 * "user_collect" and follows that message for the same user from other screens.
 */
public class CommonCollectBtn extends AppCompatTextView {
    public static final String ROUTE_USER_COLLECT = "user_collect";

    /** Told of a follow change: first as shown, then as the server confirmed it. */
    public interface CollectStatusListener {
        void onUiCallback(String userId, boolean collected);

        void onServerCallback(String userId, boolean collected);
    }

    /** A listener that is also told when the server refused the change (the button went back). */
    public interface CollectStatusServerListener extends CollectStatusListener {
        void onServerCallbackFailure(String userId, boolean collected, ThorException e);
    }

    private String userId;
    private String shopId;
    private CollectStatusListener listener;
    private boolean requesting;

    public CommonCollectBtn(Context context) {
        this(context, null);
    }

    public CommonCollectBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        showStatus(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFollow();
            }
        });
    }

    public CommonCollectBtn setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public CommonCollectBtn setCollectStatusListener(CollectStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the user as followed or not. */
    public void setStatus(boolean collected) {
        showStatus(collected);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setText(selected ? "已关注" : "关注");
    }

    private void showStatus(boolean collected) {
        setSelected(collected);
    }

    /** Follows the user when not followed, else unfollows; a tap while a change is on its way is ignored. */
    public void handleFollow() {
        if (TextUtils.isEmpty(userId) || requesting) {
            return;
        }
        final boolean target = !isSelected();
        final String id = userId;
        requesting = true;
        showStatus(target);
        if (listener != null) {
            listener.onUiCallback(id, target);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("followedUser", id);
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", shopId);
        }
        ThorCallback<Object> callback = new ThorCallback<Object>() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                requesting = false;
                if (listener != null) {
                    listener.onServerCallback(id, target);
                }
                UserCollectEvent event = new UserCollectEvent();
                event.userId = id;
                event.collected = target;
                WDMessager.getInstance().post(ROUTE_USER_COLLECT, event);
            }

            @Override
            public void onFailure(ThorException e) {
                requesting = false;
                showStatus(!target);
                if (listener instanceof CollectStatusServerListener) {
                    ((CollectStatusServerListener) listener).onServerCallbackFailure(id, target, e);
                }
            }
        };
        CollectUserService service = ThorManager.getInstance().getService(CollectUserService.class);
        if (target) {
            service.collectUser(params, callback);
        } else {
            service.cancelCollectUser(params, callback);
        }
    }

    /** Another screen followed or unfollowed a user: shows it when it is this button's user. */
    @WDSubscribe(route = ROUTE_USER_COLLECT)
    public void handleCollectNotify(WDMessage message) {
        Object value = message == null ? null : message.getValue();
        if (!(value instanceof UserCollectEvent)) {
            return;
        }
        UserCollectEvent event = (UserCollectEvent) value;
        if (userId != null && userId.equals(event.userId) && isSelected() != event.collected) {
            showStatus(event.collected);
            if (listener != null) {
                listener.onUiCallback(userId, event.collected);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        WDMessager.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
