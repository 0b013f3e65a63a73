package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeJiuGongGeModel;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.jalnelix.android.wdb.homepage.widget.DynamicCellDoubleCardLayout;
import com.jalnelix.android.wdb.homepage.widget.DynamicCellListCardLayout;

import java.util.List;

/**
 * Channel grid: the big cell on top, then the small cells two to a row.
 */
public class NineGridViewHolder extends CardViewHolder<HomeJiuGongGeModel> {
    private static final int SMALL_CELLS_PER_ROW = 2;

    private final Context context;
    private DynamicCellListCardLayout bigCell;
    private LinearLayout smallCells;

    public NineGridViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        bigCell = view.findViewById(R.id.nine_grid_big_cell);
        smallCells = view.findViewById(R.id.nine_grid_small_cells);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, HomeJiuGongGeModel model) {
        super.bindData(position, convertView, parent, model);
        smallCells.removeAllViews();
        if (model == null || model.feed == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        setIndexes(model.frontType, model.cardId);
        SudokuParam param = new SudokuParam();
        param.pageIndex = getPositionIndex();
        param.utId = getCardType();
        param.screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
        if (model.feed.bigModelView != null) {
            bigCell.setVisibility(View.VISIBLE);
            bigCell.bindData(model.feed.bigModelView, param);
        } else {
            bigCell.setVisibility(View.GONE);
        }
        List<HomeJiuGongGeModel.HomeJiuGongGeChildModel> smallModels = model.feed.smallModelViews;
        if (smallModels == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < smallModels.size(); i++) {
            if (i % SMALL_CELLS_PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(SMALL_CELLS_PER_ROW);
                smallCells.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            DynamicCellDoubleCardLayout cell = new DynamicCellDoubleCardLayout(context);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            cell.bindData(smallModels.get(i), param);
        }
    }
}
