/*
 * A bottom popup that invites the user to follow a shop. initPopup inflates the layout, wires
 * clicks on close, logo and name, and sets up a full-width focusable popup. setShopInfo should
 * come before showAt: it fills the logo and name and hooks the collect button. A change on that
 * button logs "followpop_follow", dismisses the popup and posts "shop_collect_guide" on the
 * MessageBus. Close dismisses the popup and passes the shop id to the CollectCallback, while the
 * logo or name opens the shop page.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.feed.DynamicMessageCollectBtn;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 引导收藏店铺的弹层
 */
public class ShopLayerCollectView extends PopupWindow implements View.OnClickListener {

    public ShopLayerCollectView(Context context) {
        super(context);
        initPopup(context);
    }

    public ShopLayerCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPopup(context);
    }

    private void initPopup(Context context) {
        this.context = context;
        // Inflated with a null parent because the view becomes the popup's content, not a child of
        // any layout.
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_shop_collect_layout, null);
        shopLogo = view.findViewById(R.id.shop_logo);
        shopName = view.findViewById(R.id.shop_name);
        collectBtn = view.findViewById(R.id.wdb_dynamic_collect_tv);
        closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        shopLogo.setOnClickListener(this);
        shopName.setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Outside touches dismiss the popup, and the empty background drawable is the usual way to
        // make that dismissal work on older platform versions.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.WDBPopupAnimationPreview);
    }

    @Override
    public void onClick(View view) {
        // The popup is dismissed even when no listener or shop is set. Only the callback depends
        // on both.
        if (view == closeView) {
            dismiss();
            if (null != collectListener && null != shopInfo) {
                collectListener.onShopIdSelected(shopInfo.shopId);
            }
        } else if (view == shopLogo || view == shopName) {
            if (shopInfo != null) {
                Map<String, String> map = new HashMap<>();
                map.put("shop_id", shopInfo.shopId);
                // Routed with the application context and a map keyed "shop_id".
                WDBRoute.shopDetail(AppUtil.getAppContext(), map);
            }
        }
    }

    /**
     * Returns this for chaining. A null argument changes nothing and keeps any shop set earlier.
     */
    public ShopLayerCollectView setShopInfo(WeiShopDetailInfoBean shopInfo) {
        if (null != shopInfo) {
            this.shopInfo = shopInfo;

            if (!TextUtils.isEmpty(shopInfo.shopLogo)) {
                ImageFetcher.loadImage(shopLogo, shopInfo.shopLogo);
            }

            shopName.setText(shopInfo.shopName);

            // The callback reads the shopInfo field at the time of the change, which is the shop
            // from the most recent non-null call.
            collectBtn.setCollectState(new DynamicMessageCollectBtn.CollectStateListener() {
                @Override
                public void onCollectChanged(boolean isCollect) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("shopId", ShopLayerCollectView.this.shopInfo.shopId);
                    WDUT.commitClickEvent("followpop_follow", params);
                    dismiss();
                    // The new collect state is posted as a Boolean under "shop_collect_guide", for
                    // any subscriber on the bus.
                    MessageBus.getInstance().post("shop_collect_guide", Boolean.valueOf(isCollect));
                }
            },shopInfo.hasFavorite,new DynamicMessageCollectBtn.CollectTarget(shopInfo.shopId));

        }
        return this;
    }

    public void setCollectListener(CollectCallback collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * The display event is logged only when a shop is set, but the popup is shown either way.
     */
    public void showAt(View anchor) {
        if (shopInfo != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shopId", shopInfo.shopId);
            WDUT.commitClickEvent("followpop_up", params);
        }
        // Anchored at bottom centre and raised 61 dp from the bottom edge.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, AppUtil.DensityUtil.dip2px(context, 61));
    }

    private WdImageView shopLogo;
    private TextView shopName;
    private DynamicMessageCollectBtn collectBtn;
    private View closeView;
    private WeiShopDetailInfoBean shopInfo;
    private CollectCallback collectListener;
    /**
     * Kept only so showAt can convert the 61 dp offset.
     */
    private Context context;

    public interface CollectCallback {
        void onShopIdSelected(String shopId);
    }
}
