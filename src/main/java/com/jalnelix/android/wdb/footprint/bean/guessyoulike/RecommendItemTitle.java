package com.jalnelix.android.wdb.footprint.bean.guessyoulike;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.footprint.bean.FootPrintCard;

/**
 * A "guess you like" row under the goods footprints. The title row is one without an item
 * (target type 7); a recommended item is target type 8.
 */
public class RecommendItemTitle extends RecommendItemModel implements FootPrintCard {
    public static final int TARGET_TYPE_TITLE = 7;
    public static final int TARGET_TYPE_ITEM = 8;

    @Override
    public int getTargetType() {
        return TextUtils.isEmpty(itemId) ? TARGET_TYPE_TITLE : TARGET_TYPE_ITEM;
    }
}
