/*
 * A tag view that handles its own clicks. A tag whose link type is "outsidelink" opens its link
 * through AppUtil. Any other tag opens the product search results screen with the tag's keyword,
 * its category id and a fixed "lab" flag.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.activity.search.SearchProductResultActivity;
import com.fenvolin.qualator.buyer.entity.ThemeTag;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 单个专场标签
 *
 */
public class ThemeTagView extends LinearLayout implements View.OnClickListener{
    private ThemeTag tag;

    @Override
    public void onClick(View v) {
        // With the constant on the left, a null linkType goes to the search branch; tag itself
        // must be non-null.
        if("outsidelink".equals(tag.linkType)) {
            AppUtil.jumpToAppPage(getContext(), tag.link, 0);
        } else {
            Intent intent = new Intent(getContext(), SearchProductResultActivity.class);
            intent.putExtra("keyword", tag.keyword);
            intent.putExtra("taobaoCategoryId", tag.categoryId);
            intent.putExtra("flag", "lab");
            getContext().startActivity(intent);
        }
    }

    protected ThemeTagView() {
        super(null);
    }

}
