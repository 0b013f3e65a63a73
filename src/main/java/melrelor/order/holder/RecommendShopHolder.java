/*
 * Binds a horizontally scrolling row of recommended shops, inflating one child view per entry in
 * listModel.data.shopList. createShopView builds each child in one of two forms. viewType 1 shows
 * a badge count, badge image and title, and opens shop.redirectUrl through HybridClient. Any other
 * viewType shows the shop logo, name and optional tag, routes to the similar-shops page and
 * records a click event. The row is rebuilt from scratch on every bind.
 */
package melrelor.order.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.RecommendItemListModel;
import com.jalnelix.android.wdb.order.model.response.similarshop.RecommendShopListResponse;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class RecommendShopHolder extends BaseViewHolder {

    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;

    public RecommendShopHolder(View itemView) {
        super(itemView);
        scrollView = itemView.findViewById(R.id.scrollview);
        contentLayout = itemView.findViewById(R.id.scrollview_content);
    }

    public void bindShops(RecommendItemListModel listModel) {
        // keep the parent from taking over horizontal scroll gestures
        scrollView.getParent().requestDisallowInterceptTouchEvent(true);
        // Old children are removed first, since a recycled holder would otherwise append a second
        // set of shops to the row.
        contentLayout.removeAllViews();
        for (int i = 0; i < listModel.data.shopList.size(); i++) {
            contentLayout.addView(createShopView(listModel.data.shopList.get(i)));
        }
    }

    private View createShopView(final RecommendShopListResponse.ShopInfo shop) {
        // Inflating against contentLayout with attachToRoot false gives the child that parent's
        // layout params, while bindShops does the adding itself.
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_order_item_recommend_shop, contentLayout, false);
        WdImageView itemHead = view.findViewById(R.id.shop_head);
        TextView itemName = view.findViewById(R.id.shop_name_tv);
        TextView itemDesc = view.findViewById(R.id.tag_desc_tv);
        if (shop.viewType == 1) {
            // Shows progress as myBadgeCount/badgeCount, so 3 of 10 badges gives "3/10". The
            // description keeps its inflated visibility because each view is freshly inflated.
            itemDesc.setText(String.valueOf(shop.myBadgeCount) + "/" + String.valueOf(shop.badgeCount));
            itemDesc.setBackgroundResource(R.drawable.wdb_order_bg_mud_tank_tab);
            itemHead.load(shop.lastBadgeImg);
            itemName.setText(shop.title);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(v.getContext(), shop.redirectUrl);
                }
            });

        } else {
            itemHead.load(shop.shopLogo);
            itemName.setText(shop.shopName);
            if (shop.tag != null) {
                itemDesc.setVisibility(View.VISIBLE);
                itemDesc.setText(shop.tag.name);
                itemDesc.setBackgroundResource(R.drawable.wdb_order_bg_highlight_recommend_shop_tab);
            } else {
                // Without a tag, the description takes no space in the layout.
                itemDesc.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> arg = new HashMap<>();
                    // The shopId goes into the similar_shops route as a query parameter. The click
                    // event gets the same id, plus the tag name when there is one.
                    arg.put("shopId", shop.shopId);
                    RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("vdo/similar_shops", arg));
                    HashMap<String, String> args = new HashMap<>(1);
                    args.put("shopId", shop.shopId);
                    if (shop.tag != null) {
                        args.put("tagTitle", shop.tag.name);
                    }
                    WDUT.commitClickEvent("adskcard_shop", args);
                }
            });

        }
        return view;
    }
    private void setTabBackground(TextView tab, int colorType) {
        int res;
        // default falls through to case 1, so any colorType other than 2 gets the highlight
        // background: 0 or 3 give highlight, and 2 gives normal.
        switch (colorType) {
            default:
            case 1:
                res = R.drawable.wdb_order_bg_highlight_recommend_shop_tab;
                break;
            case 2:
                res = R.drawable.wdb_order_bg_normal_recommend_shop_tab;
                break;
        }
        tab.setBackgroundResource(res);
    }
}
