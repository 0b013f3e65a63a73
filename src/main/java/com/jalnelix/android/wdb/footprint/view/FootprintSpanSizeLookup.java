/*
 * Sets each grid item's span size from its card's target type: type 3 takes one span and every
 * other type takes three.
 */
package com.jalnelix.android.wdb.footprint.view;

import androidx.recyclerview.widget.GridLayoutManager;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.footprint.bean.FootPrintCard;
import melrelor.footprint.FootprintAdapter2;

/**
 * 自定义SpanSizeLoopup
 */
public class FootprintSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    FootprintAdapter2 adapter;

    public FootprintSpanSizeLookup(FootprintAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {

        // Reads the adapter's data list directly; the position must be within it and the element
        // must be a FootPrintCard, or the get or the cast throws.
        FootPrintCard data = (FootPrintCard) adapter.getData().get(position);
        int num = 0;
        int test = data.getTargetType();
        if (test == 3) {
            num = 1;
        } else {
            num = 3;
        }
        // Logs on every lookup, and GridLayoutManager can ask for span sizes many times during one
        // layout pass.
        LogUtil.getLogger().d("getSpanSize---num=" + num + "---:position=" + position + "---:size=" + adapter.getData().size());
        return num;
    }
}
