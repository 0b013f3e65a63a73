/*
 * Fills the search-result header: the shop count capped at "999+", the view count drawn as one
 * dark tile per character, and an optional description line. Every constructor calls initView, and
 * bindSearchResult can be called again because it clears the old tiles first.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.search.RespSearchItemResult;
import com.fenvolin.qualator.buyer.util.AppUtil;
import melrelor.buyertip.AppUtil2;

/**
 * 逛街-顶部搜索结果
 *
 */
public class ShopStreetHeadView extends LinearLayout {

    // 游客数容器
    private LinearLayout touristNumContainer;
    private TextView shopNumView;
    private TextView descView;

    public ShopStreetHeadView(Context context) {
        super(context);
        initView();
    }

    public ShopStreetHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopStreetHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_view_head_shop_street, this);
        touristNumContainer = findViewById(R.id.ll_tourist_num_content);
        shopNumView = findViewById(R.id.tv_shop_num);
        descView = findViewById(R.id.tv_dec);
    }

    /**
     * Null or empty hides the description line; otherwise only the text is set and visibility is
     * left as it is.
     */
    public void setDescription(String description){
        if( !TextUtils.isEmpty(description) ){
            descView.setText(description);
        }else {
            descView.setVisibility(GONE);
        }
    }

    /**
     * 绑定数据
     */
    public void bindSearchResult(RespSearchItemResult searchResult){
        // Counts below 1000 show as they are, so 999 shows "999" and 1000 or more shows "999+".
        if( searchResult.getTotalCount() < 1000){
            shopNumView.setText(""+searchResult.getTotalCount());
        }else {
            shopNumView.setText("999+");
        }
        // Each character of the view count becomes its own tile, so 1204 yields four tiles reading
        // 1, 2, 0 and 4.
        String strTouristNum = String.valueOf(searchResult.getViewCount());
        // Clears earlier tiles so rebinding replaces the number instead of appending to it.
        touristNumContainer.removeAllViews();
        for (int i = 0; i < strTouristNum.length(); i++) {
            char digit = strTouristNum.charAt(i);
            TextView tv = createDigitView(i, digit);
            touristNumContainer.addView(tv);
        }
    }

    /**
     * Builds one tile 15 by 20 through DensityUtil.dpToPx, with white centred 16sp text on an
     * opaque dark grey background.
     */
    private TextView createDigitView(int position, char digit) {
        TextView view = new TextView(getContext());
        view.setBackgroundColor(0xff333333);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);

        LinearLayout.LayoutParams lp = new LayoutParams(AppUtil2.DensityUtil.dpToPx(AppUtil.getAppContext(),15), AppUtil2.DensityUtil.dpToPx(AppUtil.getAppContext(),20));
        // Only tiles after the first get the 2.5 left margin, so gaps fall between digits and none
        // before the first.
        if (position > 0) {
            lp.setMargins(AppUtil2.DensityUtil.dpToPx(AppUtil.getAppContext(),2.5f), 0, 0, 0);
        }
        view.setLayoutParams(lp);
        view.setText(digit + "");

        return view;
    }
}
