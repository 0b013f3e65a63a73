package com.jalnelix.transaction.order;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.PriceType;

/**
 * One item row of the order page: name, sku, price, the pay type, and the count with its minus
 * and plus buttons when the count may be edited. The count stays within the minimum and the
 * limit the item names.
 */
public class OrderItemView extends LinearLayout {

    public interface OnNumChangeListener {
        void onNumChanged(int quantity);
    }

    public interface OnPriceTypeClickListener extends View.OnClickListener {
    }

    /**
     * A click on a title bar's back view.
     */
    public interface LeftBackClickListener extends View.OnClickListener {
    }

    private TextView nameView;
    private TextView skuView;
    private TextView priceView;
    private TextView priceTypeView;
    private TextView countView;
    private Button minusButton;
    private Button plusButton;
    private LinearLayout countLayout;

    private ItemOrderModel item;
    private boolean editable;
    private int showMode;
    private OnNumChangeListener numChangeListener;
    private OnPriceTypeClickListener priceTypeClickListener;

    public OrderItemView(Context context) {
        super(context);
        init();
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int pad = TransactionUtil.Companion.dip2px(12);
        setPadding(pad, pad / 2, pad, pad / 2);
        nameView = text(15, "#333333");
        skuView = text(12, "#999999");
        priceTypeView = text(12, "#E4393C");
        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        priceView = new TextView(getContext());
        priceView.setTextColor(Color.parseColor("#E4393C"));
        bottom.addView(priceView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countLayout = new LinearLayout(getContext());
        countLayout.setOrientation(HORIZONTAL);
        countLayout.setGravity(Gravity.CENTER_VERTICAL);
        minusButton = new Button(getContext());
        minusButton.setText("减");
        countView = new TextView(getContext());
        countView.setGravity(Gravity.CENTER);
        countView.setMinWidth(TransactionUtil.Companion.dip2px(32));
        plusButton = new Button(getContext());
        plusButton.setText("加");
        countLayout.addView(minusButton);
        countLayout.addView(countView);
        countLayout.addView(plusButton);
        bottom.addView(countLayout);
        addView(bottom);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(-1);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(1);
            }
        });
        priceTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceTypeClickListener != null) {
                    priceTypeClickListener.onClick(v);
                }
            }
        });
    }

    private TextView text(int sp, String color) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(Color.parseColor(color));
        addView(view);
        return view;
    }

    public void setOrderItem(ItemOrderModel item, boolean editable) {
        this.item = item;
        this.editable = editable;
        if (item == null) {
            return;
        }
        nameView.setText(item.getItemName());
        skuView.setText(item.getItemSkuTitle());
        skuView.setVisibility(TextUtils.isEmpty(item.getItemSkuTitle()) ? GONE : VISIBLE);
        priceView.setText(getContext().getString(R.string.lib_transaction_yuan) + TransactionUtil.doublePrecision(item.getPrice()));
        PriceType checked = null;
        if (item.priceTypes != null) {
            for (PriceType type : item.priceTypes) {
                if (type != null && type.isChecked == 1) {
                    checked = type;
                }
            }
        }
        priceTypeView.setText(checked == null ? "" : checked.desc);
        priceTypeView.setVisibility(checked == null ? GONE : VISIBLE);
        countView.setText(String.valueOf(item.getQuantity()));
        refreshButtons();
    }

    /**
     * 0 shows the count buttons when the item may be edited; any other mode shows the count as
     * text only.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
        refreshButtons();
    }

    private boolean canEdit() {
        return editable && showMode == 0 && item != null && !"0".equals(item.getCanEditCount());
    }

    private int minimum() {
        int min = item == null ? 1 : TransactionUtil.safeStrToInt(item.getMinimumLimit());
        return Math.max(min, 1);
    }

    private int maximum() {
        int limit = item == null ? 0 : TransactionUtil.safeStrToInt(item.getLimitNum());
        int stock = item == null ? 0 : TransactionUtil.safeStrToInt(item.getStock());
        int max = Integer.MAX_VALUE;
        if (limit > 0) {
            max = limit;
        }
        if (stock > 0) {
            max = Math.min(max, stock);
        }
        return max;
    }

    private void refreshButtons() {
        boolean edit = canEdit();
        minusButton.setVisibility(edit ? VISIBLE : GONE);
        plusButton.setVisibility(edit ? VISIBLE : GONE);
        countView.setText(item == null ? "" : (edit ? "" : "x") + item.getQuantity());
        if (edit) {
            minusButton.setEnabled(item.getQuantity() > minimum());
            plusButton.setEnabled(item.getQuantity() < maximum());
        }
    }

    private void changeCount(int delta) {
        if (item == null || !canEdit()) {
            return;
        }
        long next = item.getQuantity() + delta;
        if (next < minimum()) {
            TransactionUtil.showToast(getContext().getString(R.string.lib_transaction_item_num_least_one));
            return;
        }
        if (next > maximum()) {
            TransactionUtil.showToast("不能购买更多了哦");
            return;
        }
        if (numChangeListener != null) {
            numChangeListener.onNumChanged((int) next);
        }
    }

    public void setNumChangeListener(OnNumChangeListener listener) {
        this.numChangeListener = listener;
    }

    public void setOnPriceTypeCLickListener(OnPriceTypeClickListener listener) {
        this.priceTypeClickListener = listener;
    }
}
