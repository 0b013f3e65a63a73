/*
 * Provides a follow/unfollow button for a shop, with a compact icon-only followed look and an
 * optional confirmation popup before unfollowing. setCollectState binds the target, listener and
 * starting state, and taps do nothing until it has run. A tap goes through the login check to
 * toggleCollect, which either sends a follow request or unfollows, directly or through
 * showCancelPopup and then cancelCollect. The requesting flag blocks new taps while a request is
 * pending, and each callback compares the target captured at request time with the bound one, so
 * responses for a rebound button are ignored.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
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

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.payment.util.ViewClickListener;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

public class DynamicMessageCollectBtn extends AppCompatTextView {

    /**
     * Fallback label resources, used when the layout gives no label attribute.
     */
    private static final int collectLabelResId = R.string.wdb_dymanic_collect_shop;
    private static final int collectedLabelResId = R.string.wdb_collected;

    private String collectLabel;//关注
    private String collectedLabel;//已关注

    /**
     * Used for system services, the popup and toasts; setWindowAlpha acts only when this is an
     * Activity.
     */
    private Context context;
    private CollectTarget collectTarget;
    private CollectStateListener stateListener;
    private boolean collected;
    private boolean showUncollectToast;
    /**
     * Created on the first popup request and reused afterwards.
     */
    private PopupWindow cancelPopup;
    private boolean confirmCancel;//为true时已关注状态显示文字，取消关注时不弹确认框
    private int drawablePadding;//drawable与文字之间的间隙宽度
    private int paddingRight;//按钮右边的padding
    /**
     * True only after a tap in the current binding. It makes showCollectedState use the full
     * labelled look even when confirmCancel is false.
     */
    private boolean clicked;
    /**
     * Guards toggleCollect. It is set once a request is issued and cleared in both the success and
     * failure callbacks.
     */
    private boolean requesting = false;

    public DynamicMessageCollectBtn(Context context) {
        super(context);
        init(context,null);
    }

    public DynamicMessageCollectBtn(Context context,AttributeSet attr){
        super(context,attr);
        init(context,attr);
    }

    private void init(Context context,AttributeSet attr){

        // Without an AttributeSet, both labels stay null, confirmCancel and showUncollectToast
        // stay false, and the saved paddings stay 0.
        if(attr != null){
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.DynamicCollectBtnStyle);
            if(a.hasValue(0)){
                collectLabel = a.getString(0);
            }else {
                collectLabel = getResources().getString(collectLabelResId);
            }
            if(a.hasValue(1)){
                collectedLabel = a.getString(1);
            }else {
                collectedLabel = getResources().getString(collectedLabelResId);
            }
            // Attributes are read by index: 0 and 1 are the labels, 2 is the toast flag (default
            // false) and 3 is confirmCancel (default true).
            confirmCancel = a.getBoolean(3, true);
            showUncollectToast = a.getBoolean(2, false);
            // The initial drawable padding and right padding are saved so the labelled looks can
            // restore them after the compact look sets both to 0.
            drawablePadding = getCompoundDrawablePadding();
            paddingRight = getPaddingRight();
            a.recycle();
        }

        // This runs after the superclass constructor, so it replaces any text size given in XML.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Set before the login check so that a follow completed by this tap shows the
                // labelled look.
                clicked = true;
                checkLoginAndCollect();
            }
        });

        this.context = context;
        clicked = false;
        this.requesting = false;
    }

    private void checkLoginAndCollect(){
        // When checkLogin returns false nothing happens now; toggleCollect runs later only if
        // loginHandler receives a message.
        if(AppUtil.checkLogin(context, loginHandler)){
            toggleCollect();
        }
    }

    /**
     * Any message triggers the toggle, whatever its what value. The handler uses the looper of the
     * thread that created the view.
     */
    private Handler loginHandler = new Handler(){
        public void handleMessage(Message msg) {
            toggleCollect();
        }
    };

    private void toggleCollect(){
        // Ignores taps before setCollectState binds a target, and while a follow or unfollow
        // request is pending.
        if(collectTarget == null || requesting == true){
            return;
        }
        if(!collected){
            //关注
            final CollectTarget target = collectTarget;
            UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
            request.shopId = collectTarget.shopId;
            // adsk and actionId are copied into the request only when they are non-empty.
            if (!TextUtils.isEmpty(collectTarget.adsk)) {
                request.adsk = collectTarget.adsk;
            }
            if (!TextUtils.isEmpty(collectTarget.actionId)) {
                request.actionId = collectTarget.actionId;
            }
            SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback<MoveClassifyResponse>() {
                @Override
                public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable MoveClassifyResponse moveClassifyResponse) {
                    // Either an existing follow or a successful one counts as followed, while the
                    // same target is still bound.
                    if (target == collectTarget && (moveClassifyResponse.hasCollect || moveClassifyResponse.success)) {
                        showCollectedState();
                        collected = true;
                        if(stateListener != null){
                            stateListener.onCollectChanged(collected);
                        }
                    }
                    // Reset whether or not the state changed, so a stale or unsuccessful response
                    // still frees the button.
                    requesting = false;
                }

                @Override
                public void onFailure(@NonNull ThorException e) {
                    requesting = false;
                }
            });
            requesting = true;
        }else {
            // Unfollows at once when confirmation is off or the labelled look is shown (the text
            // is non-empty). Only the compact icon-only look asks first, through the popup; that
            // look appears when confirmCancel is false and the state came from setCollectState
            // rather than a tap.
            if (confirmCancel || !TextUtils.isEmpty(getText())) {
                cancelCollect();
            } else {
                showCancelPopup(this);
            }
        }
    }

    /**
     * Called from toggleCollect or from the popup's confirm tap. It marks a request as pending
     * until either callback runs.
     */
    private void cancelCollect(){
        //取消关注
        final CollectTarget target = collectTarget;
        SyveVanControlCenter.getInstance().cancelSyveVan(collectTarget.shopId, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable SimpleResponse simpleResponse) {
                // Any successful response for the still-bound target flips the button to
                // unfollowed. The toast additionally needs the success flag and showUncollectToast.
                if (target != collectTarget) {
                    requesting = false;
                    return;
                }
                showUncollectedState();
                collected = false;
                if(stateListener != null){
                    stateListener.onCollectChanged(collected);
                }
                if (showUncollectToast && simpleResponse.success) {
                    showToast(context, R.string.wdb_uncollect_success);
                }
                requesting = false;
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                requesting = false;
                // The failure toast uses the application context and the exception's description,
                // whatever the value of showUncollectToast.
                ToastManager.appDefaultToast(Globals.getApplication(), e.getDescription());
            }
        });
        requesting = true;
    }

    public void showToast(Context context,int resId){
        ToastManager.appDefaultToast(context,resId);
    }

    /**
     * The followed state has two looks. The labelled look is used when confirmCancel is true or
     * the state comes from a tap in this binding. Otherwise the compact look applies: text
     * cleared, a cancel icon on the right, no background and a right padding of 0.
     */
    public void showCollectedState(){

        if (confirmCancel || clicked) {
            setText(collectedLabel);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_collect_bg_selector));
            Drawable drawable = getResources().getDrawable(R.drawable.wdb_feed_collect_shop_btn_bg);
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);//文字左侧icon
            setSelected(true);
            setCompoundDrawablePadding(drawablePadding);//复原文字与icon之间的间隙
            setPadding(getPaddingLeft(),getPaddingTop(),paddingRight,getPaddingBottom());
        } else {
            setText("");// clear
            Drawable cancelDrawable = getResources().getDrawable(R.drawable.cancel_img);
            setCompoundDrawablesWithIntrinsicBounds(null, null, cancelDrawable, null);
            setCompoundDrawablePadding(0);//设置文字与icon之间的间隙
            setBackgroundDrawable(null);//按钮去掉背景
            setPadding(getPaddingLeft(),getPaddingTop(),0,getPaddingBottom());
        }
    }

    /**
     * Always the labelled look; it restores the drawable padding and right padding that the
     * compact look may have set to 0.
     */
    public void showUncollectedState(){
        setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_collect_bg_selector));
        Drawable drawable = getResources().getDrawable(R.drawable.wdb_feed_collect_shop_btn_bg);
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);//文字左侧icon
        setSelected(false);
        setCompoundDrawablePadding(drawablePadding);//复原文字与icon之间的间隙
        setText(collectLabel);
        setPadding(getPaddingLeft(),getPaddingTop(),paddingRight,getPaddingBottom());
    }

    /** While a collect change is on its way the button takes no taps. */
    public void showLoading(){
        setEnabled(false);
    }

    public void hideLoading(){
        setEnabled(true);
    }

    /**
     * The content view and PopupWindow are built once. Later calls reuse them and only reposition,
     * restyle and re-register the listeners.
     */
    private void showCancelPopup(View clickView){
        View contentView;
        if(cancelPopup == null){
            LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            contentView = inflater.inflate(R.layout.wdb_cancel_collect_layout, null);
            cancelPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        }else {
            contentView = cancelPopup.getContentView();
        }

        View rootView = contentView.findViewById(R.id.root_view);
        // The activity window is dimmed before the popup shows; both the confirm tap and the
        // dismiss listener restore full opacity.
        setWindowAlpha(0.5f);//设置弹窗背景为暗色
        cancelPopup.setBackgroundDrawable(new BitmapDrawable());
        cancelPopup.setFocusable(true);
        cancelPopup.setOutsideTouchable(true);

        //取消关注弹窗的高度
        int height = (int) this.getResources().getDimension(R.dimen.wdb_attention_cancel_collect_height);
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        int screenHeight = AppUtil.getScreenHeight(context);
        // Example: on a 2000 px tall screen, a button at y 1200 is in the lower half, so the popup
        // goes at y 1200 minus the popup height, with the upward background. A button at y 600
        // gets a drop-down below it instead.
        if (location[1] > screenHeight/2) {//按钮在屏幕下半部分时，弹窗显示在按钮上方
            rootView.setBackgroundResource(R.drawable.cancel_collect_bg_up);
            rootView.setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(context, 6));
            //将弹窗显示在按钮上方
            cancelPopup.showAtLocation(clickView, Gravity.NO_GRAVITY, location[0], location[1] - height);
        } else {
            rootView.setBackgroundResource(R.drawable.cancel_collect_bg_down);
            rootView.setPadding(0, AppUtil.DensityUtil.dip2px(context, 6), 0, 0);
            cancelPopup.showAsDropDown(clickView, 0, 0);
        }
        cancelPopup.setAnimationStyle(R.style.WDBPopupAnimationPreview);

        // A tap anywhere on the content view confirms: it dismisses the popup, restores opacity
        // and unfollows.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopup.dismiss();
                //设置背景不透明度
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
     * 设置屏幕透明度
     *
     * @param alpha 取值0.0~1.0,0为全透明，1为不透明
     */
    public void setWindowAlpha(float alpha) {
        // With a non-Activity context the call does nothing.
        if (context instanceof Activity){
            Window window = ((Activity)context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            // Only exactly 1.0f clears the dim flag; any other value sets the flag along with the
            // alpha.
            if (alpha == 1.0f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);
        }
    }

    /**
     * Rebinding replaces the target, so pending responses for the old target no longer change the
     * button. clicked is reset so the compact followed look can apply again. The listener is not
     * called for this change.
     */
    public void setCollectState(CollectStateListener listener,boolean collected,CollectTarget bundle){
        this.collected = collected;
        this.stateListener = listener;
        this.collectTarget = bundle;
        clicked = false;
        if(!collected){
            showUncollectedState();
        }else {
            showCollectedState();
        }
    }

    /**
     * Describes the shop to follow. toggleCollect reads shopId, adsk and actionId; this button
     * does not read collectType.
     */
    public static class CollectTarget{
        public String shopId;
        public String adsk;//可选字段，推荐关注adsk
        public String actionId;//可选字段，推荐关注actionId
        public int collectType;//默认为0

        public CollectTarget(String shopId) {
            this.shopId = shopId;
            collectType = 0;
        }

        public CollectTarget(String shopId, String adsk, String actionId) {
            this.shopId = shopId;
            this.adsk = adsk;
            this.actionId = actionId;
            collectType = 0;
        }

        /**
         * This constructor stores its first argument, named type, as the shopId.
         */
        public CollectTarget(String type,int collectType) {
            this.collectType = collectType;
            this.shopId = type;
        }
    }

    /**
     * Called only after a successful follow or unfollow for the still-bound target, with the new
     * state.
     */
    public interface CollectStateListener{
        /**
         * 收藏状态发生改变
         * @param collected 是否已经被收藏
         */
        void onCollectChanged(boolean collected);
    }


}
