/*
 * Inflates one search tag item and styles it by its position. The first tag (index 0) gets a 12dp
 * left padding and shows its icon, while every other tag gets 4dp on both sides with the icon
 * hidden. setTagData only replaces the text.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;

public class HomeTagViewWrapper extends LinearLayout
{
    private TextView tagText;
    private View icon;

    public HomeTagViewWrapper(Context context, int index)
    {
        super(context);
        initViews(index);
    }

    private void initViews(int index)
    {
        inflate(getContext(), R.layout.wdb_homepage_search_tag_item, this);

        int padLeft = AppUtil.DensityUtil.dip2px(getContext(), 12f);
        int padRight = AppUtil.DensityUtil.dip2px(getContext(), 4f);
        if (index == 0)
        {
            // The bottom padding is 1 pixel, not 1dp, since setPadding takes pixels.
            setPadding(padLeft, 0, padRight, 1);
        }
        else
        {
            setPadding(padRight, 0, padRight, 1);
        }

        tagText = findViewById(R.id.tag);
        icon = findViewById(R.id.icon);
        icon.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }

    public void setTagData(String tagData)
    {

        // A null value leaves the previous text in place.
        if (null == tagData)
        {
            return;
        }

        tagText.setText(tagData);

    }

}
