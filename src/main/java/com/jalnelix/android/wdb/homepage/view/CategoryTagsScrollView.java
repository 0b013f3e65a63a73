/*
 * Shows a card's hot-search tags as a horizontal row and turns a tap into a search. setTagsModel
 * stores the card's context fields and hands the tag strings to the base scroller, which calls
 * createView and bindView for each item. Each bound tag gets a click listener that reports a
 * "hotWord" click event with those stored fields and then opens goods search with the tag as
 * keyword.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.model.HomeSearchTagsModel;
import com.jalnelix.android.wdb.homepage.widget.HomeHorizontalScrollView;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class CategoryTagsScrollView extends HomeHorizontalScrollView {
    public String sourceName;
    public String position;
    public String cardType;
    public String catId;
    public int tagCount;

    public CategoryTagsScrollView(Context context) {
        this(context, null);
    }

    public CategoryTagsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagsModel(HomeSearchTagsModel tagsModel, String position, String sourceName, String cardType, String catId) {
        // A null or empty feed leaves both the stored fields and the tags already shown untouched.
        if (tagsModel == null || tagsModel.feed == null || tagsModel.feed.data == null || tagsModel.feed.data.isEmpty()) {
            return;
        }
        this.sourceName = sourceName;
        this.cardType = cardType;
        this.catId = catId;
        this.position = position;
        this.tagCount = tagsModel.feed.data.size();
        super.setDatas(tagsModel.feed.data);
    }

    @Override
    public View createView(Context context, int position) {
        return createTagView(context, position);
    }

    @Override
    public void bindView(View view, Object tagName, int position) {
        // Items come from feed.data and must be Strings; any other type fails this cast.
        bindTagView((HomeTagViewWrapper) view, (String) tagName, position);
    }

    public HomeTagViewWrapper createTagView(Context context, int position) {
        return new HomeTagViewWrapper(context, position);
    }

    /**
     * A null tag leaves the view without text or a click listener.
     */
    public void bindTagView(HomeTagViewWrapper view, final String tagName, final int position) {
        if (tagName == null) {
            return;
        }
        view.setTagData(tagName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHotWordClick(tagName, position);
            }
        });
    }

    /**
     * positionIndex is the card's position stored by setTagsModel, while levelIndex is the tag's
     * own index, so tapping the third tag sends "2".
     */
    private void onHotWordClick(String hotWord, int position) {
        Map<String, String> values = new HashMap<>();
        values.put("hotWord", hotWord);
        values.put("catId", catId);
        values.put("positionIndex", this.position);
        values.put("cardType", cardType);
        values.put("levelIndex", "" + position);
        WDUT.commitClickEvent("hotWord", values);
        Map<String, String> params = new HashMap<>();
        params.put("keyword", hotWord);
        WDBRoute.searchGoods(AppUtil.getAppContext(), null, params);
    }
}
