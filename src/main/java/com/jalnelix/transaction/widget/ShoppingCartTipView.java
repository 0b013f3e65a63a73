/*
 * A tip bar that counts the cart items with promotions and steps through them one tap at a time.
 * setPromotions stores the list, resets the position and colours the count in the message. Each
 * tap on the bar advances currentIndex and reports the new item to the PromotionListener. A tap on
 * the close icon goes to the listener instead. Taps change nothing until a listener is registered
 * and setPromotions has supplied a list.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.cart.model.ItemPromotionModel;

import java.util.ArrayList;

/**
 * 购物车中有优惠商品时显示的提示
 */
public class ShoppingCartTipView extends FrameLayout implements View.OnClickListener {

    protected TextView tipText;
    protected ArrayList<ItemPromotionModel> promotions;
    /**
     * Index of the promotion last reported; -1 means none has been shown yet, so the first tap
     * reports item 0.
     */
    protected int currentIndex;

    protected PromotionListener listener;

    public ShoppingCartTipView(Context context) {
        this(context, null);
    }

    public ShoppingCartTipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShoppingCartTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_view_shopping_cart_tip, this);
        tipText = findViewById(R.id.text);
        findViewById(R.id.img_close).setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is told apart; any other click target, including the bar itself,
        // advances.
        if (view.getId() == R.id.img_close) {
            if (listener != null){
                listener.onCloseClicked();
            }
        } else {
            showNextPromotion();
        }
    }

    /**
     * 点击后，滚动到下个优惠商品
     * 注意：及时更新文案
     */
    private void showNextPromotion() {
        // Stops at the last item: with 3 promotions, taps report indexes 0, 1 and 2, and later
        // taps do nothing.
        if(listener != null && currentIndex < promotions.size() - 1){
            currentIndex++;
            // Becomes true once the final promotion is reported, so the listener can react to the
            // end of the list.
            boolean isLast = currentIndex == promotions.size() - 1;
            listener.onPromotionChanged(promotions.get(currentIndex) , isLast);

            tipText.setText("继续点击，查看下一件优惠商品");
        }
    }

    /**
     * 设置优惠商品列表并显示数量提示，之后的点击从第0个开始
     */
    public void setPromotions(ArrayList<ItemPromotionModel> promotions){
        this.promotions = promotions;
        // Resets the walk so a new list starts again from its first item.
        currentIndex = -1;
        String tipStr = "购物车中有 " + promotions.size() + " 件商品有优惠，点击查看";
        Spannable spannable = new SpannableString(tipStr);
        // Colours from index 5 up to 11 characters before the end; with 3 items the 19-character
        // text gets " 3 " (indexes 5 to 7) coloured, spaces included.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lib_transaction_red_light)),
                5, tipStr.length() - 11 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannable);
    }

    public void setScrollToPositionCallBack(PromotionListener listener){
        this.listener = listener;
    }

    public interface PromotionListener{
        void onPromotionChanged(ItemPromotionModel promotion , boolean isLast);
        void onCloseClicked();
    }
}
