/*
 * Shows up to three seller tags in a row of three inflated TextViews, filled in list order. A view
 * is hidden when its tag is null, has no name or would not fit in the row width. setTags needs a
 * known width: it takes it from the layout params, and when those give none it marks the tags
 * pending so that onMeasure reruns setTags once a measured width arrives. The placeholder must be
 * set before setTags to appear, while the city is read only when a tag is clicked. A click calls
 * the listener first, then opens the shop tag detail page with the tag's name, id, same-city flag
 * and city.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SellerTagInfo;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.List;

public class HomeShopTagLayout extends LinearLayout {

    private TextView firstTagView;
    private TextView secondTagView;
    private TextView thirdTagView;
    private List<TextView> tagViews;

    private List<SellerTagInfo> tags;

    private Context context;

    /**
     * Width in pixels that the tags must fit into; it stays 0 until known and is kept once
     * positive.
     */
    private int layoutWidth;

    /**
     * Set when setTags ran before a width was known; onMeasure clears it when it replays the
     * stored tags.
     */
    private boolean pendingTags;

    private OnTagClickListener tagClickListener;

    private String city;

    public HomeShopTagLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public HomeShopTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.wdb_homepage_shoptag_layout, this);
        setOrientation(LinearLayout.HORIZONTAL);

        this.context = context;

        firstTagView = findViewById(R.id.shop_tag1);
        secondTagView = findViewById(R.id.shop_tag2);
        thirdTagView = findViewById(R.id.shop_tag3);
        tagViews = new ArrayList<>();
        tagViews.add(firstTagView);
        tagViews.add(secondTagView);
        tagViews.add(thirdTagView);
    }

    public OnTagClickListener getTagClickListener() { return tagClickListener; }

    public void setTagClickListener(OnTagClickListener tagClickListener) { this.tagClickListener = tagClickListener; }

    /**
     * Does nothing, not even hide views, when no tags are held. Otherwise it empties the very list
     * passed to setTags, since that list is kept by reference, and then hides all three views.
     */
    public void clearTags() {
        if (tags==null || tags.isEmpty()) {
            return;
        }

        tags.clear();
        for (int i = 0; i < tagViews.size(); i++) {
            tagViews.get(i).setVisibility(GONE);
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTags(List<SellerTagInfo> list) {
        if (list == null) {
            return;
        }

        tags = list;

        // MATCH_PARENT and WRAP_CONTENT are negative here, so only a fixed pixel width lets tags
        // be filled at once; layout params must already be set, or getLayoutParams() returns null.
        if (layoutWidth == 0) {
            layoutWidth = getLayoutParams().width;
        }
        if (layoutWidth <= 0) {
            // The list is already stored, so onMeasure can replay it later.
            pendingTags = true;
            return;
        }


        // Index i carries over between the loops: with two tags, views 0 and 1 are filled and the
        // second loop hides view 2; a fourth tag onward is ignored.
        int i = 0;
        for ( ; i < tags.size() && i < tagViews.size(); i++) {
           setTagText(i);
        }

        for ( ; i < tagViews.size(); i++) {
            tagViews.get(i).setVisibility(GONE);
        }
    }

    private String placeHolder;

    private void setTagText(final int i) {
        if (tagViews == null || tagViews.size() <= i || null == tags || tags.size() <= i) {
            return;
        }

        TextView tv = tagViews.get(i);
        final SellerTagInfo tagInfo = tags.get(i);

        tv.setVisibility(VISIBLE);
        if (tagInfo == null) {
            tv.setVisibility(GONE);
            return;
        }

        // A value of 1 marks a same-city tag, which gets the left icon and no placeholder prefix.
        if (tagInfo.cityWide == 1) {
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_homepage_same_city_ic),
                    null, null, null);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // mutate() gives this view its own drawable state, so recoloring it does not change other
        // views that load the same background.
        GradientDrawable gd = (GradientDrawable) context.getResources().getDrawable(R.drawable.wdb_homepage_bg_home_tag_new).mutate();
        gd.setColor(HomeUiUtil.parseTagColor(tagInfo.tagBgColor));
        tv.setBackgroundDrawable(gd);

        // canFitTag measures the earlier views' current text, so views must be filled in index
        // order, as setTags does.
        if (TextUtils.isEmpty(tagInfo.tagName) || !canFitTag(i, tagInfo.tagName)) {
            tv.setVisibility(GONE);
            return;
        }

        String text = tagInfo.tagName;
        if (tagInfo.cityWide != 1 && !TextUtils.isEmpty(placeHolder)) {
            text = placeHolder + text;
        }
        tv.setText(text);
        tv.setVisibility(VISIBLE);

        // Each fill replaces the previous listener, so a click always reports the tag last shown
        // in this view.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tagInfo);
                }
                Bundle bundle = new Bundle();
                bundle.putString("tagName", tagInfo.tagName);
                bundle.putString("tagId", String.valueOf(tagInfo.tagId));
                bundle.putInt("cityWide", tagInfo.cityWide);
                bundle.putString("city", city);
                WDBRoute.shopTagDetail(AppUtil.getAppContext(), bundle);
            }
        });
    }

    /**
     * Replays the pending tags once the measure spec carries a positive width; the stored width
     * then lets setTags fill views without deferring again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (layoutWidth > 0 && pendingTags) {
            this.layoutWidth = layoutWidth;
            pendingTags = false;
            setTags(tags);
        }
    }

    /**
     * Sums the shown text (placeholder included) and horizontal padding of the visible children
     * before i, plus each one's left margin after the first, all measured with the first tag's
     * paint. The tag fits only if the total stays below layoutWidth. For example, 208px of earlier
     * tags plus a 92px tag in a 300px row is hidden. Any exception counts as a fit.
     */
    private boolean canFitTag(int i, String tag) {
        try {
            int totalWidth = 0;
            int placeHolderWidth = 0;

            // All widths are measured with the first view's paint, which matches the others as
            // long as text size is changed through setTextSize, since that updates all three
            // views.
            Paint tp = firstTagView.getPaint();
            if (!TextUtils.isEmpty(placeHolder)) {
                placeHolderWidth = (int) tp.measureText(placeHolder);
            }

            for (int j = 0; j < getChildCount() && j < i; j++) {
                TextView textView = (TextView) getChildAt(j);
                if (textView.getVisibility() == GONE) {
                    continue;
                }
                // The shown text already includes any placeholder, so it is not added again.
                totalWidth += tp.measureText(textView.getText().toString()) + textView.getPaddingLeft() + textView.getPaddingRight();
                if (j > 0) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) textView.getLayoutParams();
                    totalWidth += marginLayoutParams.leftMargin;
                }
                if (totalWidth >= layoutWidth) {
                    return false;
                }
            }

            totalWidth += tp.measureText(tag) + placeHolderWidth + firstTagView.getPaddingLeft() + firstTagView.getPaddingRight();
            if (totalWidth >= layoutWidth) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Receives the tapped tag before the detail page is opened; it cannot stop that navigation.
     */
    public interface OnTagClickListener {
        void onTagClick(SellerTagInfo tagInfo);
    }

    /**
     * Applies at once to all three views, shown or hidden.
     */
    public void setTextColor(int color) {
        for (TextView tv : tagViews) {
            tv.setTextColor(color);
        }
    }

    public void setTextSize(float size) {
        for (TextView tv : tagViews) {
            tv.setTextSize(size);
        }
    }

    /**
     * Read only when a tag is filled, so call this before setTags; null or empty means no prefix.
     */
    public void setPlaceHolderStr(String placeHolder) {
        this.placeHolder = placeHolder;
    }
}
