/*
 * Builds a home-page cell whose root and header image are sized from the screen width, with a
 * separator line and four fixed card slots that each show an item icon. bindData hides the header
 * and slots when the model has no items. Otherwise it shows the header when titleImg is set, wires
 * its click to the feed's targetUrl, and binds the first four items in list order through
 * bindCard. Each click logs a home_channel event before opening its URL with HybridClient.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeJiuGongGeModel;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class DynamicCellListCardLayout extends ConstraintLayout {

    private View rootLayout;
    private WdImageView headerImage;
    /**
     * Slot i holds the view found for cardIds[i]; both arrays have four entries, matching the
     * fixed bound of every loop over them.
     */
    private View[] cardViews = new View[4];
    private View lineOne;

    final int[] cardIds = {R.id.view_one, R.id.view_two, R.id.view_three, R.id.view_four};

    public DynamicCellListCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DynamicCellListCardLayout(Context context) {
        this(context, null);
    }

    public DynamicCellListCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void bindData(final HomeJiuGongGeModel.HomeJiuGongGeChildModel model, final SudokuParam param) {
        // With no items the header is hidden and its listener cleared before returning.
        if (model == null || model.feed == null || model.feed.itemImgList == null || model.feed.itemImgList.isEmpty()) {
            headerImage.setVisibility(View.GONE);
            headerImage.setOnClickListener(null);
            hideCards();
            return;
        }
        if (!TextUtils.isEmpty(model.feed.titleImg)) {
            headerImage.setVisibility(View.VISIBLE);
            // The header's aspect ratio is the reciprocal of what getImageRatio returns for
            // titleImg, with 0.56F passed as its second argument.
            headerImage.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(model.feed.titleImg, 0.56F));
            headerImage.load(model.feed.titleImg);
        } else {
            headerImage.setVisibility(View.GONE);
        }

        // The listener is replaced or cleared on every bind, so the header never keeps the click
        // target of an earlier model.
        if (!TextUtils.isEmpty(model.feed.targetUrl)) {
            headerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("actionName", "rs_banner");
                    params.put("url", model.feed.targetUrl);
                    params.put("positionIndex", param.pageIndex);
                    params.put("cardType", param.utId);
                    params.put("title", model.typeDesc);
                    WDUT.commitClickEvent("home_channel", params);
                    HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
                }
            });
        } else {
            headerImage.setOnClickListener(null);
        }

        if (model.feed.itemImgList == null || model.feed.itemImgList.isEmpty()) {
            hideCards();
            return;
        } else {
            lineOne.setVisibility(View.VISIBLE);
        }

        // Slots are reset to INVISIBLE rather than GONE so unused ones keep their space; with two
        // items, slots 0 and 1 show and slots 2 and 3 stay blank.
        for (int i = 0; i < 4; i++) {
            cardViews[i].setVisibility(INVISIBLE);
        }

        int index = 0;
        for (HomeJiuGongGeModel.CellItem cellItem : model.feed.itemImgList) {
            // Items past the fourth are counted but not bound.
            if (index >= 0 && index < 4) {
                cardViews[index].setVisibility(View.VISIBLE);
                bindCard(cardViews[index], cellItem, param, model.typeDesc);
            }
            index++;
        }
    }

    private void initView(Context context) {

        View rootView = inflate(context, R.layout.wdb_homepage_dynamic_cell_list_card, this);
        headerImage = rootView.findViewById(R.id.header_img);
        lineOne = rootView.findViewById(R.id.line_one);

        for (int i = 0; i < 4; i++) {
            cardViews[i] = rootView.findViewById(cardIds[i]);
        }
        rootLayout = findViewById(R.id.layout_root);
        // Worked example: a 1080 px screen at density 3 gives 1080 − 72 = 1008 px wide and 1008 /
        // 2.865 = 351 px tall, shared by root and header.
        int width = AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 24.0F);
        double ratio = 2.8653061224489798;
        int height = (int) (width / ratio);
        rootLayout.setLayoutParams(new LayoutParams(width, height));
        headerImage.setLayoutParams(new LayoutParams(width, height));
    }

    /**
     * Unlike the INVISIBLE reset in bindData, GONE here collapses the separator and all four
     * slots.
     */
    private void hideCards() {
        lineOne.setVisibility(GONE);
        for (int i = 0; i < 4; i++) {
            cardViews[i].setVisibility(GONE);
        }
    }

    /**
     * Looks up icon and price inside the given slot, since all slots share these ids. The price
     * label is always hidden here. The icon's listener is set or cleared, so a slot rebound with
     * an item lacking targetUrl drops its earlier listener.
     */
    private void bindCard(View single, final HomeJiuGongGeModel.CellItem cellItem, final SudokuParam param, final String title) {
        WdImageView iconOne = single.findViewById(R.id.iv_icon);
        TextView priceOne = single.findViewById(R.id.tv_price);
        iconOne.load(cellItem.imgUrl);
        iconOne.setVisibility(View.VISIBLE);
        priceOne.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cellItem.targetUrl)) {
            iconOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("url", cellItem.targetUrl);
                    params.put("positionIndex", param.pageIndex);
                    params.put("cardType", param.utId);
                    params.put("title", title);
                    WDUT.commitClickEvent("home_channel", params);
                    HybridClient.toStaticH5(AppUtil.getAppContext(), cellItem.targetUrl);
                }
            });
        } else {
            iconOne.setOnClickListener(null);
        }
    }
}
