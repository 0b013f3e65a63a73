package com.jalnelix.transaction.cart;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.event.SkuDialogPayMethodChangeEvent;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.SkuModel;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoReq;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoResp;

import java.util.ArrayList;
import java.util.List;

/**
 * The sku dialog of an item: pick a sku and a count, then add to the cart, buy now, or (from a
 * cart row) change the row. buy_type "0" offers cart and buy, "1" cart, "2" buy, "3" changes the
 * cart row that the sku_event names and answers on the "sku_select" route.
 */
public class SkuDialogActivity extends BaseDialogActivity {

    public static final String EXTRA_SKU_EVENT = "sku_event";

    private String itemId;
    private String skuId;
    private String buyType = "0";
    private String priceType = "";
    private SkuEvent inputEvent;
    private final List<SkuModel> skus = new ArrayList<>();
    private SkuModel selected;
    private int count = 1;
    private int limit;

    private LinearLayout skuLayout;
    private TextView priceView;
    private TextView countView;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavLink link = NavHelper.parseIntent(getIntent());
        SimpleArrayMap<String, String> query = link == null ? null : link.getQueryParams();
        if (query != null) {
            itemId = query.get("item_id");
            skuId = query.get("sku_id");
            if (!TextUtils.isEmpty(query.get("buy_type"))) {
                buyType = query.get("buy_type");
            }
        }
        Object event = getIntent().getSerializableExtra(EXTRA_SKU_EVENT);
        if (event instanceof SkuEvent) {
            inputEvent = (SkuEvent) event;
            count = Math.max(1, inputEvent.skuNum);
            if (inputEvent.priceType != null) {
                priceType = inputEvent.priceType;
            }
        }
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }
        WDMessager.getInstance().register(this);
        setContentView(buildView());
        loadItem();
    }

    @Override
    protected void onDestroy() {
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = TransactionUtil.Companion.dip2px(16);
        root.setPadding(pad, pad, pad, pad);
        priceView = new TextView(this);
        priceView.setTextColor(Color.parseColor("#E4393C"));
        priceView.setTextSize(18);
        root.addView(priceView);
        statusView = new TextView(this);
        statusView.setTextColor(Color.parseColor("#999999"));
        root.addView(statusView);
        ScrollView scroll = new ScrollView(this);
        skuLayout = new LinearLayout(this);
        skuLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(skuLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout countRow = new LinearLayout(this);
        Button minus = new Button(this);
        minus.setText("减");
        countView = new TextView(this);
        countView.setPadding(pad, 0, pad, 0);
        Button plus = new Button(this);
        plus.setText("加");
        countRow.addView(minus);
        countRow.addView(countView);
        countRow.addView(plus);
        root.addView(countRow);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(-1);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(1);
            }
        });
        LinearLayout actions = new LinearLayout(this);
        if ("3".equals(buyType)) {
            actions.addView(actionButton("确定", "3"));
        } else {
            if (!"2".equals(buyType)) {
                actions.addView(actionButton("加入购物车", "1"));
            }
            if (!"1".equals(buyType)) {
                actions.addView(actionButton("立即购买", "2"));
            }
        }
        root.addView(actions);
        showCount();
        return root;
    }

    private Button actionButton(String text, final String action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act(action);
            }
        });
        return button;
    }

    private void loadItem() {
        statusView.setText("加载中...");
        GetItemInfoReq req = new GetItemInfoReq();
        req.setItemId(itemId);
        req.setIsMutilSku("true");
        ThorService.getCommonThorServer().getItemInfo(req, new ThorCallback<GetItemInfoResp>() {
            @Override
            public void onSuccess(ThorStatus status, GetItemInfoResp resp) {
                if (!isFinishing()) {
                    onItemLoaded(resp);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (!isFinishing()) {
                    statusView.setText(TextUtils.isEmpty(e.getDescription()) ? "加载失败,请稍后重试" : e.getDescription());
                }
            }
        });
    }

    private void onItemLoaded(GetItemInfoResp resp) {
        statusView.setText("");
        if (resp == null) {
            return;
        }
        limit = resp.limitCount;
        priceView.setText(getString(R.string.lib_transaction_yuan) + TransactionUtil.doublePrecision(resp.itemPrice));
        skus.clear();
        if (resp.skuList != null) {
            skus.addAll(resp.skuList);
        }
        selected = null;
        for (SkuModel sku : skus) {
            if (sku != null && !TextUtils.isEmpty(skuId) && skuId.equals(sku.skuId)) {
                selected = sku;
            }
        }
        if (selected == null && skus.size() == 1) {
            selected = skus.get(0);
        }
        showSkus();
    }

    private void showSkus() {
        skuLayout.removeAllViews();
        for (final SkuModel sku : skus) {
            TextView row = new TextView(this);
            row.setText(sku.skuTitle + "  " + getString(R.string.lib_transaction_yuan) + TransactionUtil.doublePrecision(sku.skuPrice)
                    + (TextUtils.isEmpty(sku.skuStock) ? "" : "  库存" + sku.skuStock));
            row.setPadding(0, 20, 0, 20);
            row.setTextColor(sku == selected ? Color.parseColor("#E4393C") : Color.parseColor("#333333"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = sku;
                    if (count > maxCount()) {
                        count = Math.max(1, maxCount());
                    }
                    showSkus();
                    showCount();
                }
            });
            skuLayout.addView(row);
        }
        if (selected != null) {
            priceView.setText(getString(R.string.lib_transaction_yuan) + TransactionUtil.doublePrecision(selected.skuPrice));
        }
    }

    private int maxCount() {
        int max = Integer.MAX_VALUE;
        if (selected != null && !TextUtils.isEmpty(selected.skuStock)) {
            max = TransactionUtil.safeStrToInt(selected.skuStock);
        }
        if (limit > 0) {
            max = Math.min(max, limit);
        }
        return max;
    }

    private void changeCount(int delta) {
        int next = count + delta;
        if (next < 1) {
            TransactionUtil.showToast(getString(R.string.lib_transaction_item_num_least_one));
            return;
        }
        if (next > maxCount()) {
            TransactionUtil.showToast(limit > 0 && next > limit ? "你购买的商品超过限购数量" : "你购买的商品库存有限");
            return;
        }
        count = next;
        showCount();
    }

    private void showCount() {
        countView.setText(String.valueOf(count));
    }

    private void act(String action) {
        if (!skus.isEmpty() && selected == null) {
            TransactionUtil.showToast("请选择规格");
            return;
        }
        String chosenSku = selected == null ? "" : selected.skuId;
        if ("1".equals(action)) {
            WdTransaction.getInstance().addCart(itemId, chosenSku, String.valueOf(count));
        } else if ("2".equals(action)) {
            WdTransaction.getInstance().showOrderConfirmation(itemId + "_" + count + "_" + (chosenSku == null ? "" : chosenSku)
                    + "_" + ("0".equals(priceType) ? "" : priceType), "", "", "", "");
        } else {
            SkuEvent result = new SkuEvent();
            result.skuItemId = itemId;
            result.skuModel = selected;
            result.skuId = chosenSku;
            result.skuTitle = selected == null ? "" : selected.skuTitle;
            result.skuNum = count;
            result.priceType = TextUtils.isEmpty(priceType) ? "0" : priceType;
            if (inputEvent != null) {
                result.extra = inputEvent.extra;
                result.fromType = inputEvent.fromType;
            }
            WDMessager.getInstance().post("sku_select", result);
        }
        finish();
    }

    public void onPayMethodChangeEvent(WDMessage message) {
        Object value = message == null ? null : message.getValue();
        if (value instanceof SkuDialogPayMethodChangeEvent && TextUtils.equals(((SkuDialogPayMethodChangeEvent) value).itemId, itemId)) {
            priceType = ((SkuDialogPayMethodChangeEvent) value).priceType;
        }
    }
}
