package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The shop button of a profile header. Its state says what it offers: 0 follow, 1 followed,
 * 2 specially followed, 3 enter the own shop, 4 the creation center, 5 the own followers. A tap
 * on the own shop (3) opens it; any other tap is reported with the state it was made in.
 */
public class EnterSyveVanV2Btn extends AppCompatTextView {
    public static final int STATE_FOLLOW = 0;
    public static final int STATE_FOLLOWED = 1;
    public static final int STATE_SPECIAL_FOLLOWED = 2;
    public static final int STATE_ENTER_SHOP = 3;
    public static final int STATE_CREATE_CENTER = 4;
    public static final int STATE_MY_FOLLOWERS = 5;

    private static final String[] STATE_TEXTS = {"+ 关注", "已关注", "特别关注", "进店", "创作中心", "我的粉丝"};

    /**
     * Told what the button was tapped for; listeners take the calls they need.
     */
    public abstract static class ShopBtnListener {
        public void onShopClick() {
        }

        public void onFavorState(int state) {
        }

        public void onCollectStateChanged(int state) {
        }

        public void onFollowStateChanged(int state) {
        }

        public void onBlankClick() {
        }

        public void onExtraClick() {
        }

        public void onRefresh() {
        }

        public void onCollapse() {
        }

        public void onTabClick(int tab) {
        }
    }

    private int btnState = STATE_FOLLOW;
    private String shopId;
    private String currentShopId;
    private String statSource;
    private ShopBtnListener listener;

    public EnterSyveVanV2Btn(Context context) {
        this(context, null);
    }

    public EnterSyveVanV2Btn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        applyState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (btnState == STATE_ENTER_SHOP) {
                    listener.onShopClick();
                } else {
                    listener.onFavorState(btnState);
                }
            }
        });
    }

    public void setOnShopClickedLinster(ShopBtnListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given state; when it differs from the one shown, the listener hears of it.
     */
    public void setBtnState(int state) {
        if (state < STATE_FOLLOW || state > STATE_MY_FOLLOWERS) {
            return;
        }
        boolean changed = state != btnState;
        btnState = state;
        applyState();
        if (changed && listener != null) {
            listener.onCollectStateChanged(state);
            listener.onFollowStateChanged(state);
        }
    }

    public int getBtnState() {
        return btnState;
    }

    private void applyState() {
        setText(STATE_TEXTS[btnState]);
        boolean highlighted = btnState == STATE_FOLLOW || btnState == STATE_ENTER_SHOP;
        setTextColor(highlighted ? 0xFFFFFFFF : 0xFF666666);
        setBackgroundColor(highlighted ? 0xFFFF1F50 : 0xFFF6F6F6);
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setCurrentShopId(String currentShopId) {
        this.currentShopId = currentShopId;
    }

    public String getCurrentShopId() {
        return currentShopId;
    }

    public void setStatSource(String statSource) {
        this.statSource = statSource;
    }

    public String getStatSource() {
        return statSource;
    }
}
