/*
 * A horizontal header row with four sort choices: all, hot, discount and price. A tap marks that
 * choice as selected, clears the other three, and then reports a numeric category code and a
 * SortType to the SortCallback. Repeated taps on the price item cycle sortType between UP and
 * DOWN, and the arrow icons follow it. Tapping any other item puts sortType back to DEFAULT. If no
 * callback has been set, taps still change the selection but report nothing.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * @Description : 商品类目头部
 */
public class ShopCategoryHeaderView extends LinearLayout implements View.OnClickListener{
    /**
     * Passes a null attribute set, so the view is built only from the inflated layout.
     */
    public ShopCategoryHeaderView(Context context){
        this(context,null);
    }

    public ShopCategoryHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopCategoryHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation has to happen here, because every field that onClick and resetSelection use is
        // looked up inside initViews.
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.wei_shop_category_header_layout, this);
        setOrientation(HORIZONTAL);
        allText= findViewById(R.id.category_all);
        hotText= findViewById(R.id.category_hot);
        discountText= findViewById(R.id.category_discount);
        priceLayout =  findViewById(R.id.category_price_layout);
        priceText= findViewById(R.id.category_price);
        sortUpIcon = findViewById(R.id.sort_up);
        sortDownIcon = findViewById(R.id.sort_down);

        allText.setOnClickListener(this);
        hotText.setOnClickListener(this);
        discountText.setOnClickListener(this);
        priceLayout.setOnClickListener(this);

        // resetSelection also clears the other items and gives sortType its first value. Until
        // that call, sortType is null.
        allText.setSelected(true);
        resetSelection();
    }

    /**
     * Each branch updates the price part through setPriceLayoutSelect before calling
     * handleCategoryClick, so the callback receives the sortType that has already been advanced or
     * reset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.category_all:
                allText.setSelected(true);
                hotText.setSelected(false);
                discountText.setSelected(false);
                setPriceLayoutSelect(false);
                handleCategoryClick(allText);
                break;
            case R.id.category_hot:
                allText.setSelected(false);
                hotText.setSelected(true);
                discountText.setSelected(false);
                setPriceLayoutSelect(false);
                handleCategoryClick(hotText);
                break;
            case R.id.category_discount:
                allText.setSelected(false);
                hotText.setSelected(false);
                discountText.setSelected(true);
                setPriceLayoutSelect(false);
                handleCategoryClick(discountText);
                break;
            // The first tap on price moves DEFAULT to UP and reports (5, UP). A second tap reports
            // (5, DOWN), and a third reports (5, UP) again. After a tap elsewhere, price starts
            // again from UP.
            case R.id.category_price_layout:
                allText.setSelected(false);
                hotText.setSelected(false);
                discountText.setSelected(false);
                setPriceLayoutSelect(true);
                handleCategoryClick(priceLayout);
                break;
        }

    }

    /**
     * Only the selection flags and sortType are reset here. The callback is not notified.
     */
    public void resetSelection(){
        sortType = SortType.DEFAULT;
        allText.setSelected(true);
        hotText.setSelected(false);
        discountText.setSelected(false);
        priceLayout.setSelected(false);
    }

    /**
     * A null view or a missing callback ends the call with nothing reported.
     */
    private void handleCategoryClick(View view){
        if (view == null || callback  == null){
            return;
        }
        if (view == priceLayout){
            callback.onSortChanged(getCategoryCode(view),sortType);
        }else {
            // Every choice other than price always reports DEFAULT.
            sortType = SortType.DEFAULT;
            callback.onSortChanged(getCategoryCode(view), sortType);
        }
    }


    public SortType getSortType(){
        return sortType;
    }

    /**
     * The mapping is all → 0, hot → 1, discount → 4 and price → 5. Any other id falls through to
     * 0, the same value as all.
     */
    private int getCategoryCode(View v){
        int result=0;
        switch (v.getId()){
            case R.id.category_all:
                break;
            case R.id.category_hot:
                result=1;
                break;
            case R.id.category_discount:
                result=4;
                break;
            case R.id.category_price_layout:
                result=5;
                break;
        }
        return result;
    }


    /**
     * A false argument means another item was chosen: sortType drops to DEFAULT and both arrows
     * are cleared. A true argument advances the cycle and lights the matching arrow.
     */
    private void setPriceLayoutSelect(boolean isSelected){
        if (!isSelected){
            sortType=SortType.DEFAULT;
        }else {
            sortType = nextSortType(sortType);
        }

        priceText.setSelected(isSelected);
        if (sortType==SortType.UP) {
            sortUpIcon.setSelected(true);
            sortDownIcon.setSelected(false);
        }else if (sortType==SortType.DOWN) {
            sortUpIcon.setSelected(false);
            sortDownIcon.setSelected(true);
        }else {
            sortUpIcon.setSelected(false);
            sortDownIcon.setSelected(false);
        }
    }

    /**
     * DOWN goes to UP and UP goes to DOWN. DEFAULT, and also null, go to UP.
     */
    private SortType nextSortType(SortType last){
        return last == SortType.DOWN ? SortType.UP : last == SortType.UP ? SortType.DOWN : SortType.UP;
    }

    public void setCategoryCallback(SortCallback callback){
        this.callback = callback;
    }

    /**
     * keyVaue receives the code from getCategoryCode, and seltype receives the current sortType.
     */
    public interface SortCallback{
        void onSortChanged(int keyVaue,SortType seltype);
    }

    private TextView allText;
    private TextView hotText;
    private TextView discountText;
    private TextView priceText;
    private ImageView sortUpIcon;
    private ImageView sortDownIcon;
    private View priceLayout;
    /**
     * Read by getSortType, so callers can poll the same value the callback last received.
     */
    private SortType sortType;
    private SortCallback callback;



    public enum  SortType{
        DEFAULT,UP,DOWN
    }



}
