/*
 * Shows a menu capsule with an ellipsis button, a close button and a message badge. The ellipsis
 * opens a popup of message, home, cart, feedback, an optional report entry and share; only report,
 * share and cart are passed on to MenuItemListener as Function values. Close calls
 * CloseBtnListener, or finishes the hosting activity if no listener is set. While attached, a
 * local broadcast receiver keeps the badge up to date. The constructor inflates the layout in
 * parseAttributes before initListeners, because the listeners need the found views.
 */
package com.jalnelix.android.wdb.shop.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.popmenu.MenuAgent;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper.WDBMenu;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.shop.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

import melrelor.shop3.ReportUtil2;

public class ShopMenuView extends LinearLayout {

    /**
     * This class only ever passes cart, report and share to the listener.
     */
    public static enum Function {
        search,
        cart,
        msg,
        main,
        feedback,
        report,
        share
    }

    LinearLayout menuContentLayout;
    WdImageView ellipsisBtn;
    WdImageView closeBtn;
    TextView msgNumTv;
    View divideLine;

    private MenuItemListener menuItemListener;
    private CloseBtnListener closeListener;

    /**
     * WHITE is the default, and parseAttributes overrides it when XML attributes are present.
     */
    private StateType state = StateType.WHITE;
    private CountReceiver countReceiver;

    public static enum StateType {
        WHITE,
        BLACK
    }

    public ShopMenuView(Context context) {
        this(context, null);
    }

    public ShopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single receiver instance is created here, so the same object is registered on attach
        // and unregistered on detach.
        countReceiver = new CountReceiver();

