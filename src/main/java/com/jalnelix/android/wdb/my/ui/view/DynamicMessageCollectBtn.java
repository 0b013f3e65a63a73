/*
 * A follow and unfollow toggle for one shop. bindCollectInfo supplies the shop, its current state
 * and a listener. A tap passes the login check and then sends either a collect request or a cancel
 * request through SyveVanControlCenter. The collected and requesting flags are shared by the click
 * path and the asynchronous callbacks: requesting blocks a second request while one is
 * outstanding, and a reply whose shop id no longer matches the bound shop changes no state.
 * refreshCollectView and resetCollectView draw the two states, and in icon style a cancel first
 * asks for confirmation in a popup over a dimmed window.
 */
package com.jalnelix.android.wdb.my.ui.view;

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
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.payment.listener.OnViewClickListener;
import com.jalnelix.android.wdb.my.util.LoginJumper;

/**
 * Description: 店铺关注和取消关注按钮
 */


public class DynamicMessageCollectBtn extends AppCompatTextView{
    /**
     * Default label for the collected state, used when the collected_text attribute is absent or
     * no attributes are given.
     */
    private static final int collectedTextResId = R.string.wdb_my_collected;
    private static final int collectTextResId = R.string.wdb_my_dymanic_collect_shop;

    /**
     * Told the new state after a successful collect or cancel; may be null, and each call site
     * checks for that.
     */
    private CollectStateListener stateListener;
    private PopupWindow cancelPopup;
    /**
     * Shop currently bound, set only by bindCollectInfo. requestCollect does nothing while it is
     * null, and callbacks compare its shopId with the one captured when the request was sent.
     */
    private SyveVanInfo collectInfo;

    private String collectedText;
    private String collectText;

    /**
     * Decides whether a tap collects or cancels; set by bindCollectInfo and by the success
     * callbacks.
     */
    private boolean collected;
    /**
     * True from sending a request until the matching reply clears it; while true, requestCollect
     * ignores taps.
     */
    private boolean requesting = false;
    private Context context;
    private int rightPadding;
    private int drawablePadding;

    private boolean showCancelToast;
    /**
     * When false, the collected state is drawn as a bare cancel icon instead of text, unless it
     * was reached by a tap. Defaults to true.
     */
    private boolean collectNormalState;
    /**
     * Set on every tap and cleared by bindCollectInfo, so a collected state reached by tapping is
     * always drawn with text.
     */
    private boolean clickedByUser;

