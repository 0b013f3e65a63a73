package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.util.LogUtil;

/**
 * @Description: 网格 Item 间距装饰处理类
 */
public class ExtItemDecoration extends RecyclerView.ItemDecoration {

    protected int spacing;  //间距
    protected int spanCount; //列数
    boolean reverse = false;
    int verticalSpacing; //行间距

    public ExtItemDecoration(int spanCount, int spacing, int verticalSpacing) {
        super();
        this.verticalSpacing = verticalSpacing;
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // item position
        //列
        int column = position % spanCount;

        if (reverse) {
            // Outer edges get padding too. spanCount 3, spacing 30 gives left/right 30/10, 20/20,
            // 10/30, and neighbouring gaps add up to 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top offset, so the rows below it are separated by a single
            // verticalSpacing.
            if (position < spanCount) { // top edge
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing; // item bottom
        } else {
            // Outer edges get no padding. spanCount 3, spacing 30 gives 0/20, 10/10, 20/0, so each
            // cell loses 20 and all widths match.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing; // item bottom
        }
        LogUtil.getLogger().d("ExtItemDecoration position" + position + "---" + outRect.toShortString());
    }

}
