/*
 * Binds one order that is awaiting evaluation: a shop header, one row view per item, and per-item
 * action buttons. Item and button views are built in code and added to containers that are cleared
 * on each bind, because holders are reused. Taps on the row open the order detail page, taps on
 * the shop name open the shop, and taps on a button open its url. Each tap sends a tracking event
 * with shop and order fields; a button tap also posts "order_refresh".
 */
package com.jalnelix.android.wdb.order.adapter.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.EvaluateOrdersResponse;
import com.jalnelix.android.wdb.order.model.response.detail.ItemButton;
import com.jalnelix.android.wdb.order.ui.EvaluatedOrderView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class EvaluatedDetailOrderViewHolder extends BaseViewHolder
{
    private TextView detailButton;
    private LinearLayout ordersContainer;
    private WDImageView shopLogoView;
    private TextView shopNameView;
    private WdImageView vipSignView;
    
    public EvaluatedDetailOrderViewHolder(final View view) {
        super(view);
        this.shopLogoView = view.findViewById(R.id.head_wdiv);
        this.shopNameView = view.findViewById(R.id.shop_name_tv);
        this.detailButton = view.findViewById(R.id.go_to_detail_tv);
        this.ordersContainer = view.findViewById(R.id.orders_content);
        this.vipSignView = view.findViewById(R.id.purple_vip_sign);
    }
    
    /**
     * Binds the shop header and the item rows first, then sets the row click handler for this
     * order.
     */
    public void bind(final EvaluateOrdersResponse.CommentOrder order) {
        this.bindShop(order);
        this.renderItems(order);
        // Routes to the order_detail page with the order id, then logs the tap with a fixed status
        // string.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Map<String, String> map = new HashMap<String, String>();
                map.put("orderId", order.orderId);
                RouteUtils.route(EvaluatedDetailOrderViewHolder.this.itemView.getContext(), RouteUtils.getRouteURL("order_detail", map));
                final Map<String, String> para = new HashMap<String, String>();
                para.put("shopId", order.shopId);
                para.put("shopUrl", order.shopUrl);
                para.put("orderId", order.orderId);
                para.put("status", "\u5f85\u8bc4\u4ef7");
                WDUT.commitClickEvent("order_detail", para);
            }
        });
    }
    
    private void renderItems(final EvaluateOrdersResponse.CommentOrder order) {
        // Old item views are removed first; without this, rebinding a reused holder would append
        // to the previous order's rows. order.items must not be null.
        this.ordersContainer.removeAllViews();
        for (int index = 0; index < order.items.size(); ++index) {
            this.ordersContainer.addView(this.createItemView(order, order.items.get(index)));
        }
    }
    
    private View createItemView(final EvaluateOrdersResponse.CommentOrder order, final EvaluateOrdersResponse.CommentItem commentItem) {
        // Each item gets a new EvaluatedOrderView with its image and title filled in.
        final EvaluatedOrderView itemOrderView = new EvaluatedOrderView(this.itemView.getContext());
        itemOrderView.itemImage.load(commentItem.imgHead);
        itemOrderView.titleView.setText(commentItem.itemTitle);
        // An empty button list hides the whole button row with GONE.
        if (!CollectionUtil.isEmpty(commentItem.buttons)) {
            itemOrderView.buttonContainer.setVisibility(View.VISIBLE);
            itemOrderView.buttonContainer.removeAllViews();
            for (int i = 0; i < commentItem.buttons.size(); ++i) {
                itemOrderView.buttonContainer.addView(this.createButtonView(order, i, commentItem.buttons.get(i)));
            }
        }
        else {
            itemOrderView.buttonContainer.setVisibility(View.GONE);
        }
        return itemOrderView;
    }
    
    private View createButtonView(final EvaluateOrdersResponse.CommentOrder order, final int index, final ItemButton button) {
        final TextView textView = new TextView(this.itemView.getContext());
        // Each button is fixed at 76 by 30 dp, converted to pixels. Every button after the first
        // gets a 5 dp left margin, so three buttons span 76, 5, 76, 5 and 76 dp across.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(this.itemView.getContext(), 76.0f), DensityUtils.dip2px(this.itemView.getContext(), 30.0f));
        if (index != 0) {
            layoutParams.setMargins(DensityUtils.dip2px(this.itemView.getContext(), 5.0f), 0, 0, 0);
        }
        // Gravity 17 is Gravity.CENTER.
        textView.setGravity(17);
        textView.setLayoutParams(layoutParams);
        textView.setText(button.text);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Navigates to the button's url, logs the button text, and posts "order_refresh"
                // so registered receivers can react after the action.
                Nav.from(EvaluatedDetailOrderViewHolder.this.itemView.getContext()).toUri(button.url);
                final Map<String, String> para = new HashMap<String, String>();
                para.put("shopId", order.shopId);
                para.put("shopUrl", order.shopUrl);
                para.put("orderId", order.orderId);
                para.put("title", button.text);
                WDUT.commitClickEvent("order_comment", para);
                WDMessager.getInstance().post("order_refresh");
            }
        });
        // A highLight of 1 gives the red background with white text (-1 is 0xFFFFFFFF); any other
        // value gives the normal background with the red colour resource, read through the
        // application context.
        if (button.highLight == 1) {
            textView.setBackgroundResource(R.drawable.wdb_order_evaluated_red_bg);
            textView.setTextColor(-1);
        }
        else {
            textView.setBackgroundResource(R.drawable.wdb_order_evaluated_normal_bg);
            textView.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_order_dominant_red_color));
        }
        return textView;
    }
    
    private void bindShop(final EvaluateOrdersResponse.CommentOrder order) {
        this.shopLogoView.showImgWithUri(order.shopLogo);
        this.shopNameView.setText(order.shopName);
        // The purple badge shows only when purpleLogo is non-empty; otherwise GONE removes its
        // space.
        if (TextUtils.isEmpty(order.purpleLogo)) {
            this.vipSignView.setVisibility(View.GONE);
        }
        else {
            this.vipSignView.setVisibility(View.VISIBLE);
            this.vipSignView.load(order.purpleLogo);
        }
        // The shop name is tappable only when shopUrl is non-empty and canJumpToShop is 1.
        // Otherwise the listener is cleared, so a reused holder keeps no handler from a previous
        // shop.
        if (!TextUtils.isEmpty(order.shopUrl) && order.canJumpToShop == 1) {
            final View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(final View v) {
                    // Prefers the native shop detail route keyed by shop_id; the hybrid page for
                    // shopUrl is used only when shopId is empty.
                    if (!TextUtils.isEmpty(order.shopId)) {
                        final Map parameters = new HashMap<>();
                        parameters.put("shop_id", "" + order.shopId);
                        WDBRoute.shopDetail(v.getContext(), parameters);
                    }
                    else {
                        HybridClient.request(v.getContext(), order.shopUrl);
                    }
                    final Map<String, String> para = new HashMap<String, String>();
                    para.put("shopId", order.shopId);
                    para.put("shopUrl", order.shopUrl);
                    para.put("orderId", order.orderId);
                    para.put("status", "\u5f85\u8bc4\u4ef7");
                    WDUT.commitClickEvent("order_shop", para);
                }
            };
            this.shopNameView.setOnClickListener(listener);
        }
        else {
            this.shopNameView.setOnClickListener(null);
        }
    }
}