    /**
     * Every message delivered here runs requestCollect. The handler is passed to
     * LoginJumper.checkLoginOrJump on each tap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            requestCollect();
        }
    };

    public DynamicMessageCollectBtn(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DynamicMessageCollectBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }


    /**
     * Both constructors call this after super, so the paddings saved here are the ones the base
     * view applied from XML.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle);
            if(typedArray.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text)){
                collectText = typedArray.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text);
            }else{
                collectText = getResources().getString(collectTextResId);
            }
            if(typedArray.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text)){
                collectedText = typedArray.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text);
            }else{
                collectedText = getResources().getString(collectedTextResId);
            }
            collectNormalState = typedArray.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_normal_state, true);
            // Off by default; the branch without attributes never sets it, so it stays false there
            // too.
            showCancelToast = typedArray.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_cancel_collect_toast, false);

            // Saved so refreshCollectView and resetCollectView can restore them after the icon
            // style zeroes both.
            drawablePadding = getCompoundDrawablePadding();
            rightPadding = getPaddingRight();

            typedArray.recycle();
        } else {
            collectText = getResources().getString(collectTextResId);
            collectedText = getResources().getString(collectedTextResId);
            collectNormalState = true;
            drawablePadding = getCompoundDrawablePadding();
            rightPadding = getPaddingRight();
        }

        // Set after reading the attributes, so the text is 12sp whatever size the layout declares.
        setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

        //  收藏和取消收藏按钮
        setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                clickedByUser = true;
                handleClick();
            }
        });
        // Kept for the login check, popup inflation, toasts and window dimming.
        this.context = context;
        clickedByUser = false;
        requesting = false;
    }

    private void handleClick() {
        // When checkLoginOrJump returns false, the tap ends here; otherwise the request goes out
        // at once.
        if (!LoginJumper.checkLoginOrJump(context, handler)) {
            return;
        }
        requestCollect();
    }

    /**
     * 收藏和取消收藏
     */
    private void requestCollect() {
        if(collectInfo == null){
            return;
        }
        if (requesting) {
            return;
        }
        // The direction follows the bound state: not collected sends collect, collected sends
        // cancel.
        if (!collected) { // 收藏
            UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
            // Captures the shop at send time, because bindCollectInfo may replace collectInfo
            // before the reply arrives.
            final SyveVanInfo requestInfo = collectInfo;
            request.shopId = collectInfo.shopId;
            // adsk and actionId are copied only when non-empty, so empty strings leave the request
            // fields at their defaults.
            if (!TextUtils.isEmpty(collectInfo.adsk)){
                request.adsk = collectInfo.adsk;
            }
            if (!TextUtils.isEmpty(collectInfo.actionId)){
                request.actionId = collectInfo.actionId;
            }
            SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback<MoveClassifyResponse>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                    onCollectResponse(thorStatus, moveClassifyResponse);
                }

                public void onCollectResponse(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                    // A reply for a shop that is no longer bound returns early and leaves
                    // requesting as it is; bindCollectInfo already cleared it on rebinding.
                    if (!TextUtils.equals(requestInfo.shopId, collectInfo.shopId)) {
                        return;
                    }
                    // Either hasCollect or success counts as collected. Otherwise the state and
                    // view stay unchanged, but requesting is still released.
                    if (moveClassifyResponse.hasCollect || moveClassifyResponse.success) {
                        // The view is redrawn before collected flips; refreshCollectView never
                        // reads collected, so the order is harmless.
                        refreshCollectView();
                        collected = true;
                        if(stateListener != null){
                            stateListener.onCollectChanged(collected);
                        }
                    }
                    requesting = false;
                }

                @Override
                public void onFailure(ThorException e) {
                    // The flag is released only for the bound shop; no error is shown for a failed
                    // collect.
                    if (TextUtils.equals(requestInfo.shopId, collectInfo.shopId)) {
                        requesting = false;
                    }
                }
            });
            // Set once the call has been issued; the matching reply clears it, and so does
            // bindCollectInfo.
            requesting = true;
        } else {
            // Empty text means refreshCollectView drew the icon branch, so only that look asks for
            // confirmation; the text style cancels at once.
            if(!collectNormalState && TextUtils.isEmpty(getText())){//取消收藏，按钮为图标样式时先弹窗确认
                showCancelPopup(this);
            }else{
                cancelCollect();
            }

        }
    }

    /**
     * 取消收藏
     */
    private void cancelCollect(){
        // Uses the same shop-id check as the collect path. On success the view always goes back to
        // uncollected, whatever the success field says.
        final SyveVanInfo requestInfo = collectInfo;
        SyveVanControlCenter.getInstance().cancelSyveVan(collectInfo.shopId, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                onCancelResponse(thorStatus, simpleResponse);
            }

            public void onCancelResponse(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                if (!TextUtils.equals(requestInfo.shopId, collectInfo.shopId)) {
                    return;
                }
                resetCollectView();
                collected = false;
                if(stateListener != null){
                    stateListener.onCollectChanged(collected);
                }
                // The toast needs both the showCancelToast attribute and a successful response.
                if(showCancelToast && simpleResponse.success){
                    showToast(context , R.string.wdb_my_uncollect_success);
                }
                requesting = false;
            }

            @Override
            public void onFailure(ThorException e) {
                if (TextUtils.equals(requestInfo.shopId, collectInfo.shopId)) {
                    requesting = false;
                }
                // The error toast is shown for every failure, including one for a shop that has
                // since been replaced.
                ToastManager.appDefaultToast(Globals.getApplication(), e);
            }
        });
        requesting = true;
    }

    public void showToast(Context context , int error){
        ToastManager.appDefaultToast(context, error);
    }


    /**
     * 显示已收藏状态
     */
    public void refreshCollectView() {
        // Icon look applies only with collectNormalState false and no tap since binding, for
        // example an initial bind with collected true. It clears the text, shows the cancel icon
        // on the right, and drops the background, drawable padding and right padding.
        if (!collectNormalState && !clickedByUser) { //不使用标准style时
            setText("");
            setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_my_cancel_img),
                null);
            setCompoundDrawablePadding(0);
            setBackgroundDrawable(null);
            setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
        } else {
            setText(collectedText);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_my_feed_collect_bg_selector));
            setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_my_feed_collect_shop_btn_bg),
                null, null, null);
            setSelected(true);
            // Restores the paddings saved in initAttributes, undoing the zeroes set by the icon
            // branch.
            setCompoundDrawablePadding(drawablePadding);
            setPadding(getPaddingLeft(), getPaddingTop(), rightPadding, getPaddingBottom());
        }
    }

    public void resetCollectView() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_my_feed_collect_bg_selector));
        setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_my_feed_collect_shop_btn_bg),
            null, null, null);
        // Clears the selected state that refreshCollectView sets for the collected look.
        setSelected(false);
        setCompoundDrawablePadding(drawablePadding);
        setText(collectText);
        setPadding(getPaddingLeft(), getPaddingTop(), rightPadding, getPaddingBottom());
    }

    private void showCancelPopup(View anchor) {
        View contentView;
        // The popup and its content view are created on first use and reused after that.
        if (cancelPopup == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //noinspection InflateParams
            contentView = inflater.inflate(R.layout.wdb_my_cancel_collect_layout, null);
            cancelPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            contentView = cancelPopup.getContentView();
        }
        View rootView = contentView.findViewById(R.id.root_view);
        //背景变暗
        setWindowAlpha(0.5f);
        cancelPopup.setBackgroundDrawable(new BitmapDrawable());
        cancelPopup.setFocusable(true);
        // With a background drawable set, a focusable popup that is touchable outside dismisses on
        // taps outside it.
        cancelPopup.setOutsideTouchable(true);

        int popupHeight = (int)getResources().getDimension(R.dimen.wdb_my_attention_cancel_collect_height);
        //获取anchor在屏幕上的位置
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = AppUtil.getScreenHeight(context);
        // With a screen height of 2000 and an anchor top at 1200, 1200 > 1000, so the popup is
        // placed at y = 1200 − popupHeight with the upward background. An anchor at 400 drops
        // below it instead.
        if (location[1] > screenHeight / 2) {//anchor在下半屏时弹窗显示在其上方，防止被屏幕边缘截取
            rootView.setBackgroundResource(R.drawable.wdb_my_cancel_collect_bg_up);
            rootView.setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(context, 6));
            cancelPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
        } else {
            rootView.setBackgroundResource(R.drawable.wdb_my_cancel_collect_bg_down);
            rootView.setPadding(0, AppUtil.DensityUtil.dip2px(context, 6), 0, 0);
            cancelPopup.showAsDropDown(anchor, 0, 0);
        }
        // Set after the popup is shown, so it takes effect on later showings.
        cancelPopup.setAnimationStyle(R.style.wdb_my_PopupAnimationPreview);

        // A tap anywhere on the content confirms: it dismisses, undims and cancels.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPopup.dismiss();
                setWindowAlpha(1.0f);
                cancelCollect();
            }
        });
        cancelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }
    /**
     * Only acts when the context is an Activity. Alpha 1.0 clears FLAG_DIM_BEHIND; any other value
     * adds it before the attributes are applied.
     */
    public void setWindowAlpha(float alpha) {
        if(context instanceof Activity){
            Window window = ((Activity)context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            if (alpha == 1.0f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);
        }
    }

    /**
     *
     * @param stateListener 收藏状态变化监听
     * @param collected 当前是否已关注/收藏
     * @param collectInfo 店铺信息
     */
    public void bindCollectInfo(CollectStateListener stateListener, boolean collected,SyveVanInfo collectInfo){
        // A pending request for an earlier shop no longer blocks taps, and its reply is ignored.
        this.requesting = false;
        this.collected = collected;
        this.stateListener = stateListener;
        this.collectInfo = collectInfo;
        // Cleared so that a bound collected state uses the icon look when collectNormalState is
        // false.
        clickedByUser = false;
        // Redraws at once to match the state that was passed in, without sending any request.
        if(!collected){
            resetCollectView();
        }else{
            refreshCollectView();
        }
    }

    /**
     * Shop data for the collect request. The two-argument and one-argument constructors leave adsk
     * and actionId null, which requestCollect then skips.
     */
    public static class SyveVanInfo{
        public String shopId;
        public String adsk;
        public String actionId;
        public int sourceType;

        public SyveVanInfo(String shopId, String adsk, String actionId) {
            this.shopId = shopId;
            this.adsk = adsk;
            this.actionId = actionId;
            this.sourceType = 0;
        }

        public SyveVanInfo(String shopId, int sourceType){
            this.sourceType = sourceType;
            this.shopId = shopId;
        }

        public SyveVanInfo(String shopId){
            this.shopId = shopId;
            this.sourceType = 0;
        }
    }

    /**
     * Called only after a successful collect or cancel for the bound shop, with the new state.
     */
    public interface CollectStateListener{
        void onCollectChanged(boolean collected);
    }
}
