package com.jalnelix.transaction.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.event.SkuDialogPayMethodChangeEvent;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;

/**
 * Buy now for one item: shows the chosen sku and count, lets the count change, and hands the
 * item on to the order confirm page. The pay type picked in the sku dialog and an installment
 * picked here go along.
 */
public class SpeedSkuDialogActivity extends BaseDialogActivity {

    private String itemId;
    private String skuId;
    private String skuTitle;
    private String priceType = "";
    private int count = 1;
    private Bundle installment;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavLink link = NavHelper.parseIntent(getIntent());
        SimpleArrayMap<String, String> query = link == null ? null : link.getQueryParams();
        if (query != null) {
            itemId = query.get("item_id");
            skuId = query.get("sku_id");
            skuTitle = query.get("sku_title");
            count = Math.max(1, TransactionUtil.safeStrToInt(query.get("count")));
        }
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }
        WDMessager.getInstance().register(this);
        setContentView(buildView());
    }

    @Override
    protected void onDestroy() {
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    private View buildView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = TransactionUtil.Companion.dip2px(16);
        root.setPadding(pad, pad, pad, pad);
        TextView sku = new TextView(this);
        sku.setText(TextUtils.isEmpty(skuTitle) ? "默认规格" : skuTitle);
        root.addView(sku);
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
                if (count <= 1) {
                    TransactionUtil.showToast("宝贝数量不能少于1件");
                    return;
                }
                count--;
                showCount();
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                showCount();
            }
        });
        Button buy = new Button(this);
        buy.setText("立即购买");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(buy);
        showCount();
        return root;
    }

    private void showCount() {
        countView.setText(String.valueOf(count));
    }

    /**
     * The item as the order confirm page reads it: itemId_count_skuId_payType.
     */
    String buildItems() {
        return itemId + "_" + count + "_" + (skuId == null ? "" : skuId) + "_"
                + ("0".equals(priceType) ? "" : priceType);
    }

    private void confirm() {
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putExtra(OrderConfirmActivity.EXTRA_ITEMS, buildItems());
        if (installment != null) {
            intent.putExtra(OrderConfirmActivity.EXTRA_INSTALLMENT, installment);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The installment the buyer picked; INVALID_INSTALLMENT clears it.
     */
    public void installmentChange(Bundle result) {
        installment = result == null || result.getBoolean("INVALID_INSTALLMENT", false) ? null : result;
    }

    public void onPayMethodChangeEvent(WDMessage message) {
        Object value = message == null ? null : message.getValue();
        if (value instanceof SkuDialogPayMethodChangeEvent) {
            SkuDialogPayMethodChangeEvent event = (SkuDialogPayMethodChangeEvent) value;
            if (TextUtils.equals(event.itemId, itemId) && event.priceType != null) {
                priceType = event.priceType;
            }
        }
    }
}
