/*
 * A profile panel with a VIP entrance and four asset shortcuts: cart, followed shops, collected
 * products and footprints. Each bind method fills in defaults for missing data, forces the item
 * label and hands the item to bindItem, which stores the data as the view tag. A tap reads that
 * tag, logs a click, records the time under the item's redirect URL and opens it. bindItem reads
 * that recorded time back to decide whether to show a badge.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.BlurTarget;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MineAssetsView extends LinearLayout implements View.OnClickListener {
    private PurpleVIPView purpleVipView;
    private ViewGroup assetsContainer;

    public MineAssetsView(Context context) {
        this(context, null);
    }

    public MineAssetsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineAssetsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.wdb_my_assets_view, this);
        purpleVipView = findViewById(R.id.purple_vip_view);
        assetsContainer = findViewById(R.id.assets_container);
    }

    public void bindVipEntrance(final MyInfoResponse.VipEntrance vipEntrance) {
        // A missing entrance or empty actionUrl hides the VIP view and removes its bottom margin,
        // so no gap is left.
        if (vipEntrance == null || TextUtils.isEmpty(vipEntrance.actionUrl)) {
            //如果业务端为空就直接隐藏
            purpleVipView.setVisibility(GONE);
            ViewGroup.MarginLayoutParams vipLp = (MarginLayoutParams) purpleVipView.getLayoutParams();
            vipLp.bottomMargin = 0;
            purpleVipView.setLayoutParams(vipLp);
            return;
        }

        purpleVipView.bindEntrance(vipEntrance);
        ViewGroup.MarginLayoutParams vipLp = (MarginLayoutParams) purpleVipView.getLayoutParams();
        // Converts 9dp to pixels; at density 3.0 this is 27px.
        vipLp.bottomMargin = (int) (9 * getResources().getDisplayMetrics().density);
        purpleVipView.setLayoutParams(vipLp);
    }

    public void blurTarget(BlurTarget blurTarget, View blurView) {
        purpleVipView.applyBlur(blurTarget, blurView);
    }

    public void bindCartItem(MyInfoResponse.FinancesInfo cartItem) {
        // A null item becomes a zero-count default, and an empty redirect URL gets the default
        // target. The label is always overwritten, so server text never shows.
        if (cartItem == null) {
            cartItem = new MyInfoResponse.FinancesInfo();
            cartItem.num = "0";
            cartItem.content = "购物车";
            cartItem.redirectUrl = "weidianbuyer://trade/cart";
        }
        if (TextUtils.isEmpty(cartItem.redirectUrl)) {
            cartItem.redirectUrl = "weidianbuyer://trade/cart";

        }

        ViewGroup itemView = findViewById(R.id.cart_item);
        cartItem.content = "购物车";
        bindItem(itemView, cartItem);

        ImageView iv = itemView.findViewById(R.id.my_assets_iv);
        iv.setImageResource(R.drawable.wdb_my_ic_home_cart);
    }

    public void updateCartItem(MyInfoResponse.FinancesInfo cartItem) {
        // Unlike bindCartItem, this keeps the given label and URL and ignores null, leaving the
        // old binding in place.
        if (cartItem == null) {
            return;
        }
        ViewGroup itemView = findViewById(R.id.cart_item);
        bindItem(itemView, cartItem);
    }

    public void bindSyveVanItem(MyInfoResponse.FinancesInfo syveVanItem) {
        if (syveVanItem == null) {
            syveVanItem = new MyInfoResponse.FinancesInfo();
            syveVanItem.num = "0";
            syveVanItem.content = "关注";
            syveVanItem.redirectUrl = "weidianbuyer://wdb/my_collect_shop";
        }
        if (TextUtils.isEmpty(syveVanItem.redirectUrl)) {
            syveVanItem.redirectUrl = "weidianbuyer://wdb/my_collect_shop";
        }

        ViewGroup itemView = findViewById(R.id.shop_item);
        syveVanItem.content = "关注";
        bindItem(itemView, syveVanItem);

        ImageView iv = itemView.findViewById(R.id.my_assets_iv);
        iv.setImageResource(R.drawable.wdb_my_ic_home_shop_collect);

    }

    public void bindProductCollectItem(MyInfoResponse.FinancesInfo productCollectItem) {
        if (productCollectItem == null) {
            productCollectItem = new MyInfoResponse.FinancesInfo();
            productCollectItem.num = "0";
            productCollectItem.content = "收藏";
            productCollectItem.redirectUrl = "weidianbuyer://wdb/product_collect";
        }
        if (TextUtils.isEmpty(productCollectItem.redirectUrl)) {
            productCollectItem.redirectUrl = "weidianbuyer://wdb/product_collect";
        }

        ViewGroup itemView = findViewById(R.id.product_item);
        productCollectItem.content = "收藏";
        bindItem(itemView, productCollectItem);

        ImageView iv = itemView.findViewById(R.id.my_assets_iv);
        iv.setImageResource(R.drawable.wdb_my_ic_home_item_collect);
    }

    public void bindFootprintItem(MyInfoResponse.FinancesInfo footprintItem) {
        if (footprintItem == null) {
            footprintItem = new MyInfoResponse.FinancesInfo();
            footprintItem.num = "0";
            footprintItem.content = "足迹";
            footprintItem.redirectUrl = "weidianbuyer://wdb/wdb_footprint";
        }
        if (TextUtils.isEmpty(footprintItem.redirectUrl)) {
            footprintItem.redirectUrl = "weidianbuyer://wdb/wdb_footprint";
        }

        ViewGroup itemView = findViewById(R.id.footprint_item);
        footprintItem.content = "足迹";
        bindItem(itemView, footprintItem);

        ImageView iv = itemView.findViewById(R.id.my_assets_iv);
        iv.setImageResource(R.drawable.wdb_my_ic_home_footprint);
    }

    /**
     * The badge is recomputed on every call, even when the data is unchanged. The saved time is
     * looked up by redirectUrl, the same key onClick writes.
     */
    private boolean bindItem(ViewGroup itemView, MyInfoResponse.FinancesInfo financesInfo) {
        View financeBadge = itemView.findViewById(R.id.finance_badge);//距上次打开超过一天且有描述时显示的角标
        if (countRunningDays(FileUtils.loadLong(getContext(), financesInfo.redirectUrl)) > 1 && !TextUtils.isEmpty(financesInfo.desc)) {
            financeBadge.setVisibility(View.VISIBLE);
        } else {
            financeBadge.setVisibility(INVISIBLE);
        }

        MyInfoResponse.FinancesInfo assetsInfo = (MyInfoResponse.FinancesInfo) itemView.getTag();
        // If the tag already equals the new data, the label and listener are left as they are and
        // false is returned.
        if (assetsInfo != null && assetsInfo.equals(financesInfo)) {
            return false;
        }

        TextView assetsName = itemView.findViewById(R.id.finance_name);
        assetsName.setText(financesInfo.content);
        itemView.setTag(financesInfo);
        itemView.setOnClickListener(this);
        return true;
    }

    /**
     * 计算现在的时间所在天数跟上次打开到现在的时间的天数差
     * 天数的定义:每天0:00:00作为天数的起始时间
     */
    private long countRunningDays(long lastOpenTime) {
        long currentTime = System.currentTimeMillis();
        long processTime = currentTime - lastOpenTime;
        long runningDays = processTime / (60 * 60 * 24 * 1000);

        runningDays++;//除法取整

        long processOfDayTime = lastOpenTime + (runningDays - 1) * 24 * 60 * 60 * 1000;
        Date date = new Date(processOfDayTime);
        Date currentDate = new Date(currentTime);
        // Date.getDay compares the day of the week in local time, not the full date.
        if (date.getDay() != currentDate.getDay()) {
            runningDays++;
        }
        LogUtil.getLogger().d("runningDays:"+runningDays);
        return runningDays;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cart) {// 点击购物车
            Map<String, Object> cartArgs = new HashMap<>(1);
            cartArgs.put("url", "weidianbuyer://trade/cart");
            WDUT.trackClickEvent("to_cart", cartArgs);
            Nav.from(getContext()).toUri("weidianbuyer://trade/cart");
        } else { //点击金融信息
            // Item views carry their FinancesInfo as a tag from bindItem; a view without a tag is
            // ignored.
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }

            MyInfoResponse.FinancesInfo assetsInfo = (MyInfoResponse.FinancesInfo) tag;

            Map<String, Object> config = new HashMap<>(2);
            config.put("title", assetsInfo.content);
            config.put("url", assetsInfo.redirectUrl);
            WDUT.trackClickEvent("me_wallet_function", config);

            if (!TextUtils.isEmpty(assetsInfo.redirectUrl)) {
                // The current time is saved before navigating, so the badge stays hidden on
                // rebinding until a later day.
                FileUtils.saveLong(getContext(), assetsInfo.redirectUrl, System.currentTimeMillis());
                Nav.from(getContext()).toUri(assetsInfo.redirectUrl);
            }
        }
    }
}
