/*
 * A follow toggle for a shop, drawn as a text view. bind() supplies the followed flag, the request
 * parameters, a state listener and an optional ad shop item. A click then either sends a collect
 * request or, when the shop is already followed, opens a bottom sheet whose first item sends a
 * cancel request. Both requests go through SyveVanControlCenter, and their callbacks change the
 * style, the flag and the listener only while the button is still bound to the same shopId. A
 * requestPending flag drops clicks while a request is in flight.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.dialog.WDBCommonBottomSheet;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.im.ui.model.AdParam;
import com.fenvolin.payment.util.ViewClickListener;
import com.jalnelix.android.wdb.my.util.LoginJumper;

import java.util.ArrayList;
import java.util.List;

public class CareButton extends AppCompatTextView {

    private PopupWindow cancelPopup;
    private Context context;
    /**
     * Current follow state. Only bind() and the two success callbacks change it; the click itself
     * never does.
     */
    private boolean collected;
    private String collectText;
    private String collectedText;
    /**
     * Comes from collect_normal_state and defaults to true. When it is false, the collected style
     * drops the text, the background and the right padding.
     */
    private boolean normalState;
    /**
     * Comes from cancel_collect_toast and defaults to false. It decides whether a successful
     * cancel shows a toast.
     */
    private boolean showCancelToast;
    /**
     * Right padding and compound drawable padding are captured once at construction, so the
     * uncollected style can restore what the non-normal collected style zeroes.
     */
    private int paddingRight;
    private int drawablePadding;
    private static final int collectShopTextRes = R.string.wdb_my_dymanic_collect_shop;
    private static final int collectedTextRes = R.string.wdb_my_collected;
    private DynamicMessageCollectBtn.CollectStateListener stateListener;
    /**
     * True from dispatching a request until a callback for the same shop clears it, or until
     * bind() runs. While it is true, clicks are ignored.
     */
    private boolean requestPending = false;

    /**
     * Parameters of the shop currently bound. Callbacks compare the shopId they captured with this
     * field to drop replies that belong to an earlier binding.
     */
    private DynamicMessageCollectBtn.SyveVanInfo collectParams;

    /**
     * Set by bind(). When it is non-null, dispatching a collect request also sends an ad report
     * for this item.
     */
    RecommendShopResponse.ShopItemListBean shopItem;

    // Retries the collect action after login
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            collectShop4();
        }
    };

    public CareButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Without attrs, the default texts, the normal state and the current paddings are used.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // The paddings are read after super has applied any XML padding, so they hold the layout
        // values in both branches.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle);
            if (a.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text)) {
                collectText = a.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_text);
            } else {
                collectText = getResources().getString(collectShopTextRes);
            }
            if (a.hasValue(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text)) {
                collectedText = a.getString(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collected_text);
            } else {
                collectedText = getResources().getString(collectedTextRes);
            }

            normalState = a.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_collect_normal_state, true);
            showCancelToast = a.getBoolean(com.fenvolin.qualator.buyer.R.styleable.DynamicCollectBtnStyle_cancel_collect_toast, false);
            drawablePadding = getCompoundDrawablePadding();
            paddingRight = getPaddingRight();
            a.recycle();
        } else {
            collectText = getResources().getString(collectShopTextRes);
            collectedText = getResources().getString(collectedTextRes);
            normalState = true;
            drawablePadding = getCompoundDrawablePadding();
            paddingRight = getPaddingRight();
        }
        // Applied after the attributes are read, so it overrides any textSize given in XML.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        this.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onCollectClicked();
            }
        });

        // Kept for the bottom sheet, the toasts, the login check and the window dimming.
        this.context = context;
        requestPending = false;
    }

    private void onCollectClicked() {
        // A false result ends the click here. The handler passed along calls collectShop4 directly
        // when it gets a message, skipping this check.
        if (!LoginJumper.checkLoginOrJump(context, handler)) {
            return;
        }
        collectShop4();
    }


    private void collectShop4() {
        // Nothing happens until bind() has supplied parameters. A click made while a request is
        // pending is dropped, not queued.
        if (collectParams == null) {
            return;
        }
        if (requestPending) {
            return;
        }
        if (!collected) {
            // 未关注店铺，则关注
            UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
            // Captured so the callbacks can detect a rebind. A reply for shop A that arrives after
            // bind() for shop B is ignored and leaves requestPending alone.
            final DynamicMessageCollectBtn.SyveVanInfo requestParams = collectParams;
            request.shopId = collectParams.shopId;
            // The optional ad fields are copied only when non-empty; otherwise the request fields
            // stay as its constructor left them.
            if(!TextUtils.isEmpty(collectParams.adsk)) {
                request.adsk = collectParams.adsk;
            }
            if(!TextUtils.isEmpty(collectParams.actionId)) {
                request.actionId = collectParams.actionId;
            }
            SyveVanControlCenter.getInstance().collectShop(request, new ThorCallback<MoveClassifyResponse>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                    handleCollectResult(thorStatus,moveClassifyResponse);
                }

                public void handleCollectResult(ThorStatus thorStatus, MoveClassifyResponse moveClassifyResponse) {
                    if (!TextUtils.equals(requestParams.shopId, collectParams.shopId)) {
                        return;
                    }
                    // Either flag counts as followed, so a shop the server already had followed
                    // still switches to the collected style. When neither flag is set, only
                    // requestPending is cleared.
                    if (moveClassifyResponse.hasCollect || moveClassifyResponse.success) {
                        applyCollectedStyle();
                        CareButton.this.collected = true;
                        if (stateListener != null) {
                            stateListener.onCollectChanged(collected);
                        }
                    }

                    requestPending = false;
                }

                @Override
                public void onFailure(ThorException e) {
                    // The error toast is shown even for a shop that is no longer bound. Only
                    // clearing the pending flag depends on the shop match.
                    if (TextUtils.equals(requestParams.shopId, collectParams.shopId)) {
                        requestPending = false;
                    }
                    ToastManager.appDefaultToast(Globals.getApplication(),e);
                }
            });
            // Set after the call returns; only the callbacks or bind() clear it.
            requestPending = true;
            // 发送cpc
            if (shopItem != null) {
                reportCpcDeduct(shopItem);
            }
        } else {
            // For a followed shop, unfollowing first needs the confirmation item in the sheet.
            showCancelSheet();
        }
    }

    private void showCancelSheet() {
        List<WDBCommonBottomSheet.BottomSheetCellItem> buttonList = new ArrayList<>();
        // Only item id 0 leads to a request. onClick returns true for every id, including -1.
        buttonList.add(new WDBCommonBottomSheet.BottomSheetCellItem("取消关注", 0));
        buttonList.add(new WDBCommonBottomSheet.BottomSheetCellItem("取消", -1));
        WDBCommonBottomSheet.Builder builder = new WDBCommonBottomSheet.Builder(context);
        builder.itemList(buttonList);
        builder.onClickListener(new WDBCommonBottomSheet.onClickListener() {
            @Override
            public boolean onClick(int whichButton) {
                if (whichButton == 0) {
                    cancelCollect();
                }
                return true;
            }
        });
        builder.build().show();
    }

    private void cancelCollect() {
        final DynamicMessageCollectBtn.SyveVanInfo requestParams = collectParams;
        // This path does not test requestPending itself. The click path tests it before the sheet
        // opens, and the flag is set once the cancel request is sent.
        SyveVanControlCenter.getInstance().cancelSyveVan(collectParams.shopId, new ThorCallback<SimpleResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                handleCancelResult(thorStatus,simpleResponse);
            }

            public void handleCancelResult(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                if (!TextUtils.equals(requestParams.shopId, collectParams.shopId)) {
                    return;
                }
                // Any success callback for the same shop switches to uncollected.
                // simpleResponse.success only decides whether the optional toast is shown.
                applyUncollectedStyle();
                CareButton.this.collected = false;
                if (stateListener != null) {
                    stateListener.onCollectChanged(collected);
                }
                if (showCancelToast && simpleResponse.success) {
                    showToast(context, R.string.wdb_my_uncollect_success);
                }
                requestPending = false;
            }

            @Override
            public void onFailure(ThorException e) {
                if (TextUtils.equals(requestParams.shopId, collectParams.shopId)) {
                    requestPending = false;
                }
                ToastManager.appDefaultToast(Globals.getApplication(),e);
            }

        });
        requestPending = true;
    }

    public interface CollectStateListener {
        void onCollectChanged(boolean isCollected);
    }

    public void showToast(Context context, int strid) {
        ToastManager.appDefaultToast(context,strid);
    }

    /**
     * Used by bind() and by the collect callback. In the non-normal state it zeroes the text,
     * drawable padding, background and right padding, which applyUncollectedStyle later restores
     * from the saved values.
     */
    public void applyCollectedStyle() {
        if (normalState) {
            setText(collectedText);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_my_feed_collect_bg_selector));
            setSelected(true);
            setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
        } else {
            setText("");
            setCompoundDrawablePadding(0);
            setBackgroundDrawable(null);
            setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
        }
    }

    public void applyUncollectedStyle() {
        // Always restores both saved paddings, undoing either collected style.
        setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_my_feed_collect_bg_selector));
        setSelected(false);
        setText(collectText);
        setCompoundDrawablePadding(drawablePadding);
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }

    private void showCancelPopup(View anchor) {
        View root;

        if (cancelPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = layoutInflater.inflate(R.layout.wdb_my_cancel_collect_layout, null);
            cancelPopup = new PopupWindow(root, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        } else {
            root = cancelPopup.getContentView();
        }

        final View contentView = root.findViewById(R.id.root_view);

        setWindowAlpha(0.5f);

        cancelPopup.setBackgroundDrawable(new BitmapDrawable());
        cancelPopup.setFocusable(true);
        cancelPopup.setOutsideTouchable(true);

        int popupHeight = (int) getResources().getDimension(R.dimen.wdb_my_attention_cancel_collect_height);

        int thisLocation[] = new int[2];
        anchor.getLocationOnScreen(thisLocation);
        final int screenHeight = AppUtil.getScreenHeight(context);
        if (thisLocation[1] > (screenHeight / 2)) {
            contentView.setBackgroundResource(R.drawable.wdb_my_cancel_collect_bg_up);
            contentView.setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(context, 6));
            cancelPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, thisLocation[0], thisLocation[1] - popupHeight);
        } else {
            contentView.setBackgroundResource(R.drawable.wdb_my_cancel_collect_bg_down);
            contentView.setPadding(0, AppUtil.DensityUtil.dip2px(context, 6), 0, 0);
            cancelPopup.showAsDropDown(anchor, 0, 0);
        }

        cancelPopup.setAnimationStyle(R.style.wdb_my_PopupAnimationPreview);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopup.dismiss();
                setWindowAlpha(1f);
                cancelCollect();
            }
        });

        cancelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Dims the activity window through its alpha. A value of 1f clears FLAG_DIM_BEHIND, and any
     * other value sets it. Nothing happens when the context is not an Activity.
     */
    public void setWindowAlpha(float bgAlpha) {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.alpha = bgAlpha;
            // everything behind this window will be dimmed.
            if (bgAlpha == 1f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);
        }
    }

    /**
     * 设置关注按钮相关数据
     *
     * @param listener
     * @param isCollected
     */
    public void bind(DynamicMessageCollectBtn.CollectStateListener listener, boolean isCollected, DynamicMessageCollectBtn.SyveVanInfo currentParams, RecommendShopResponse.ShopItemListBean shop) {
        // requestPending is reset here, and callbacks from an earlier request are ignored once
        // another shop is bound.
        requestPending = false;
        collected = isCollected;
        stateListener = listener;
        collectParams = currentParams;

        // The style is applied at once, so a recycled view shows the new shop's state even while a
        // request for the old shop is outstanding.
        if (!isCollected) {
            applyUncollectedStyle();
        } else {
            applyCollectedStyle();
        }
        this.shopItem = shop;
    }

    /**
     * The first two constructors set sourceType to 0, and only the third takes it as an argument.
     * adsk and actionId stay null unless the second constructor is used.
     */
    public static class SyveVanInfo {
        public int sourceType;
        public String shopId;
        public String adsk;
        public String actionId;

        public SyveVanInfo(String shopId) {
            this.shopId = shopId;
            sourceType = 0;
        }

        public SyveVanInfo(String shopId, String adsk, String actionId) {
            this.shopId = shopId;
            this.adsk = adsk;
            this.actionId = actionId;
            sourceType = 0;
        }

        public SyveVanInfo(String shopId, int sType) {
            sourceType = sType;
            this.shopId = shopId;
        }
    }

    // 发送cpc点击数据
    private void reportCpcDeduct(RecommendShopResponse.ShopItemListBean shop) {
        // Nothing is reported for a shop without adsk. The report targets the shop itself with the
        // FOLLOW action, and the result of the call is not used here.
        if (!TextUtils.isEmpty(shop.adsk)) {
            AdParam param = new AdParam();
            param.biz = "app";
            param.shopId = shop.shopId;
            if (!TextUtils.isEmpty(shop.adsk)) {
                param.adsk = shop.adsk;
            }
            param.targetType = "SHOP";
            param.targetId = shop.shopId;
            param.action = "FOLLOW";
            ThorManager.getInstance().getService(AresService.class).searchCartCpcDeduct(param);
        }
    }

}
