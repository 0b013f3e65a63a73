/*
 * Shows a row of tag cards. The inflating constructor builds one TagItem for each child of the
 * content_product layout. Each child must be a ViewGroup whose first child is the image and whose
 * second is the title. bind fills at most three cards from the tag list. A click opens the shop
 * tag detail page with the tag's name and id, then commits a click event with the card's index.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.TagView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签商品holder
 */
public class TagProductHolder extends BaseSearchHolder {

    /**
     * One entry per child of content_product, in layout order; stays null when the single-argument
     * constructor is used.
     */
    protected List<TagItem> itemViews;

    public TagProductHolder(View itemView) {
        super(itemView);
    }

    public TagProductHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_tag_product, parent, false));

        itemViews = new ArrayList<>();
        LinearLayout contentProduct = itemView.findViewById(R.id.content_product);
        // The casts below throw ClassCastException if the layout's children do not follow the
        // container/image/title shape.
        for (int i = 0; i < contentProduct.getChildCount(); i++) {
            TagItem item = new TagItem();
            item.container = (ViewGroup) contentProduct.getChildAt(i);
            item.image = (WdImageView) item.container.getChildAt(0);
            item.title = (TextView) item.container.getChildAt(1);

            itemViews.add(item);
        }

    }

    public void bind(final int position, List<TagView> tagViewList) {
        // Stops at three tags or the end of the list, whichever comes first. Cards past the list
        // size keep their previous image, text and listener, and at least as many children as
        // bound tags must exist.
        for (int i = 0; i < tagViewList.size() && i < 3; i++) {
            final TagView tagView = tagViewList.get(i);
            final TagItem item = itemViews.get(i);

            item.image.load(tagView.imgUrl);
            String text = "#" + tagView.name;
            // Falls back to a near-black colour. A value such as "0xFF3366" is rewritten to
            // "#FF3366" for parseColor. A null or unparsable colour throws, the exception is
            // printed, and the fallback stays.
            int color = 0xFF151515;
            try {
                color = Color.parseColor(tagView.color.replace("0x", "#"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.title.setTextColor(color);
            item.title.setText(text);

            // Copies the loop index into a final local so the click listener can capture it.
            final int idx = i;
            item.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("tagName", tagView.name);
                    args.putString("tagId", tagView.id);
                    // Routes with the application context rather than the view's context.
                    WDBRoute.shopTagDetail(Globals.getApplication(), args);
                    trackTagClick(tagView, idx);
                }
            });

        }
    }

    private void trackTagClick(TagView tagView, int position) {
        Map<String, String> args = new HashMap<>();
        putBaseData(args);
        args.put("tagId", tagView.id);
        // Sends the zero-based card index as a string, so the first card reports "0".
        args.put("levelIndex", position + "");
        WDUT.commitClickEvent("SS_tagcard_tag", args);
    }

    public class TagItem {
        public ViewGroup container;
        public WdImageView image;
        public TextView title;
    }

}
