/*
 * Shows a feed header made of an optional banner image over a row of four item slots, each with a
 * picture and a price. bindData() decides what is visible. Pictures go into slots by their 1-based
 * position, and hideItems() collapses the row. Tapping the banner sends a click event and opens
 * the feed's target URL in a web page.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SudokuBaseItem;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.jalnelix.android.wdb.homepage.util.PriceFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class SudokuHeader extends RelativeLayout {

    private WdImageView headerImg;
    private View lineOne;
    /**
     * Filled in initView() from itemIds. That field's initializer runs right after the super
     * constructor returns, so it is set before the constructor body calls initView().
     */
    private View[] itemViews = new View[4];
    private SudokuParam param;

    public SudokuHeader(Context context) {
        super(context);
        initView();
    }

    public SudokuHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SudokuHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_homepage_sudoku_header, this);
        headerImg = findViewById(R.id.header_img);
        lineOne = findViewById(R.id.line_one);
        for (int i = 0; i < 4; i++) {
            itemViews[i] = findViewById(itemIds[i]);
        }
    }

    public void bindData(final SudokuBaseItem item, final SudokuParam param) {
        // Only items with frontType 1038 are rendered. In every other case the grid and the
        // header image are hidden, and the header click handler is cleared.
        if (item == null || item.feed == null || item.frontType != 1038) {
            headerImg.setVisibility(GONE);
            headerImg.setOnClickListener(null);
            hideItems();
            return;
        }
        // param must be non-null for a renderable item, since it is dereferenced on the next line.
        this.param = param;
        if (param.screenWidth == 0) {
            // The width is written into the caller's param object, so later binds with the same
            // object skip the lookup.
            param.screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        }
        if (!TextUtils.isEmpty(item.feed.titleImg)) {
            headerImg.setVisibility(VISIBLE);
            // The view receives the reciprocal of the ratio WDBImageRadioUtils returns for this
            // URL, with 0.56 as the second argument. For example, a returned 0.5 becomes an aspect
            // ratio of 2.
            headerImg.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(item.feed.titleImg, 0.56f));
            headerImg.load(item.feed.titleImg);
        } else {
            headerImg.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(item.feed.targetUrl)) {
            // The handler captures the final item and param arguments. A later bindData() call
            // replaces the handler instead of changing what this one reads.
            headerImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> trackingParam = new HashMap<>();
                    trackingParam.put("actionName", "rs_banner");
                    trackingParam.put("url", item.feed.targetUrl);
                    trackingParam.put("positionIndex", param.pageIndex);
                    trackingParam.put("cardType", param.utId);
                    WDUT.commitClickEvent("head_activity", trackingParam);

                    HybridClient.toStaticH5(AppUtil.getAppContext(), item.feed.targetUrl);
                }
            });
        } else {
            headerImg.setOnClickListener(null);
        }
        if (item.feed.itemImgList != null && !item.feed.itemImgList.isEmpty()) {
            lineOne.setVisibility(VISIBLE);
            // Every slot is first made INVISIBLE rather than GONE, so empty slots still take
            // space. If pictures arrive only for positions 1 and 3, slots 0 and 2 show and slots 1
            // and 3 stay as blank gaps.
            for (int i = 0; i < 4; i++) {
                itemViews[i].setVisibility(INVISIBLE);
            }
            for (SudokuBaseItem.SudokuItemPic pic : item.feed.itemImgList) {
                // The position is 1-based. Values outside 1..4 are skipped, and two pictures with
                // the same position leave the later one in that slot.
                int index = pic.position - 1;
                if (index >= 0 && index < 4) {
                    itemViews[index].setVisibility(VISIBLE);
                    bindItem(itemViews[index], pic);
                }
            }
        } else {
            hideItems();
        }
    }

    private void bindItem(View v, SudokuBaseItem.SudokuItemPic pic) {
        WdImageView imgView = v.findViewById(R.id.iv_icon);
        TextView priceText = v.findViewById(R.id.tv_price);
        Typeface font = Typeface.DEFAULT_BOLD;
        priceText.setTypeface(font);
        imgView.load(pic.imgUrl);
        imgView.setVisibility(VISIBLE);
        // A price of zero or below hides the price text instead of showing a formatted zero.
        if (pic.itemPrice > 0) {
            priceText.setText(PriceFormatter.formatPriceString(pic.itemPrice));
            priceText.setVisibility(VISIBLE);
        } else {
            priceText.setVisibility(GONE);
        }
    }

    private void hideItems() {
        lineOne.setVisibility(GONE);
        for (int i = 0; i < 4; i++) {
            itemViews[i].setVisibility(GONE);
        }
    }

    /**
     * The array order maps positions 1 to 4 onto the four slot views.
     */
    final int[] itemIds = new int[] {R.id.view_one, R.id.view_two, R.id.view_three, R.id.view_four};
}
