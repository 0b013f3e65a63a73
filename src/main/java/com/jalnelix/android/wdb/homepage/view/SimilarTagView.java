/*
 * Fills a horizontal feed row with recommended-tag cells. The base class asks createChildView()
 * for each cell and updateView() to fill it. Those calls create SimilarTagCellView instances and
 * bind each HomeTagItemBean together with the spoor value shared by the whole row. setTagData()
 * stores that value, trims the list and passes it to setDatas().
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.ui.AbsFeedHorizontalScrollTestB;
import com.jalnelix.android.wdb.homepage.model.CategoryTagsBean;
import com.jalnelix.android.wdb.homepage.model.HomeTagItemBean;

import java.util.List;

public class SimilarTagView extends AbsFeedHorizontalScrollTestB {

    private String titleText;
    private String subTitle;
    private String spoor;

    private final int maxItems = 20;

    private int dataState = 0;

    @Override
    public View createChildView(Context context, int position) {
        return createCellView(context, position);
    }

    @Override
    public void updateView(View view, Object data, int position) {
        // Both casts rely on two things: the list given to setDatas() holds HomeTagItemBean
        // objects, and the child views come from createChildView().
        bindCellData((SimilarTagCellView) view, (HomeTagItemBean) data, position);
    }

    public SimilarTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimilarTagView(Context context) {
        this(context, null);
    }

    public void setTagData(CategoryTagsBean tags, String spoor) {
        // On null or empty input the method returns before touching spoor, so the previous data
        // and tracking value stay in place.
        if (tags == null || tags.labelCards == null || tags.labelCards.isEmpty()) {
            return;
        }
        this.spoor = spoor;
        List list = tags.labelCards;
        dataState = 1;
        // A list of 35 cards is cut to its first 20. subList returns a view backed by the original
        // list, and any exception it throws is ignored, leaving the full list.
        if (list.size() > maxItems) {
            try {
                list = list.subList(0, maxItems);
            } catch (Exception e) {
            }
        }
        super.setDatas(list);
    }

    public SimilarTagCellView createCellView(Context context, int position) {
        return new SimilarTagCellView(context, position);
    }

    public void bindCellData(SimilarTagCellView cellView, HomeTagItemBean data, int position) {
        cellView.bind(data, spoor);
    }
}
