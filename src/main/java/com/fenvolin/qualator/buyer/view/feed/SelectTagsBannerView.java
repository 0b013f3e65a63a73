/*
 * Shows one page of a paged banner as two tag cards side by side. setPage and setPagePosition
 * should be called before setTags, because setTags passes page*2 and page*2+1 as the cards'
 * positions, together with pagePosition, to SelectTagsItemView.bind. The from and rcType values go
 * straight through to both cards.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;

import java.util.List;

public class SelectTagsBannerView extends LinearLayout {

    private List<HomeTagItemBean> tags;
    private SelectTagsItemView[] items;
    private Context context;
    private int pagePosition;
    private int page;

    /**
     * Child view ids in the same order as the items array, which holds exactly two cards.
     */
    public final static int[] itemIds = new int[]{
            R.id.wdb_item_one, R.id.wdb_item_two};

    public SelectTagsBannerView(Context context) {
        super(context);
        init(context);
    }

    public SelectTagsBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View.inflate(getContext(), R.layout.wdb_select_tags_banner, this);
        items = new SelectTagsItemView[2];
        for (int i = 0; i < itemIds.length; i++) {
            items[i] = (SelectTagsItemView) findViewById(itemIds[i]);
        }
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTags(final List<HomeTagItemBean> tags ,String from,String rcType) {
        // A null or empty list returns early and leaves both cards as previously bound.
        if(tags==null||tags.isEmpty()){
            return;
        }
        this.tags = tags;
        if (this.tags.size() > 0) {
            // Page 3 gives positions 6 and 7 to its two cards.
            items[0].bind(tags.get(0), from,getPage()*2,pagePosition,rcType);
            items[0].setVisibility(View.VISIBLE);
        }else{
            items[0].setVisibility(View.INVISIBLE);
        }
        if (this.tags.size() > 1) {
            items[1].bind(tags.get(1), from,getPage()*2+1,pagePosition,rcType);
            items[1].setVisibility(View.VISIBLE);
        }else{
            // With a single tag the second card becomes INVISIBLE and keeps its half of the width.
            items[1].setVisibility(View.INVISIBLE);
        }
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return true;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
