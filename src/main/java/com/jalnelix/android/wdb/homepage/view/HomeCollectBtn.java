/*
 * Shows a shop follow button that calls ShopFollowManager to follow or unfollow a shop, and
 * switches its text, background and icon to match the result. A click passes a debounce listener
 * and then LoginUtil.checkLogin, which is given the handler below. Any message that handler
 * receives runs toggleCollect again. toggleCollect follows when not collected; when collected, it
 * either cancels at once or first opens a confirmation popup placed above or below the button
 * while the window is dimmed. Callers must call setCollectState to supply the shop, the listener
 * and the starting state, because toggleCollect does nothing while no target is set.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.MoveClassifyResponse;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.homepage.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.LoginUtil;
import com.jalnelix.android.wdb.homepage.util.ShopFollowManager;
import com.jalnelix.android.wdb.homepage.widget.DebouncedClickListener;

public class HomeCollectBtn extends AppCompatTextView {
    /**
     * The shop to act on. It stays null until setCollectState is called, and toggleCollect returns
     * early while it is null.
     */
    private CollectTarget target;

    private static final int collectTextRes = R.string.wdb_homepage_dymanic_collect_shop;
    private static final int collectedTextRes = R.string.wdb_homepage_collected;

    private PopupWindow popup;

    /**
     * Local follow state. It is set by setCollectState and by the success callbacks, and it
     * decides whether toggleCollect follows or cancels.
     */
    private boolean collected;
    private CollectListener listener;
    private Context context;

    private String collectText;
    private String collectedText;
    /**
     * When true (the default), the collected state always shows text on a background. When false,
     * the collected state can shrink to a bare icon, and cancelling from that form goes through
     * the popup.
     */
    private boolean normalState;


    /**
     * Read once at init so every state change can restore them after the icon-only form has set
     * the drawable padding to zero.
     */
    private int savedDrawablePadding;
    private int savedPaddingRight;
    /**
     * True while a follow or cancel call is outstanding. toggleCollect ignores clicks while it is
     * set, and both callbacks of each call clear it.
     */
    private boolean requesting = false;
    private boolean cancelCollectToast;
    /**
     * Marks a state change the user started. It keeps the collected state in its text form right
     * after the user's own follow, and setCollectState resets it.
     */
    private boolean clickPending;
    /**
     * Forces the text form of the collected state even when normalState is false.
     */
    private boolean showText = false;


    public HomeCollectBtn(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public HomeCollectBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Without attrs, the default texts, the normal state and the current paddings are used.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle);
            if (ta.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text)) {
                collectText = ta.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text);
            } else {
                collectText = getResources().getString(collectTextRes);
            }

            if (ta.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text)) {
                collectedText = ta.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text);
            } else {
                collectedText = getResources().getString(collectedTextRes);
            }
            normalState = ta.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_normal_state, true);
            cancelCollectToast = ta.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_cancel_collect_toast, false);
            // These are read after the super constructor has applied the layout attributes, so
            // they hold the padding values from the layout.
            savedDrawablePadding = getCompoundDrawablePadding();
            savedPaddingRight = getPaddingRight();
            ta.recycle();
        } else {
            collectText = getResources().getString(collectTextRes);
            collectedText = getResources().getString(collectedTextRes);
            normalState = true;
            savedDrawablePadding = getCompoundDrawablePadding();
            savedPaddingRight = getPaddingRight();
        }
        // This runs after the super constructor, so it overrides any textSize given in XML with a
        // fixed 12sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Set before the login check so that a successful follow shows the text form.
                clickPending = true;
                checkLoginThenToggle();
            }

        });
        this.context = context;
        clickPending = false;
        requesting = false;
    }

    private void checkLoginThenToggle() {

        if (!LoginUtil.checkLogin(context, handler)) {
            return;
        }
        toggleCollect();
    }

    private void toggleCollect() {
        if (target == null) return;
        if (requesting) return;
        if (!collected) {
            UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
            request.shopId = target.shopId;
            if (!TextUtils.isEmpty(target.adsk)) {
                request.adsk = target.adsk;
            }
            if (!TextUtils.isEmpty(target.actionId)) {
                request.actionId = target.actionId;
            }
            ShopFollowManager.getInstance().followShop(request, new ThorCallback<MoveClassifyResponse>(){

                @Override
                public void onSuccess(ThorStatus status, MoveClassifyResponse data) {
                    // Either flag counts as followed. The view changes and the listener is told
                    // true only then; otherwise the state stays as it was and only the request
                    // flag is cleared.
                    if (data.hasCollect || data.success) {
                        showCollectedState();
                        collected = true;
                        if (HomeCollectBtn.this.listener != null) {
                            HomeCollectBtn.this.listener.onCollectChanged(collected);
                        }
                    }
                    requesting  = false;
                }

                @Override
                public void onFailure(ThorException e) {
                    // A failed follow clears the flag and shows no toast, unlike a failed cancel.
                    requesting = false;
                }
            });
            requesting = true;

        } else {
            // Example: normalState is false and the button is in its icon-only form, so getText is
            // empty and the popup asks first; when text is showing, for example after a click in
            // this session, the cancel is sent at once.
            if (normalState || !TextUtils.isEmpty(getText())) {
                cancelCollect();
            } else {
                showCancelPopup(this);
            }
        }
    }

    private void cancelCollect() {
        // Only the shop id is sent; adsk and actionId are not. On success the view resets whatever
        // data.success says, and the toast appears only when cancelCollectToast and data.success
        // are both true.
        ShopFollowManager.getInstance().updateCgShop(target.shopId, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus status, SimpleResponse data) {
                showUncollectedState();
                HomeCollectBtn.this.collected = false;
                if (HomeCollectBtn.this.listener != null) {
                    HomeCollectBtn.this.listener.onCollectChanged(collected);
                }
                if (cancelCollectToast && data.success) {
                    showToast(HomeCollectBtn.this.context, R.string.wdb_homepage_uncollect_success);
                }
                requesting = false;
            }
            @Override
            public void onFailure(ThorException e) {
                requesting = false;
                // The failure toast uses the application context, not the view's context.
                ToastManager.appDefaultToast(Globals.getApplication(), e);
            }

        });
        requesting = true;
    }

    public void showToast(Context context, int resId) {
        ToastManager.appDefaultToast(context, resId);
    }

    public void showCollectedState() {
        // The icon-only form needs all three conditions: a non-normal state, no pending click and
        // showText unset.
        if (!normalState && !clickPending && !showText) {
            // 设置无背景图片，只有箭头图标
            setText("");
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.wdb_homepage_cancel_img), null);
            setCompoundDrawablePadding(0);
            setBackgroundDrawable(null);
            setPadding(getPaddingLeft(), getPaddingTop(), savedPaddingRight, getPaddingBottom());
        } else {
            // 设置有背景图片，无箭头，有文字
            setText(collectedText);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_homepage_collect_bg_selector));
            setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.wdb_homepage_collect_shop_btn_bg), null, null, null);
            // The selected flag lets the selector background show its collected look;
            // showUncollectedState sets it back to false.
            setSelected(true);
            setCompoundDrawablePadding(savedDrawablePadding);
            setPadding(getPaddingLeft(), getPaddingTop(), savedPaddingRight, getPaddingBottom());
        }
    }

    public void showUncollectedState() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_homepage_collect_bg_selector));
        setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.wdb_homepage_collect_shop_btn_bg), null, null, null);
        setSelected(false);
        setCompoundDrawablePadding(savedDrawablePadding);
        setText(collectText);
        setPadding(getPaddingLeft(), getPaddingTop(), savedPaddingRight, getPaddingBottom());
    }

    private void showCancelPopup(View anchorView) {
        View cancelCollectView;
        // The popup is inflated once and then reused, so later calls take the content view from
        // the existing popup.
        if (popup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cancelCollectView = layoutInflater.inflate(R.layout.wdb_homepage_cancel_collect_layout, null);
            popup = new PopupWindow(cancelCollectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            cancelCollectView = popup.getContentView();
        }

        View rootView = cancelCollectView.findViewById(R.id.root_view);

        // Dims the activity window while the popup is open. Both the tap handler and the dismiss
        // listener set it back to 1.
        setWindowAlpha(0.5f);

        // A non-null background is set so that touches outside the popup can dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);

        int height = (int) getResources().getDimension(R.dimen.wdb_homepage_cancel_collect_height);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int windowHeight = HomeUiUtil.getWindowHeight(context);
        // Example: with a window height of 1920, a button whose top is at y=1200 is below 960, so
        // the popup opens above it at y=1200-height with the upward background and 6dp of bottom
        // padding. Otherwise it drops below the button with 6dp of top padding.
        if (location[1] > windowHeight / 2) {
            rootView.setBackgroundResource(R.drawable.wdb_homepage_cancel_collect_bg_up);
            rootView.setPadding(0, 0, 0, HomeUiUtil.dpToPx(context, 6));
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - height);
        } else {
            rootView.setBackgroundResource(R.drawable.wdb_homepage_cancel_collect_bg_down);
            rootView.setPadding(0, HomeUiUtil.dpToPx(context, 6) ,0, 0);
            popup.showAsDropDown(anchorView, 0, 0);
        }
        // The animation style is set after the popup is shown, so it may not apply to the first
        // showing.
        popup.setAnimationStyle(R.style.wdb_homepage_WDBPopupAnimationPreview);

        // A tap anywhere in the popup content confirms the cancel.
        cancelCollectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                setWindowAlpha(1.0f);
                cancelCollect();
            }
        });
        // This listener is set again each time the popup is shown, replacing the earlier one.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Does nothing unless the context is an Activity. An alpha of exactly 1 clears the dim-behind
     * flag, and any other value adds it.
     */
    public void setWindowAlpha(float alpha) {
        if (context instanceof Activity) {
            Window w = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.alpha = alpha;
            if (alpha == 1) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            w.setAttributes(lp);
        }
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * Binds the button to a shop and draws its state. clickPending is reset so the collected look
     * follows only normalState and showText, for example when a list item is bound again.
     */
    public void setCollectState(CollectListener listener, boolean collectState, CollectTarget target) {
        this.collected = collectState;
        this.listener = listener;
        this.target = target;
        this.clickPending = false;
        if (!collected) {
            showUncollectedState();
        } else {
            showCollectedState();
        }
    }


    /**
     * adsk and actionId are optional; when they are empty, they are not copied onto the follow
     * request. type is set by the constructors but never read in this class.
     */
    public static class CollectTarget {
        public String shopId;
        public int type;
        public String adsk;
        public String actionId;

        public CollectTarget(String shopId) {
            this.shopId = shopId;
            this.type = 0;
        }
        public CollectTarget(String shopId, String adsk, String actionId) {
            this.shopId = shopId;
            this.adsk = adsk;
            this.actionId = actionId;
            this.type = 0;
        }
        public CollectTarget(String shopId, int type) {
            this.type = type;
            this.shopId = shopId;
        }
    }

    /**
     * Called only after a follow or cancel call succeeds, with the new state.
     */
    public interface CollectListener {
        void onCollectChanged(boolean collect);
    }

    // Retries the collect action once login has completed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleCollect();
        }
    };



}
