/*
 * A text view that works as a follow toggle for one shop. bind supplies the target, the current
 * follow and special-follow flags and a state listener, and picks the first look. A tap passes a
 * login check, then dispatchCollectAction sends a follow request, opens an action sheet or sends
 * an unfollow request. Each successful network callback changes the look, updates followed or
 * specialFollowed and reports one of the OnCollectStateListener codes. The requesting flag stops a
 * second follow request while one is pending, and the handler given to the login check can rerun
 * the dispatch later.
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
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShopAction;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.LoginUtil;
import com.jalnelix.android.wdb.homepage.widget.OnViewClickListener;
import melrelor.api3.HomeThorApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏店铺按钮
 */
public class HomeCollectBtnV2 extends AppCompatTextView {
    /**
     * Set in init and used to run the login check, host the action sheet (cast to
     * FragmentActivity), inflate the popup and dim the window (only when it is an Activity).
     */
    private Context context;
    /**
     * Null until bind is called; while it is null, dispatchCollectAction returns at once, so taps
     * do nothing.
     */
    private FollowTarget followTarget;

    public HomeCollectBtnV2(Context context) {
        super(context);
        init(context, null);
    }

    public HomeCollectBtnV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Label put back by showCollectStyle; taken from the XML attribute when present, otherwise
     * from the string resource.
     */
    private String collectText;
    private String collectedText;
    private static final int collectTextRes = R.string.wdb_homepage_dymanic_collect_shop;
    private static final int collectedTextRes = R.string.wdb_homepage_collected;
    private int paddingRight;
    private int drawablePadding;
    /**
     * Defaults to true. When false and the view shows no text, tapping a followed button opens the
     * action sheet instead of unfollowing at once.
     */
    private boolean collectNormalState;
    /**
     * Set true only after a follow request is sent; every follow callback path clears it, and
     * dispatchCollectAction ignores taps while it is set.
     */
    private boolean requesting = false;
    private boolean showCancelToast;
    private PopupWindow cancelPopup;
    /**
     * followed and specialFollowed start from bind and change only on successful server responses.
     */
    private boolean followed;
    private boolean specialFollowed;
    /**
     * Set true on each tap and reset by init and bind; showMoreStyle reads it together with
     * collectNormalState and showText.
     */
    private boolean clicked;
    private boolean showText = false;

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The typed array must be recycled once read, which happens below after the paddings
            // are captured.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle);
            if (typedArray.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text)) {
                collectText = typedArray.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text);
            } else {
                collectText = getResources().getString(collectTextRes);
            }
            if (typedArray.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text)) {
                collectedText = typedArray.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text);
            } else {
                collectedText = getResources().getString(collectedTextRes);
            }
            // Missing attribute means true, which matches the default used when there are no
            // attributes at all.
            collectNormalState = typedArray.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_normal_state, true);
            showCancelToast = typedArray.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_cancel_collect_toast, false);
            // Captured from the XML values before any style change, so that showCollectStyle can
            // restore them after the icon styles zero them.
            drawablePadding = getCompoundDrawablePadding();
            paddingRight = getPaddingRight();

            typedArray.recycle();
        } else {
            collectText = getResources().getString(collectTextRes);
            collectedText = getResources().getString(collectedTextRes);
            collectNormalState = true;
            drawablePadding = getCompoundDrawablePadding();
            paddingRight = getPaddingRight();
        }
        // Runs after the superclass has applied any XML textSize, so the text is always 12sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Marks the tap as user-started before the login check and dispatch run.
                clicked = true;
                onCollectClick();
            }
        });
        this.context = context;
        clicked = false;
        requesting = false;
    }

    private void getShopId() {

    }

    private void onCollectClick() {
        // When the login check fails the tap ends here; the handler passed along can rerun
        // dispatchCollectAction when it receives a message.
        if(!LoginUtil.checkLogin(context, handler)) {
            return;
        }
        dispatchCollectAction();
    }

    private void dispatchCollectAction() {
        // Decision example: followed true, collectNormalState false, text empty after
        // showMoreStyle gives the action sheet; the same state with collectNormalState true
        // unfollows straight away; followed false always sends a follow request.
        if (followTarget == null) {
            return;
        }
        //防止重复点击
        if (requesting) {
            return;
        }
        if (!followed) {
            followShop();
            // Set after the request is issued; the follow callbacks below clear it again.
            requesting = true;
        } else {
            if (!collectNormalState && TextUtils.isEmpty(getText())) {
                showFollowMenu();
            } else {
                unfollowShop();
            }
        }
    }

    /**
     *  关注店铺
     */
    private void followShop() {
        // Request body has one entry, followedUser set to the target's userId; unfollowShop sends
        // the same shape.
        Map<String, String> request = new HashMap<>(1);
        request.put("followedUser", followTarget.userId);
        ThorManager.getInstance().getService(HomeThorApi.class).collectUserJson(request, new ThorCallback<JSONObject>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, JSONObject object) {
                handleFollowResult(thorStatus, object);
            }

            @Override
            public void onFailure(ThorException thorException) {
                requesting = false;
                ToastManager.appDefaultToast(Globals.getApplication(), thorException);
            }

            // A null body shows a failure toast. fastjson getBoolean gives null when "success" is
            // absent, so it is checked before unboxing; a false or missing flag leaves the look
            // and state unchanged and only clears requesting.
            public void handleFollowResult(ThorStatus thorStatus, JSONObject object) {
                if (object == null) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                    requesting = false;
                    return;
                }
                Boolean result = object.getBoolean("success");
                if (result != null && result) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注成功");
                    // The look changes before followed is set and before the listener hears
                    // STATE_FOLLOWED.
                    showMoreStyle();
                    followed = true;
                    if (listener != null) {
                        listener.onStateChanged(OnCollectStateListener.STATE_FOLLOWED);
                    }
                }
                requesting = false;
            }
        });
    }

    private void showFollowMenu() {
        // Example: followed, not special, special follow allowed gives [special follow, unfollow,
        // empty item of type 2]; with noSpecialFollow set only [unfollow, empty item] is left.
        List<ShopAction> actions = new ArrayList<>();
        if (followed && !specialFollowed) {
            if (canSpecialFollow()) {
                actions.add(new ShopAction("特别关注", 1));
            }
            actions.add(new ShopAction("取消关注", 1));
        } else if (followed && specialFollowed) {
            if (canSpecialFollow()) {
                actions.add(new ShopAction("取消特别关注", 1));
            }
            actions.add(new ShopAction("取消关注", 1));
        }
        // The last item always has type 2 and an empty label; tapping it only closes the dialog.
        actions.add(new ShopAction("", 2));
        ListDialog dialog = new ListDialog();
        dialog.setItems(actions);
        // The context must be a FragmentActivity here, otherwise the cast throws.
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "listDialog");
        dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(ShopAction action, int position) {
                if (action.type == 2) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    onMenuAction(action);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onMenuAction(ShopAction action) {
        // Actions are matched by label text, so these strings must equal the labels built in
        // showFollowMenu; the type value 1 does not tell them apart.
        if (action.action.equals("取消关注")) {
            unfollowShop();
        } else if (action.action.equals("特别关注")) {
            specialFollow();
        } else if (action.action.equals("取消特别关注")) {
            cancelSpecialFollow();
        }
    }

    private void specialFollow() {
        // Special follow is keyed by shopId, while follow and unfollow use userId.
        SyveVanControlCenter.getInstance().specialFollowShop(followTarget.shopId, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Boolean result) {
                handleSpecialFollowResult(thorStatus, result);
            }

            @Override
            public void onFailure(ThorException thorException) {
                requesting = false;
                ToastManager.appDefaultToast(getContext(), thorException.getDescription());
            }

            public void handleSpecialFollowResult(ThorStatus thorStatus, Boolean result) {
                if (result) {
                    // The icon look is kept since the shop is still followed; the flag is set and
                    // STATE_SPECIAL_FOLLOWED is reported only when the result is true.
                    showMoreIconStyle();
                    specialFollowed = true;
                    ToastManager.appDefaultToast(getContext(), "特别关注成功");
                    if (listener != null) {
                        listener.onStateChanged(OnCollectStateListener.STATE_SPECIAL_FOLLOWED);
                    }
                }
                requesting = false;
            }
        });
    }

    private void cancelSpecialFollow() {
        SyveVanControlCenter.getInstance().cancelSpecialFollowShop(followTarget.shopId, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Boolean result) {
                handleCancelSpecialFollowResult(thorStatus, result);
            }

            @Override
            public void onFailure(ThorException thorException) {
                requesting = false;
                ToastManager.appDefaultToast(getContext(), thorException.getDescription());
            }

            public void handleCancelSpecialFollowResult(ThorStatus thorStatus, Boolean result) {
                if (result) {
                    // Same look as before; only specialFollowed goes back to false and
                    // STATE_SPECIAL_CANCELED is reported.
                    showMoreIconStyle();
                    specialFollowed = false;
                    ToastManager.appDefaultToast(getContext(), "已取消特别关注");
                    if (listener != null) {
                        listener.onStateChanged(OnCollectStateListener.STATE_SPECIAL_CANCELED);
                    }
                }
                requesting = false;
            }
        });
    }

    private boolean canSpecialFollow() {
        // False when no target is bound or the target sets noSpecialFollow; this hides both
        // special-follow menu entries.
        return followTarget != null && !followTarget.noSpecialFollow;
    }

    /**
     * 取消关注店铺
     */
    private void unfollowShop() {
        Map<String, String> request = new HashMap<>(1);
        request.put("followedUser", followTarget.userId);
        // Reached from dispatchCollectAction, from the action sheet and from the popup's root
        // click.
        ThorManager.getInstance().getService(HomeThorApi.class).cancelCollectUserJson(request, new ThorCallback<JSONObject>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, JSONObject object) {
                handleUnfollowResult(thorStatus, object);
            }

            @Override
            public void onFailure(ThorException thorException) {
                requesting = false;
                ToastManager.appDefaultToast(Globals.getApplication(), thorException);
            }

            public void handleUnfollowResult(ThorStatus thorStatus, JSONObject object) {
                if (object == null) {
                    // A null body shows the shared request-error hint from EmptyViewConfig and
                    // returns.
                    ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().requestErrorHint);
                    return;
                }
                Boolean result = object.getBoolean("success");
                if (result != null && result) {
                    // On success the collect look returns, followed becomes false and
                    // STATE_UNFOLLOWED is reported before the toast.
                    showCollectStyle();
                    followed = false;
                    if (listener != null) {
                        listener.onStateChanged(OnCollectStateListener.STATE_UNFOLLOWED);
                    }
                    ToastManager.appDefaultToast(getContext(), "已取消关注");
                }
                requesting = false;
            }
        });
    }

    public void showToast(Context context, int res) {
        // Thin wrapper that shows a string resource by id through ToastManager.
        ToastManager.appDefaultToast(context, res);
    }

    /**
     * 显示已收藏样式
     */
    public void showMoreStyle() {
        // Either path clears the text and background, puts the more icon on the right and zeroes
        // the drawable padding and right padding; the empty text is what lets
        // dispatchCollectAction open the sheet when collectNormalState is false.
        if (!collectNormalState && !clicked && !showText) {
            setText("");
            setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_homepage_cancel_more), null);
            setCompoundDrawablePadding(0);
            setBackgroundDrawable(null);
            setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
        } else {
            setText("");
            setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_homepage_cancel_more), null);
            setCompoundDrawablePadding(0);
            setBackgroundDrawable(null);
            setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
        }
    }

    public void showMoreIconStyle() {
        // Gives the same icon-only look as showMoreStyle without its checks; used after
        // special-follow changes.
        setText("");
        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_homepage_cancel_more), null);
        setCompoundDrawablePadding(0);
        setBackgroundDrawable(null);
        setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
    }

    /**
     * 显示取消收藏样式
     */
    public void showCollectStyle() {
        // Restores the selector background, the left icon, the unselected state, collectText and
        // the drawable padding and right padding saved in init; left, top and bottom padding keep
        // their current values.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_homepage_collect_bg_selector_v2));
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_homepage_feed_uncollect), null, null, null);
        setSelected(false);
        setCompoundDrawablePadding(drawablePadding);
        setText(collectText);
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }

    private void showCancelPopup(View view) {
        View root = null;
        // One PopupWindow is inflated on first use and reused later, with its content view fetched
        // again.
        if (cancelPopup == null) {
            root = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wdb_homepage_cancel_collect_layout, null);
            cancelPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            root = cancelPopup.getContentView();
        }
        View rootContent = root.findViewById(R.id.root_view);
        setWindowAlpha(0.5f);
        cancelPopup.setBackgroundDrawable(new BitmapDrawable());
        cancelPopup.setFocusable(true);
        cancelPopup.setOutsideTouchable(true);
        int height = (int) getResources().getDimension(R.dimen.wdb_homepage_cancel_collect_height);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        final int windowHeight = HomeUiUtil.getWindowHeight(context);
        // Example: window height 2000 and the view's top at y 1200, which is past 1000, so the
        // popup opens above at 1200 minus the popup height with the upward background; a view
        // nearer the top gets a drop-down below it.
        if (locations[1] > windowHeight / 2) {
            rootContent.setBackgroundResource(R.drawable.wdb_homepage_cancel_collect_bg_up);
            rootContent.setPadding(0, 0, 0, HomeUiUtil.dpToPx(context, 6));
            cancelPopup.showAtLocation(view, Gravity.NO_GRAVITY, locations[0], locations[1] - height);
        } else {
            rootContent.setBackgroundResource(R.drawable.wdb_homepage_cancel_collect_bg_down);
            rootContent.setPadding(0, HomeUiUtil.dpToPx(context, 6), 0, 0);
            cancelPopup.showAsDropDown(view, 0, 0);
        }
        cancelPopup.setAnimationStyle(R.style.wdb_homepage_WDBPopupAnimationPreview);

        // Tapping anywhere in the popup closes it, restores the window alpha and sends the
        // unfollow request.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopup.dismiss();
                setWindowAlpha(1);
                unfollowShop();
            }
        });

        // Restores full alpha when the popup closes another way, such as an outside touch.
        cancelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    public void setWindowAlpha(float alpha) {
        // Does nothing for non-Activity contexts; an alpha of 1 clears the dim flag and any other
        // value sets it, and setAttributes applies the change.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            if (alpha == 1) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);
        }
    }

    public void setShowText(boolean showText) {
        // Read only by the condition in showMoreStyle.
        this.showText = showText;
    }

    /**
     * userId goes into follow and unfollow requests, shopId into the special-follow calls, and
     * noSpecialFollow hides the special options; the constructor fixes sourceType at 0.
     */
    public static class FollowTarget {
        public String shopName;
        public String shopLogo;
        public String userId;
        public String shopId;
        public boolean noSpecialFollow;
        public int sourceType;

        public FollowTarget(String userId, String shopId, boolean noSpecialFollow) {
            this.userId = userId;
            this.shopId = shopId;
            this.noSpecialFollow = noSpecialFollow;
            sourceType = 0;
        }
    }

    /**
     * Codes passed to onStateChanged after each successful request; 0 and 1 come from unfollow and
     * follow, 2 and 3 from the special-follow calls.
     */
    public interface OnCollectStateListener {
        int STATE_UNFOLLOWED = 0;
        int STATE_FOLLOWED = 1;
        int STATE_SPECIAL_FOLLOWED = 2;
        int STATE_SPECIAL_CANCELED = 3;

        void onStateChanged(int state);
    }

    private OnCollectStateListener listener;
    /**
     * Resets clicked so later looks are not treated as tap-driven, then shows the collect look
     * when not followed and the icon look otherwise.
     */
    public void bind(OnCollectStateListener listener, boolean followed, boolean specialFollowed, FollowTarget followTarget) {
        this.followed = followed;
        this.specialFollowed = specialFollowed;
        this.listener = listener;
        this.followTarget = followTarget;
        clicked = false;
        if (!followed) {
            showCollectStyle();
        } else {
            showMoreStyle();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view; any message
     * it receives reruns dispatchCollectAction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dispatchCollectAction();
        }
    };
}
