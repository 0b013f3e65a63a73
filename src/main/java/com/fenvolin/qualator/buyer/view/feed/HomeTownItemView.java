/*
 * Renders one column of up to two town cards plus an optional more button, sized to a fixed 110 by
 * 300 dp. bindTowns shows or hides each card slot and the more button, and bindTown fills one
 * card's name, new-shop badge, feed count and image and sets its click handler. Every click
 * reports a tracking event with pageIndex, read from the field at click time, so setPageIndex can
 * come before or after binding; the click then opens the town's URL or the town list.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.HomeTownDo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class HomeTownItemView extends LinearLayout {

    private View itemView1;
    private View itemView2;
    private View moreLayout;
    private int pageIndex;

    public HomeTownItemView(Context context) {
        super(context);
        init();
    }

    public HomeTownItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Inflates the layout into this view, converts the fixed dp size to pixels and keeps a 5 dp
     * right gap between neighbouring columns.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_town_itemview, this);
        int originWidth  = 110;
        int originHight = 300;
        int width = Math.round(AppUtil.DensityUtil.dip2px(getContext(), originWidth));
        int hight = Math.round(AppUtil.DensityUtil.dip2px(getContext(), originHight));
        // Existing layout params are resized rather than replaced, so a params object the parent
        // supplied keeps its type.
        ViewGroup.LayoutParams lps = getLayoutParams();
        if (lps == null) {
            lps = new LayoutParams(width, hight);
        } else {
            lps.width = width;
            lps.height = hight;
        }
        setLayoutParams(lps);
        setOrientation(VERTICAL);
        setPadding(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 5), 0);
        itemView1 = findViewById(R.id.item_view1);
        itemView2 = findViewById(R.id.item_view2);
        moreLayout = findViewById(R.id.more_layout);
    }

    /**
     * A null town hides its card with GONE, so a column with one town collapses to that card.
     */
    public void bindTowns(HomeTownDo town1, HomeTownDo town2,boolean showMore) {
        if (town1 != null) {
            bindTown(itemView1, town1);
            itemView1.setVisibility(View.VISIBLE);
        } else {
            itemView1.setVisibility(View.GONE);
        }
        if (town2 != null) {
            bindTown(itemView2, town2);
            itemView2.setVisibility(View.VISIBLE);
        } else {
            itemView2.setVisibility(View.GONE);
        }
        // The more button is handled after the second card, so its GONE on itemView2 overrides a
        // second town that was just bound.
        if (showMore){
            showMoreButton();
        }else{
            moreLayout.setVisibility(View.GONE);
        }
    }
    /**
     * After reporting the click with pageIndex, the button opens the town list with no arguments.
     */
    private void showMoreButton(){
        moreLayout.setVisibility(View.VISIBLE);
        itemView2.setVisibility(View.GONE);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("pageIndex", String.valueOf(pageIndex));
                WDUT.commitClickEvent("home_all_town_more", params);
                WDBRoute.townList(getContext(), null);
            }
        });
    }

    private void bindTown(View itemView, final HomeTownDo town) {
        WdImageView img = itemView.findViewById(R.id.town_img);
        TextView numView = itemView.findViewById(R.id.town_num);
        TextView nameView = itemView.findViewById(R.id.town_name);
        TextView newCount = itemView.findViewById(R.id.new_count);
        // An empty title leaves the previous text, so a reused card can keep an older town's name.
        if (!TextUtils.isEmpty(town.getCityTitle())){
           nameView.setText(town.getCityTitle());
        }
        if(town.getNewShopCount()>0){
            newCount.setVisibility(VISIBLE);
            newCount.setText(town.getNewShopCount()+"家新店");
        }else{
            // INVISIBLE rather than GONE keeps the badge's space in the card's layout.
            newCount.setVisibility(INVISIBLE);
        }
        // The feed count is shown with its fixed suffix even when it is zero.
        numView.setText(String.valueOf(town.getFeedsCount()) + "条街" ) ;
        // An empty picture URL leaves whatever image the card showed before.
        if (!TextUtils.isEmpty(town.getCityPic())){
            ImageFetcher.loadImage(img, town.getCityPic());
        }
        // With no target URL the handler is cleared, so a reused card never opens a town it showed
        // earlier.
        if (!TextUtils.isEmpty(town.getTargetUrl())) {
            itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // town.index is the flat position HomeSpecTownView assigned in bindPair.
                        Map<String, String> params = new HashMap<>();
                        params.put("url", town.getTargetUrl());
                        params.put("index",String.valueOf(town.index));
                        params.put("pageIndex", String.valueOf(pageIndex));
                        WDUT.commitClickEvent("home_all_town_detail", params);
                        HybridRouter.open(getContext() , town.getTargetUrl());
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }
