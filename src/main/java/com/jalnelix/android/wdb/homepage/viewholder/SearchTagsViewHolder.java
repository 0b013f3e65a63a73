/*
 * Binds a scrolling row of search category tags by passing the card model, its position and
 * tracking indexes to a CategoryTagsScrollView.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeSearchTagsModel;
import com.jalnelix.android.wdb.homepage.view.CategoryTagsScrollView;

public class SearchTagsViewHolder extends CardViewHolder<HomeSearchTagsModel> {

    private CategoryTagsScrollView scrollView;
    private Context context;

    public SearchTagsViewHolder(View itemView,Context context) {
        super(itemView);
        this.context = context;
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        scrollView = itemView.findViewById(R.id.scroller);
    }

    @Override
    public void bindData(int index, View itemView, ViewGroup parent, HomeSearchTagsModel model) {
        // A missing or empty tag list returns before any state is set, so the scroll view keeps
        // whatever it showed before.
        if(model==null||model.feed==null||model.feed.data==null||model.feed.data.isEmpty()){
            return;
        }
        setIndexes(model.frontType,model.cardId);
        // Both calls must come before setTagsModel, because the position, item index and card type
        // passed to it are read from them.
        setPosition(index);
        /*布局显示*/
        scrollView.setTagsModel(model,getPositionIndex(),getItemIndex(),getCardType(),model.catId+"");
    }
}
