/*
 * A guide bubble whose left margin places it a set fraction of the way across the screen;
 * setGuideText() fills its text.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;

public class TabGuideView extends RelativeLayout {

    private TextView guideText;
    private Context context;

    public TabGuideView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        int density22 = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 22);
        int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        // Multiplying before dividing keeps the fraction from truncating to 0. On a 1080-pixel
        // screen with density 3, the result is 1080*3/10 = 324, minus 22dp (66 px), giving a
        // margin of 258 px.
        int marginLeft = screenWidth * 3 / 10 - density22;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = marginLeft;
        this.setLayoutParams(lp);

        LayoutInflater.from(context).inflate(R.layout.wdb_homepage_tab_guide, this, true);
        guideText = findViewById(R.id.guide);
    }

    public void setGuideText(String text) {
        this.guideText.setText(text);
    }
}
