/*
 * Binds one order awaiting a review into a list row: a shop header, one sub-view per ordered item,
 * and action buttons for each item. bindOrder is the entry point; it calls bindShop and bindItems,
 * then makes the whole row open the order detail page. Every click path both navigates and sends a
 * click-tracking event carrying the order's shop id, shop URL and order id. Because holders are
 * recycled, each bind rebuilds the item views and sets or clears the shop-name listener, rather
 * than adding to what a previous order left behind.
 */
package melrelor.order.holder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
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

public class EvaluateOrderViewHolder extends BaseViewHolder {

    private LinearLayout ordersContent;
    private WDImageView headImg;
    private TextView shopNameTv;
    private TextView goToDetailTv;

    private WdImageView purpleVipSign;

    public EvaluateOrderViewHolder(View itemView) {
        super(itemView);
        headImg = itemView.findViewById(R.id.head_wdiv);
        shopNameTv = itemView.findViewById(R.id.shop_name_tv);
        goToDetailTv = itemView.findViewById(R.id.go_to_detail_tv);
        ordersContent = itemView.findViewById(R.id.orders_content);
        purpleVipSign = itemView.findViewById(R.id.purple_vip_sign);
    }

    /**
     * Each call replaces the row's click listener, so a recycled row opens the order it was last
     * bound to.
     */
    public void bindOrder(final EvaluateOrdersResponse.CommentOrder order){
        bindShop(order);
        bindItems(order);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail route is built from a single orderId argument under the order_detail
                // route name.
                final Map<String, String> args = new HashMap<String, String>();
                args.put("orderId", order.orderId);
                RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("order_detail", args));

                Map<String, String> maps = new HashMap<>();
                maps.put("shopId", order.shopId);
                maps.put("shopUrl", order.shopUrl);
                maps.put("orderId", order.orderId);
                // The status sent with this event is a fixed value, the same one that bindShop's
                // shop-click event sends.
                maps.put("status", "待评价");
                WDUT.commitClickEvent("order_detail", maps);
            }
        });
    }

    private void bindItems(EvaluateOrdersResponse.CommentOrder order) {
        // Removes the views from the previous bind; without this, a recycled row would show the
        // old order's items followed by the new ones.
        ordersContent.removeAllViews();

        // order.items must be non-null; an empty list leaves the container with no children.
        for(int i=0; i < order.items.size(); i++){
            ordersContent.addView(createItemView(order, order.items.get(i)));
        }
    }

    /**
     * Creates a fresh EvaluatedOrderView for each item; the buttons are given the enclosing order
     * so their clicks can report its ids.
     */
    private View createItemView(final EvaluateOrdersResponse.CommentOrder order, EvaluateOrdersResponse.CommentItem item){
        EvaluatedOrderView view = new EvaluatedOrderView(itemView.getContext());

        view.itemImage.load(item.imgHead);
        view.titleView.setText(item.itemTitle);

        // An item with no buttons sets the container to GONE so it takes no space; otherwise the
        // container's old children are cleared before adding one view per button.
        if(!CollectionUtil.isEmpty(item.buttons)){
            view.buttonContainer.setVisibility(View.VISIBLE);
            view.buttonContainer.removeAllViews();

            for(int i=0;i < item.buttons.size(); i++){
                view.buttonContainer.addView(createButtonView(order, i, item.buttons.get(i)));
            }
        }else{
            view.buttonContainer.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * curPosition is the button's index within its item and only decides the left margin.
     */
    private View createButtonView(final EvaluateOrdersResponse.CommentOrder order, int curPosition, final ItemButton button){
        TextView buttonView = new TextView(itemView.getContext());
        // Fixed size of 76 by 30 dp, converted to pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(itemView.getContext(), 76), DensityUtils.dip2px(itemView.getContext(), 30));

        // Every button after the first gets a 5 dp left gap, so with three buttons the gaps come
        // only before the second and the third.
        if(curPosition != 0){
            params.setMargins(DensityUtils.dip2px(itemView.getContext(), 5), 0, 0, 0);
        }

        buttonView.setGravity(Gravity.CENTER);
        buttonView.setLayoutParams(params);
        buttonView.setText(button.text);
        buttonView.setTypeface(Typeface.DEFAULT_BOLD);

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the button's own url through Nav, then tracks the tap with the button text
                // as its title.
                Nav.from(itemView.getContext()).toUri(button.url);

                Map<String, String> maps = new HashMap<>();
                maps.put("shopId", order.shopId);
                maps.put("shopUrl", order.shopUrl);
                maps.put("orderId", order.orderId);
                maps.put("title", button.text);
                WDUT.commitClickEvent("order_comment", maps);

                // After navigating and tracking, posts an order_refresh message through WDMessager
                // to whatever subscribes to it.
                WDMessager.getInstance().post("order_refresh");
            }
        });

        // highLight equal to 1 gives the red filled style with white text; any other value,
        // including 0, falls through to the normal style.
        if(button.highLight == 1){
            buttonView.setBackgroundResource(R.drawable.wdb_order_evaluated_red_bg);
            buttonView.setTextColor(0xFFFFFFFF);
        }else{
            //普通样式
            buttonView.setBackgroundResource(R.drawable.wdb_order_evaluated_normal_bg);
            buttonView.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_order_dominant_red_color));
        }

        return buttonView;
    }

    private void bindShop(final EvaluateOrdersResponse.CommentOrder order) {
        headImg.showImgWithUri(order.shopLogo);
        shopNameTv.setText(order.shopName);

        // The purple sign is shown only when purpleLogo is non-empty; otherwise it is GONE.
        if(TextUtils.isEmpty(order.purpleLogo)){
            purpleVipSign.setVisibility(View.GONE);
        }else{
            purpleVipSign.setVisibility(View.VISIBLE);
            purpleVipSign.load(order.purpleLogo);
        }

        //点击店铺跳转
        if(!TextUtils.isEmpty(order.shopUrl) && order.canJumpToShop == 1) {
            // Built only when shopUrl is non-empty and canJumpToShop is 1.
            final View.OnClickListener shopListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefers the native shop page keyed by shopId; shopUrl is opened through
                    // HybridClient only when shopId is empty.
                    if(!TextUtils.isEmpty(order.shopId)){
                        Map map = new HashMap();
                        map.put("shop_id", "" + order.shopId);
                        WDBRoute.shopDetail(v.getContext(), map);
                    }else {
                        HybridClient.request(v.getContext(), order.shopUrl);
                    }

                    Map<String, String> maps = new HashMap<>();
                    maps.put("shopId", order.shopId);
                    maps.put("shopUrl", order.shopUrl);
                    maps.put("orderId", order.orderId);
                    maps.put("status", "待评价");
                    WDUT.commitClickEvent("order_shop", maps);
                }
            };

            shopNameTv.setOnClickListener(shopListener);
        }else{
            // Clears a listener that a previous bind may have set, so a recycled row whose shop
            // can't be opened won't open the old shop.
            shopNameTv.setOnClickListener(null);
        }
    }


}
