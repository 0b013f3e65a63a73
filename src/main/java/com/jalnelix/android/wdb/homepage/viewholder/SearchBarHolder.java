/*
 * Sets up the home search bar from a root view: the search hint, the QR scan entry, and a
 * right-hand slot that holds either a cart icon or a server-driven top icon. The constructor makes
 * that choice once from HomeUiUtil.isDisabledFeature and anchors the search background to the left
 * of whichever icon is shown. bindTopIcon and setTopIconClickListener read the same flag again and
 * leave the top icon alone when it is set. In cart mode a tip popup points at the cart icon, and
 * its dismissed state is saved so it stops appearing. Callers attach click listeners through the
 * setters after construction.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.components.popWindow.PopMenu;
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShadeWordBean;
import com.jalnelix.android.wdb.homepage.model.TopIconBean;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

/**
 * description ：搜索栏UI处理
 */
public class SearchBarHolder {

    private TextView searchHintView;
    private View searchBgView;
    private View qrClickView;
    private WdImageView topIconView;
    //包含了购物车图标
    private VIcon cartIconView;
    //顶部图标的新消息提醒角标
    private View noticeDotView;
    private boolean cartNoticeShown = true;
    /**
     * Created only inside the posted Runnable, so it stays null until the cart icon has been laid
     * out; every reader checks for null first.
     */
    PopMenu popMenu;

    public SearchBarHolder(View rootView) {
        searchHintView = rootView.findViewById(R.id.txt_search_hint);
        searchBgView = rootView.findViewById(R.id.view_search_bg);
        qrClickView = rootView.findViewById(R.id.qr_click);
        topIconView = rootView.findViewById(R.id.top_icon);
        noticeDotView = rootView.findViewById(R.id.homepage_notice);
        VIcon qrIcon = rootView.findViewById(R.id.img_qr_scan_icon);
        qrIcon.setIconData("&#xe7e4;");
        qrIcon.setColor(0xFF999999);
        VIcon searchIcon = rootView.findViewById(R.id.img_search_icon);
        searchIcon.setIconData("&#xe79e;");
        searchIcon.setColor(0xFF666666);
        cartIconView = rootView.findViewById(R.id.top_icon2);

        // The cast requires the search background to sit in a RelativeLayout. The LEFT_OF rule
        // added below decides which icon the search box ends at.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchBgView.getLayoutParams();
        if (HomeUiUtil.isDisabledFeature()) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, cartIconView.getId());
            searchBgView.setLayoutParams(layoutParams);
            cartIconView.setVisibility(View.VISIBLE);
            cartIconView.setIconData("&#xe7ad;");
            cartIconView.setSize(1, 24);
            cartIconView.setColor(Color.BLACK);
            topIconView.setVisibility(View.GONE);
            // The default is true, so the tip shows until the popup has been dismissed once and
            // false has been saved.
            boolean cartShow = FileUtils.loadBoolean(AppUtil.getAppContext(), "home_cart_notice", true);
            if (cartShow) {
                // Posted so the popup is built after the icon is attached and measured, which
                // anchoring to it needs.
                cartIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        PopWindowBuilder.PopParams popParams = PopWindowBuilder.PopParams.Companion.buildBlackBg("购物车搬到这里啦～", false, 10000L);
                        PopWindowBuilder builder = new PopWindowBuilder(rootView.getContext(), popParams);
                        popMenu = builder.build(cartIconView);
                        // The tip is not touchable, focusable or outside-touchable, so it does not
                        // take touches meant for the page beneath it.
                        popMenu.setOutsideTouchable(false);
                        popMenu.setFocusable(false);
                        popMenu.setTouchable(false);

                        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                //关闭后记录关闭状态
                                FileUtils.saveBoolean(AppUtil.getAppContext(), "home_cart_notice", false);
                            }
                        });
                        popMenu.setAnchorView(cartIconView);
                        popMenu.showWithAnchor(Gravity.BOTTOM);
                    }
                });
                // While the icon is detached, the popup content is made invisible instead of
                // dismissed, and it is shown again on reattach. Detaching alone therefore never
                // fires the dismiss listener or saves the seen flag.
                cartIconView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (popMenu != null && popMenu.isShowing()) {
                            popMenu.getContentView().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        if (popMenu != null && popMenu.isShowing()) {
                            popMenu.getContentView().setVisibility(View.INVISIBLE);
                        }
                    }
                });


            }
            cartIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cart dismisses the tip first, which also saves it as seen
                    // through the dismiss listener, and then opens the cart route.
                    if (popMenu != null && popMenu.isShowing()) {
                        popMenu.dismiss();
                    }
                    Nav.from(AppUtil.getAppContext()).toUri("weidianbuyer://trade/cart");
                }
            });
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, topIconView.getId());
            searchBgView.setLayoutParams(layoutParams);
            topIconView.setVisibility(View.VISIBLE);
            cartIconView.setVisibility(View.GONE);
        }
    }

    /**
     * A null bean and an empty keyword both fall back to the same default hint text.
     */
    public void setSearchHint(ShadeWordBean shadeWordBean) {
        if (shadeWordBean == null) {
            searchHintView.setText("寻找商品、店铺");
        } else if (TextUtils.isEmpty(shadeWordBean.getShowKeyword())) {
            searchHintView.setText("寻找商品、店铺");
        } else {
            searchHintView.setText(shadeWordBean.getShowKeyword());
        }
    }

    public void bindTopIcon(TopIconBean topIconBean) {
        // In cart mode only the notice dot needs hiding, because the constructor has already made
        // the top icon GONE.
        if (HomeUiUtil.isDisabledFeature()) {
            noticeDotView.setVisibility(View.GONE);
            return;
        }
        if (topIconBean == null || !topIconBean.showEntrance) {
            topIconView.setVisibility(View.GONE);
            noticeDotView.setVisibility(View.GONE);
            return;
        }
        topIconView.setVisibility(View.VISIBLE);
        topIconView.load(topIconBean.entranceImg);
        noticeDotView.setVisibility(topIconBean.hasNew ? View.VISIBLE : View.GONE);
        // Exposure is tracked only when the entrance is shown, with type "1" when the new-item dot
        // is visible and "0" otherwise.
        HashMap<String, String> map = new HashMap<>();
        map.put("url", topIconBean.targetUrl);
        map.put("type", topIconBean.hasNew ? "1" : "0");
        WDUT.trackExposure(map, WDUT.getCurrentPage(), "home_top_icon");
    }

    /**
     * 设置各个图标的响应事件
     */
    public void setSearchClickListener(View.OnClickListener listener) {
        searchBgView.setOnClickListener(listener);
    }

    public void setQrClickListener(View.OnClickListener listener) {
        qrClickView.setOnClickListener(listener);
    }

    public void setTopIconClickListener(View.OnClickListener listener) {
        // In cart mode the top icon is hidden and gets no listener.
        if (!HomeUiUtil.isDisabledFeature()) {
            topIconView.setOnClickListener(listener);
        }
    }

}
