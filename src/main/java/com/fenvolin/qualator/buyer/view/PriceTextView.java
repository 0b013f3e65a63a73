/*
 * Shows a price split across two text views. The first holds the unit plus the part before the
 * first dot; the second holds the dot and the rest, and is hidden when there is no dot. init
 * inflates the layout and caches both views, which every other method then uses. setData uses the
 * wdb_rmb string as the unit, and the style setters and appendPrice act on both views.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 价格类组件
 */
public class PriceTextView extends RelativeLayout {

    private TextView integerView;
    private TextView decimalView;

    public PriceTextView(Context context) {
        super(context);
        init(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化数据
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_pricetext_layout, this);
        integerView = findViewById(R.id.price_integer);
        decimalView = findViewById(R.id.price_decimal);
    }

    /**
     * 设置商品真实价格
     */
    public void setData(String price) {
        setPriceText(price,getContext().getString(R.string.wdb_rmb));
    }

    /**
     * 设置显示价格
     */
    public void setPriceText(String price,CharSequence unit) {
        // An empty or null price clears the integer text and hides the decimal view, so the unit
        // is not shown either.
        if(TextUtils.isEmpty(price)){
            integerView.setText("");
            decimalView.setVisibility(GONE);
        } else {
            int idx = price.indexOf(".");
            // The unit replaces the existing text and the digits are appended after it; the
            // decimal part below replaces its existing text as well.
            integerView.setText(unit);
            // For example, "12.50" with unit "¥" shows "¥12" and ".50", and "1.2.3" splits at the
            // first dot into "¥1" and ".2.3". "8" shows "¥8" with the decimal view hidden.
            if (idx != -1) {
                integerView.append(price.substring(0, idx));
                decimalView.setVisibility(VISIBLE);
                decimalView.setText(price.substring(idx));
            }else{
                integerView.append(price);
                decimalView.setVisibility(GONE);
            }
        }
    }

    public void setTextColors(int color) {
        setIntegerAndDecimalColors(color,color);
    }

    public void setIntegerAndDecimalColors(int integerColor,int decimalColor){
        integerView.setTextColor(integerColor);
        decimalView.setTextColor(decimalColor);
    }

    public void setIntegerAndDecimalSizes(float integerSize,float decimalSize){
        // setTextSize(float) reads both sizes as sp.
        integerView.setTextSize(integerSize);
        decimalView.setTextSize(decimalSize);
    }

    public void setTextSpan(boolean isBold){
        integerView.getPaint().setFakeBoldText(isBold);
        decimalView.getPaint().setFakeBoldText(isBold);
    }

    public void appendPrice(CharSequence integerAppend,CharSequence decimalAppend){
        // This appends to the current texts, so it belongs after setPriceText, and the next
        // setPriceText replaces them. Appending to a hidden decimal view does not make it visible.
        integerView.append(integerAppend);
        decimalView.append(decimalAppend);
    }
}
