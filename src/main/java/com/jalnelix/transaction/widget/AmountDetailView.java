/*
 * Overlay panel that lists discount rows and closes itself through a close icon. The constructors
 * inflate the layout and wire the close icon. setDiscounts then rebuilds the list on each call:
 * first the TransactionDiscount rows from unavailable, then the ShopDiscount rows from canUse. A
 * row is clickable only when it has something to pick, and a tap hands the discount to the
 * SkuDiscountCallback and logs a "discountEntrance" click. The CloseListener passed to
 * setDiscounts is kept in a field that the close icon reads.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.DiscountItemView;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.TransactionDiscount;

import java.util.ArrayList;

import melrelor.discount.SkuDiscountCallback;

public class AmountDetailView extends FrameLayout {

    private LinearLayout contentLayout;

    private VIcon closeIcon;

    /**
     * Stays null until setDiscounts runs; the close icon checks for null before notifying.
     */
    private CloseListener closeListener;

    public interface CloseListener{
        void onClose();
    }

    public AmountDetailView(Context context) {
        super(context);
        initView();
    }

    public AmountDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each call replaces the stored CloseListener and removes all earlier rows, so the panel shows
     * only the lists from the latest call. A null list adds no rows.
     */
    public void setDiscounts(ArrayList<TransactionDiscount> unavailable, ArrayList<ShopDiscount> canUse, final SkuDiscountCallback callback, CloseListener closeListener) {
        this.closeListener = closeListener;
        contentLayout.removeAllViews();
        for (int i = 0; unavailable != null && i < unavailable.size(); i++) {
            final TransactionDiscount discount = unavailable.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_speed_order_discount_item, contentLayout, false);
            DiscountItemView discountItemView = itemView.findViewById(R.id.discount_item);
            discountItemView.setData(discount);
            // A row is clickable only if unOptionList has entries or optionList has two or more.
            // With an empty unOptionList and one option the row is fixed; with two options it can
            // be tapped.
            if (CollectionUtil.isEmpty(discount.getUnOptionList())
                    && (CollectionUtil.isEmpty(discount.getOptionList()) || discount.getOptionList().size() <= 1)) {
                discountItemView.setClickable(false);
            } else {
                discountItemView.setClickable(true);
                discountItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // callback is read only inside these click handlers, so it is reached only
                        // when a clickable row is tapped.
                        callback.platformDiscountSel(discount, "");
                        WDUT.trackClickEvent("discountEntrance");
                    }
                });
            }
            contentLayout.addView(itemView);
        }

        for (int i = 0; canUse != null && i < canUse.size(); i++) {
            final ShopDiscount shopDiscount = canUse.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_speed_order_discount_item, contentLayout, false);
            DiscountItemView discountItemView = itemView.findViewById(R.id.discount_item);
            discountItemView.setData(shopDiscount);
            if (CollectionUtil.isEmpty(shopDiscount.getUnOptionList())
                    && (CollectionUtil.isEmpty(shopDiscount.getOptionList()) || shopDiscount.getOptionList().size() <= 1)) {
                discountItemView.setClickable(false);
            } else {
                discountItemView.setClickable(true);
                discountItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shop rows call discountSel with the ShopDiscount alone, unlike the
                        // platform rows above.
                        callback.discountSel(shopDiscount);
                        WDUT.trackClickEvent("discountEntrance");
                    }
                });
            }
            contentLayout.addView(itemView);
        }
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_amount_detail_layout, this);
        closeIcon = findViewById(R.id.close_btn);
        closeIcon.setIconData("&#xe738;");
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel before notifying, so the listener sees it already gone.
                setVisibility(GONE);
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        // contentLayout must be found here because setDiscounts adds its rows into it.
        contentLayout = findViewById(R.id.ll_content);

        // swallow clicks so they don't reach views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