        parseAttributes(attrs);
        initListeners();
    }

    private class CountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other count types are ignored, and missing count extras default to 0.
            if (!"box_msg".equals(intent.getStringExtra("count_type"))) {
                return;
            }
            int count = intent.getIntExtra("count", 0);
            int tempCount = intent.getIntExtra("temp_msg", 0);

            updateMsgNum(count, tempCount);
        }
    }

    private void initListeners() {
        ellipsisBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.commitClickEvent("shop_menu");

                // The popup order is message, home, cart, feedback, report (only when item
                // reporting is active) and share. Cart is a FunctionMenu typed ALL, so it reaches
                // the default branch below and is recognized by its class. The final -2dp value is
                // passed to showExtraPopMenu.
                ArrayList<WDBMenu> menus = WDBPopMenuHelper.buildMenus(WDBMenu.MenuType.MSG, WDBMenu.MenuType.MAIN);
                menus.add(new FunctionMenu(R.drawable.wdb_shop_menu_shopping_cart, "购物车", WDBMenu.MenuType.ALL, Function.cart));
                WDBPopMenuHelper.appendMenus(menus, WDBMenu.MenuType.FEEDBACK);
                if(ReportUtil2.isItemReportActive()){
                    WDBPopMenuHelper.appendMenus(menus, WDBMenu.MenuType.REPORT);
                }
                WDBPopMenuHelper.appendMenus(menus, WDBMenu.MenuType.SHARE);
                WDBPopMenuHelper.showExtraPopMenu(getContext(), ellipsisBtn, menus, new WDBPopMenuHelper.OnWDBMenuClickListener() {
                    @Override
                    public void onMenuClick(WDBMenu menu) {
                        // Report and share are matched by menu type and cart by its Function.
                        // Message, home and feedback are not passed to the listener here, and with
                        // no listener set nothing happens.
                        switch (menu.mMenuType) {
                            case REPORT:
                                if (menuItemListener != null) {
                                    menuItemListener.onFunction(Function.report);
                                }
                                break;
                            case SHARE:
                                if (menuItemListener != null) {
                                    menuItemListener.onFunction(Function.share);
                                }
                                break;
                            default:
                                if (menu instanceof FunctionMenu) {
                                    FunctionMenu fm = (FunctionMenu) menu;
                                    switch (fm.function) {
                                        case cart:
                                            if (menuItemListener != null) {
                                                menuItemListener.onFunction(Function.cart);
                                            }
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                }, AppUtil.DensityUtil.dip2px(getContext(), -2));
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing unless its context is an Activity. A set listener takes
                // priority over finishing the activity.
                if (view.getContext() instanceof Activity) {
                    if (closeListener != null) {
                        closeListener.onCloseBtnClick();
                    } else {
                        ((Activity) view.getContext()).finish();
                    }
                }
            }
        });
    }

    /**
     * Without XML attributes the state stays WHITE. Otherwise an integer attribute of 0 gives
     * WHITE and any other value gives BLACK. The layout is inflated and views found here, so this
     * must run before initListeners and applyState.
     */
    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wdb_shop_MenuView);
            int stateType = typedArray.getInteger(R.styleable.wdb_shop_ShopProductView_wdb_shop_ut_str, 0);
            if (stateType == 0) {
                state = StateType.WHITE;
            } else {
                state = StateType.BLACK;
            }
            typedArray.recycle();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.wdb_shop_menu_layout, this);
        menuContentLayout = findViewById(R.id.menu_content_layout);
        ellipsisBtn = findViewById(R.id.ellipsis_img_btn);
        closeBtn = findViewById(R.id.close_img_btn);
        divideLine = findViewById(R.id.divide_line);
        msgNumTv = findViewById(R.id.msg_num_tv);

        applyState(state);
    }

    private void updateMsgNum(final int count, final int tempCount){
        // The update is posted to the view's thread. A positive count takes priority and is
        // capped, so 150 shows "99". With count 0 and a positive tempCount, an empty badge is
        // shown. Otherwise the badge is hidden.
        post(new Runnable() {
            @Override
            public void run() {
                msgNumTv.setVisibility(GONE);
                if (count > 0) {
                    msgNumTv.setText(count > 99 ? "99" : String.valueOf(count));
                    msgNumTv.setVisibility(VISIBLE);
                } else if (tempCount > 0) {
                    msgNumTv.setVisibility(VISIBLE);
                    msgNumTv.setText("");
                } else {
                    msgNumTv.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver listens for count-change broadcasts in the default category, and a message
        // count is requested right away so the badge fills without waiting for a change.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvolin.action.COUNT_CHANGED");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(countReceiver, intentFilter);

        // 主动去查询一次
        MenuAgent.getInstance().getICounter().toGetMsgNum(WDBMenu.MenuType.MSG);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here, matching the register on attach, keeps the receiver from outliving
        // the view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(countReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Switches the ellipsis and close icons, the divider color and the capsule background. The
     * divider alpha is 0.2 in both states. It is public so hosts such as ShopHeadView can force a
     * style.
     */
    public void applyState(StateType stateType) {
        switch (stateType) {
            case WHITE:
                ellipsisBtn.setImageResource(R.drawable.wdb_shop_bg_white_ellipsis);
                closeBtn.setImageResource(R.drawable.wdb_shop_bg_white_close_icon);
                divideLine.setBackgroundColor(Color.parseColor("#ffffff"));
                divideLine.setAlpha(0.2f);
                menuContentLayout.setBackgroundResource(R.drawable.wdb_shop_bg_white_menu_ll);
                break;
            case BLACK:
                ellipsisBtn.setImageResource(R.drawable.wdb_shop_bg_black_ellipsis);
                closeBtn.setImageResource(R.drawable.wdb_shop_bg_black_close_icon);
                divideLine.setBackgroundColor(Color.parseColor("#bbbbbb"));
                divideLine.setAlpha(0.2f);
                menuContentLayout.setBackgroundResource(R.drawable.wdb_shop_bg_black_menu_ll);
                break;
            default:
                break;
        }
    }

    public void setOnMenuItemClickListener(MenuItemListener listener){
        this.menuItemListener = listener;
    }

    public void setCloseBtnClickListener(CloseBtnListener listener) {
        this.closeListener = listener;
    }

    public interface CloseBtnListener {
        void onCloseBtnClick();
    }

    public interface MenuItemListener {
        void onFunction(Function function);
    }

    /**
     * Carries a Function so the popup's default branch can tell which custom entry was tapped.
     */
    static class FunctionMenu extends WDBPopMenuHelper.WDBMenu {
        Function function;

        public FunctionMenu(int iconRes, String label, MenuType menuType, Function function) {
            super(iconRes, label, menuType);
            this.function = function;
        }
    }
}
