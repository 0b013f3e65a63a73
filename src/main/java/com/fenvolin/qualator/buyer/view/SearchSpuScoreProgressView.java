/*
 * Shows one evaluation row: a name, the score with a 分 suffix, and a progress bar filled to the
 * same score, all inflated from its own layout. Every constructor runs initView before setEvaluate
 * can fill the three views from an EvaluateType.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.productsearch.EvaluateType;

/**
 * 搜索-评价得分
 *
 */
public class SearchSpuScoreProgressView extends LinearLayout {

    private TextView nameView;
    private TextView scoreView;
    private ProgressBar scoreProgress;

    public SearchSpuScoreProgressView(Context context) {
        super(context);
        initView(context);
    }

    public SearchSpuScoreProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchSpuScoreProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.wdb_view_score_progress, this);
        nameView = findViewById(R.id.tv_name);
        scoreView = findViewById(R.id.tv_score);
        scoreProgress = findViewById(R.id.pb_score);
        // Centres the inflated children vertically inside this horizontal row.
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * One score feeds both views: evaScore 85 reads "85分" and puts the bar at 85. ProgressBar
     * clamps a value outside its range to the nearest bound.
     */
    public void setEvaluate(EvaluateType _evaluateType){
        nameView.setText(_evaluateType.evaName);
        scoreView.setText(_evaluateType.evaScore+"分");
        scoreProgress.setProgress(_evaluateType.evaScore);
    }
}
