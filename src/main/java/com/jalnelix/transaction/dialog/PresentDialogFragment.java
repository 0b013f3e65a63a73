package com.jalnelix.transaction.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.dialog.adapter.SelectPresentAdapter;
import com.jalnelix.transaction.vap.buy.model.PresentArea;
import com.jalnelix.transaction.vap.buy.model.PromotionCommodityItem;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of a promotion. On the order page (CONFIRM) the buyer chooses up to the allowed
 * count and the choice goes to the page on the "CONFIRM_PRESENT_SELECT" route; from the cart
 * (CART) the gifts are only shown.
 */
public class PresentDialogFragment extends BaseDialogFragment {

    public enum SourceType {
        CART, CONFIRM
    }

    private SourceType sourceType = SourceType.CONFIRM;
    private final SelectPresentAdapter adapter = new SelectPresentAdapter();
    private List<PromotionCommodityItem> presents = new ArrayList<>();
    private int maxSelectCount;
    private String title = "赠品";
    private String shopId;

    public static void showDialog(PresentDialogFragment fragment, Context context) {
        showFragment(fragment, context);
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
        adapter.setSourceType(sourceType);
    }

    public void setActivityInfo(String shopId, String actBizKey, String shopCode, String actId, String toolCodeView, int mjCycleLevel) {
        this.shopId = shopId;
        adapter.setShopInfo(shopId, shopCode, toolCodeView);
    }

    /**
     * The gifts a cart promotion gives; they are shown, not chosen.
     */
    public void setPresents(List<RefreshCartPromotionResp.SelectedItem> items) {
        presents = new ArrayList<>();
        if (items != null) {
            for (RefreshCartPromotionResp.SelectedItem item : items) {
                PromotionCommodityItem present = new PromotionCommodityItem();
                present.itemId = item.itemId;
                present.itemSkuId = item.skuId;
                present.itemName = item.name;
                present.itemHeadImg = item.picture;
                present.itemSkuTitle = item.spec;
                present.price = item.price;
                present.oriPrice = item.oriPrice;
                present.quantity = item.quantity == null ? 1 : item.quantity;
                present.activityId = item.activityId;
                present.isSelect = 1;
                present.isValid = 1;
                presents.add(present);
            }
        }
        maxSelectCount = presents.size();
    }

    public void setData(PresentArea presentArea, String shopId) {
        this.shopId = shopId;
        presents = presentArea == null || presentArea.presentItemList == null ? new ArrayList<PromotionCommodityItem>() : presentArea.presentItemList;
        maxSelectCount = presentArea == null ? 0 : presentArea.maxSelectCount;
        if (presentArea != null && presentArea.title != null) {
            title = presentArea.title;
        }
        adapter.setShopInfo(shopId, null, null);
    }

    public void setPresentData(PresentArea presentArea, String shopId) {
        setData(presentArea, shopId);
    }

    /**
     * Opens the sku page of a gift; the choice comes back through the page's messages.
     */
    public void showSkuPage(String url, PromotionCommodityItem item) {
        if (getContext() != null) {
            Nav.from(getContext()).toUri(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setPadding(36, 30, 36, 30);
        root.addView(titleView);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter.setDialogFragment(this);
        adapter.setSourceType(sourceType);
        adapter.updateItems(presents, maxSelectCount, sourceType == SourceType.CART);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(context);
        confirm.setText(sourceType == SourceType.CART ? "知道了" : "确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceType == SourceType.CONFIRM) {
                    ArrayList<PromotionCommodityItem> chosen = new ArrayList<>();
                    for (PromotionCommodityItem item : adapter.getItems()) {
                        if (item.isSelect == 1) {
                            chosen.add(item);
                        }
                    }
                    WDMessager.getInstance().post(WDMessage.builder().route("CONFIRM_PRESENT_SELECT")
                            .extra("shopId", shopId).extra("presents", chosen).build());
                }
                dismissDialog();
            }
        });
        root.addView(confirm);
        return root;
    }
}
