/*
 * Shows a category model's label cards in a SimilarTagView, passing the feed and spoor straight to
 * it on bind.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CategoryTagsModel;
import com.jalnelix.android.wdb.homepage.view.SimilarTagView;

/**
 * 类似标签banner
 */

public class SimilarTagViewHolder extends CardViewHolder<CategoryTagsModel> {

    private SimilarTagView tagView;

    public SimilarTagViewHolder(View view) {
        super(view);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        tagView = view.findViewById(R.id.tag_view);
    }

    @Override
    public void bindData(int position, View parentView, ViewGroup parent, CategoryTagsModel model) {
        // Missing or empty label cards return before setPosition, so the position and the tag
        // view's content stay as the previous bind left them. setIndexes is never called, so
        // itemIndex and cardType are not set by this holder.
        if (model == null || model.feed == null || model.feed.labelCards == null || model.feed.labelCards.isEmpty()) {
            return;
        }
        setPosition(position);
        tagView.setTagData(model.feed, model.spoor);
    }
}
