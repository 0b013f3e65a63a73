/*
 * A two-option pay-method selector for one item, where the price type is "0" for none, "1" for the
 * first option and "2" for the second. Each selection is stored, shown as a highlight on one
 * option and broadcast through WDMessager as a "sku_pay_method_change" event carrying the item id
 * and type. setPayMethods or setPayMethodsWithType should run before any tap, because the event
 * carries the stored item id.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.event.SkuDialogPayMethodChangeEvent;

//支付方式选择
public class SkuDialogPayMethodView extends ConstraintLayout {

    private final static int SECOND_METHOD_CODE = 2;

    private TextView firstText;
    private TextView secondText;
    private String itemId;
    /**
     * Starts at "0", meaning no option is selected.
     */
    private String priceType = "0";

    public SkuDialogPayMethodView(Context context) {
        super(context);
        initView();
    }

    public SkuDialogPayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SkuDialogPayMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.lib_transaction_sku_dialog_pay_method_layout, this, true);

        firstText = view.findViewById(R.id.pay_method_first_txt);
        secondText = view.findViewById(R.id.pay_method_second_txt);
        firstText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a selected option clears the choice to "0"; otherwise it selects that
                // option, and selectPriceType removes the other option's highlight. For example,
                // with the first option selected, a tap on the second gives "2".
                selectPriceType(firstText.isSelected() ? "0" : "1");
            }
        });

        secondText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPriceType(secondText.isSelected() ? "0" : "2");
            }
        });
    }

    /**
     * 设置支付方式
     *
     * @param itemId     商品id
     * @param payMethods 支付方式文案，至少2个值，第一个对应类型1，第二个对应类型2
     */
    public void setPayMethods(String itemId, String[] payMethods) {
        setPayMethodsWithType(itemId, payMethods, "");
    }

    /**
     * 设置支付方式
     *
     * @param itemId     商品id
     * @param payMethods 支付方式文案，至少2个值，第一个对应类型1，第二个对应类型2
     * @param type       支付方式选中type
     */
    public void setPayMethodsWithType(String itemId, String[] payMethods, String type) {
        // An empty id or fewer than two texts hides the view and leaves the stored item id and
        // selection unchanged.
        if (TextUtils.isEmpty(itemId) || payMethods == null || payMethods.length < 2) {
            setVisibility(GONE);
        } else {
            this.itemId = itemId;
            // Only the first two texts are used; any further entries are ignored.
            for (int i = 0; i < payMethods.length; i++) {
                if (i == 0) {
                    firstText.setText(payMethods[i]);
                } else if (i == 1) {
                    secondText.setText(payMethods[i]);
                }
            }
            // An empty or "0" type keeps the current selection and posts no event; any other type
            // is selected and broadcast.
            if (!TextUtils.isEmpty(type) && !TextUtils.equals(type, "0")) {
                selectPriceType(type);
            }
            setVisibility(VISIBLE);
        }
    }

    /**
     * 选中价格类型：0都不选，1选第一个方式，2选第二个方式
     */
    public void selectPriceType(String type) {
        this.priceType = type;
        // A type other than "1" or "2" removes both highlights but is still stored and posted.
        firstText.setSelected(type.equals("1"));
        secondText.setSelected(type.equals("2"));

        SkuDialogPayMethodChangeEvent event = new SkuDialogPayMethodChangeEvent();
        event.itemId = itemId;
        event.priceType = type;
        // The event is posted on every call, even when the type has not changed.
        WDMessager.getInstance().post("sku_pay_method_change", event);
    }

    public String getPriceType() {
        return priceType;
    }


    /**
     * Only the second option can be disabled; the current selection is left as it is.
     */
    public void setSecondEnabled(boolean enable) {
        secondText.setEnabled(enable);
    }
}
