/*
 * Shows an SPU evaluation block: the average score, an optional ranking line and up to three
 * evaluation-type progress rows. A tap on the block goes to SpuClickListener. bind stores the item
 * and shop beans and passes evaluatingSPUInfo to bindSpu. bindSpu hides this whole view when the
 * data lacks a score or a type list; otherwise it fills the rows in list order.
 */
package com.fenvolin.qualator.buyer.view.spu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.fenvolin.qualator.buyer.model.commodity.CommodityEvaType;
import com.fenvolin.qualator.buyer.model.commodity.CommodityEvaluatingSPU;
import com.fenvolin.qualator.buyer.model.commodity.CommodityShopInfoBean;
import com.fenvolin.qualator.buyer.view.WdbCommoditySpuProgressView;

import java.util.List;

public class CommodityEvaView extends LinearLayout {

    /**
     * Package-private and set by bind. Both stay null until a non-null response arrives.
     */
    CommodityShopInfoBean shopDetail;
    CommodityDetailBean itemDetail;
    /**
     * The three public rows map to list positions 0, 1 and 2 in bindSpu.
     */
    public WdbCommoditySpuProgressView type1Progress;
    public WdbCommoditySpuProgressView type2Progress;
    public WdbCommoditySpuProgressView type3Progress;
    private TextView scoreView;
    public TextView itemNameView;
    
    private View splitLine;
    
    private View spuLayout;

    public CommodityEvaView(Context context) {
        super(context);
        initViews();
    }

    public CommodityEvaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommodityEvaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommodityEvaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_commodity_spu_evalua_view, this);
        spuLayout = findViewById(R.id.spu_layout);
        itemNameView = (TextView) findViewById(R.id.item_name);
        type1Progress = (WdbCommoditySpuProgressView) findViewById(R.id.eva_type1);
        type2Progress = (WdbCommoditySpuProgressView) findViewById(R.id.eva_type2);
        type3Progress = (WdbCommoditySpuProgressView) findViewById(R.id.eva_type3);
        scoreView = (TextView) findViewById(R.id.spu_point);
        splitLine  = findViewById(R.id.split_spu_layout);

        // The listener receives this view itself.
        spuLayout.setOnClickListener(new SpuClickListener(this));
    }

    /**
     * A null response is ignored. A non-null one must carry a non-null itemDetail, since
     * evaluatingSPUInfo is read from it directly.
     */
    public void bind(CommodityDetailResponse itemDetailResponse){
        if (itemDetailResponse != null) {
            itemDetail = itemDetailResponse.itemDetail;
            shopDetail = itemDetailResponse.shopDetail;
            //bind spu info
            CommodityEvaluatingSPU evaluatingSPU = itemDetail.evaluatingSPUInfo;
            bindSpu(evaluatingSPU);
        }
    }

    private void bindSpu(CommodityEvaluatingSPU evaluatingSPU){
        // The whole view is hidden when the SPU bean is null, its average score is empty, or its
        // type list is null.
        if (evaluatingSPU == null || TextUtils.isEmpty(evaluatingSPU.getAveScore()) ||
                evaluatingSPU.getEvaTypes() == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(evaluatingSPU.getAveScore())) {
                scoreView.setText(evaluatingSPU.getAveScore());
            }
            // The ranking line is written only when both the ranking and the type count are
            // positive. For example, ranking 3 gives 排名第 3. Otherwise the layout's text stays.
            if (evaluatingSPU.getRanking() > 0 && evaluatingSPU.getEvaTypesCount() > 0) {
                itemNameView.setText("排名第 " + evaluatingSPU.getRanking());
            }
            List<CommodityEvaType> types = evaluatingSPU.getEvaTypes();
            if (types != null && types.size() > 0) {
                // Only the first three types fill rows, and any beyond index 2 are ignored. With
                // two types, rows 1 and 2 are set and made visible, while row 3 keeps its layout
                // visibility.
                for (int i = 0; i < types.size(); i++) {
                    CommodityEvaType type = types.get(i);
                    if (i == 0) {
                        type1Progress.setEvaType(type);
                        type1Progress.setVisibility(VISIBLE);
                    } else if (i == 1) {
                        type2Progress.setEvaType(type);
                        type2Progress.setVisibility(VISIBLE);
                    } else if (i == 2) {
                        type3Progress.setEvaType(type);
                        type3Progress.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }
}
