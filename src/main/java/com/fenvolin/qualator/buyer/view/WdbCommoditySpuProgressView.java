/*
 * Row showing one evaluation: a name, a WdbColorfulProBar set to a score, and a side text. The
 * side text reads either '优于' plus an advantage value, or the score followed by '分'. initViews
 * inflates the children once, and the getters expose them to callers that style them directly.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.CommodityEvaType;
import com.fenvolin.qualator.buyer.widget.WdbColorfulProBar;

public class WdbCommoditySpuProgressView extends LinearLayout {

    private TextView evaName;
    private WdbColorfulProBar bar;
    private TextView evaAdvantage;

    public WdbCommoditySpuProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public WdbCommoditySpuProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WdbCommoditySpuProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.wdb_first_page_score_progress, this);
        evaName = findViewById(R.id.eva_ability);
        bar = findViewById(R.id.eva_bar);
        evaAdvantage = findViewById(R.id.eva_advantage);
    }

    /**
     * The evaType must not be null; its score goes straight to the bar.
     */
    public void setScoreString(CommodityEvaType evaType) {
        evaName.setText(evaType.getEvaName());
        bar.setProgress(evaType.getEvaScore());
        evaAdvantage.setText("优于" + evaType.getAdvantage());
        evaAdvantage.setVisibility(VISIBLE);
    }

    /**
     * The first argument is the select color and the second the bar color; invalidate makes the
     * bar redraw with them.
     */
    public void setBarColors(@ColorInt int selectColor, @ColorInt int barColot) {
        bar.setBarColor(barColot);
        bar.setSelectColor(selectColor);
        bar.invalidate();
    }

    public void setScore(String name, int score) {
        evaName.setText(name);
        bar.setProgress(score);
        // Hiding and then showing in the same call leaves the text visible; for example, score 85
        // shows '85分'.
        evaAdvantage.setVisibility(GONE);
        evaAdvantage.setText( score + "分");
        evaAdvantage.setVisibility(VISIBLE);
    }

    public TextView getEvaName() {
        return evaName;
    }

    public TextView getEvaAdvantage() {
        return evaAdvantage;
    }

    public WdbColorfulProBar getBar() {
        return bar;
    }
}
